/*
 * Packs a file or a folder tree into a ZIP, TAR, gzip-compressed TAR or bzip2-compressed TAR, and
 * unpacks ZIP, TAR, gzip, bzip2 and Z-compressed input, reporting progress through a
 * ProgressListener. Creation first walks the source with collectFiles into a table of file URL to
 * entry name plus a byte total, then streams each file into the chosen writer. Extraction sniffs
 * the first two bytes, wraps a decoder, and peeks one 512-byte block to choose between tar
 * unpacking and writing one decompressed file. The cancelled flag is polled between and inside the
 * instance copy loops. Checked exceptions leave the create and extract methods unwrapped through
 * rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.apache.commons.compress.archivers.tar.TarUtils;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.bzip2.CBZip2OutputStream;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;
import org.gardalin.gui.mZipMidlet;
import org.gardalin.gui.ProgressListener;

public final class ArchiveManager {
	/**
	 * Set by cancel() and never cleared in this class, so after one cancel every later create or
	 * extract on the same instance stops at its first check; the static extractors never read it.
	 */
	private boolean cancelled = false;
	/**
	 * One 8 KB copy buffer shared by all instances, used by the zip, tar and writeTar copy loops.
	 */
	private static byte[] buffer = new byte[8*1024];
	
	public final void cancel() {
		cancelled = true;
	}
	
	/**
	 * archiveType 0 builds a ZIP, 1 a gzip-compressed tar, 3 a bzip2-compressed tar, and any other
	 * value a plain tar. filesUrl may name a file or a directory; filesPrefixFromArchive is the
	 * entry-name prefix that collectFiles extends with each relative path.
	 */
	public final void createArchive(String filesUrl, String filesPrefixFromArchive, String archiveIdForProgress, ProgressListener archiveStatus, String archiveUrl, int archiveType) {
		try {
		OutputStream os = null;
		if(archiveType==0/*.zip*/) {
			//Hashtable url=>prefix
			Hashtable ht = new Hashtable();
			archiveStatus.update(0, "Создание списка файлов", " --- ", " --- ", " --- ", archiveIdForProgress, "Сжатие 0 %");
			long totalSize = 0;
			long startingByte = 0;
			// Fills ht with file URL to entry name and returns the summed file sizes, used as the
			// 100% mark.
			totalSize = collectFiles(filesUrl, filesPrefixFromArchive, ht);
			if(cancelled) return;
			System.out.println(ht);
			System.out.println("Создание архивов");
			
			FileConnection conn = (FileConnection) Connector.open(archiveUrl, Connector.READ_WRITE);
			if(!conn.exists()) {
				conn.create();
			}
			// the output stream writes over an old file from its start and leaves its tail
			conn.truncate(0);
			// lowOS counts the bytes that reach the archive file after compression, so its count
			// over bytes read gives the ratio shown.
			CountingOutputStream lowOS = new CountingOutputStream(new BufferedOutput(conn.openOutputStream(), 4096));
			ZipEntryWriter zos = new ZipEntryWriter(lowOS, mZipMidlet.psw);
			
			int compressedRatio = 0;

			// Hashtable enumeration order is unspecified, so entries are written in an order
			// unrelated to the directory listing.
			Enumeration en = ht.keys();

			while(en.hasMoreElements()){
				// On cancel the partly written file is left in place; close errors are ignored so
				// the connection still gets closed.
				if(cancelled) {
					try{
						lowOS.close();
					}
					catch(Exception be) {
					}
					conn.close();
					return;
				}
				String filename = en.nextElement().toString();
				String prefix = ht.get(filename).toString();
				System.out.println(filename+" = "+prefix);
				FileConnection fconn = (FileConnection) Connector.open(filename, Connector.READ);
				InputStream is = fconn.openInputStream();
				ZipEntry zEntry=new ZipEntry(prefix);

				zos.putEntry(zEntry);  				  
				int bytesRead;
				while(!cancelled && ((bytesRead = is.read(buffer)) != -1)) {
					zos.write(buffer, 0, bytesRead);
					startingByte+=bytesRead;
					// Percent of input read so far: totalSize 200000 and startingByte 50000 give
					// 25.
					int percent = (int)((startingByte*100)/totalSize);
					long rawBytes=lowOS.getCount();
					// Compressed size as a percent of input read: 1024 bytes written for 4096 read
					// gives 25. The guard keeps the last value until buffered bytes first reach
					// the file.
					if(rawBytes>0) compressedRatio=(int)((rawBytes*100)/startingByte);  
					archiveStatus.update(percent,"Сжатие файлов...", (totalSize/1024)+" K", (startingByte/1024)+" K", prefix, archiveIdForProgress, "ratio "+compressedRatio+" %");
				}
				is.close();
				fconn.close();
				zos.closeEntry();
			}
			archiveStatus.update(100, "Создание главной папки..", (totalSize/1024)+" K",(startingByte/1024)+" K", archiveIdForProgress, archiveIdForProgress, "ratio "+compressedRatio+" %");
			zos.close();
			conn.close();	
			return;
		}
		/////////
		FileConnection conn = (FileConnection) Connector.open(archiveUrl, Connector.READ_WRITE);
		if(!conn.exists()) {
			conn.create();
		}
		conn.truncate(0);
		CountingOutputStream lowOS = new CountingOutputStream(new BufferedOutput(conn.openOutputStream(), 4096));
		if (archiveType == 1) {
			os = new GzipOutput(lowOS);
		}
		else if (archiveType == 3) {
			// The two marker bytes go straight to the file ahead of the bzip2 stream;
			// extractArchive recognises them and skips exactly these two before building
			// CBZip2InputStream.
			lowOS.write('B');
			lowOS.write('Z');
			os = new CBZip2OutputStream(lowOS, 1);
		}
		else {
			// Plain tar: no compressor sits between the tar writer and lowOS.
			os = new CountingOutputStream(lowOS);
		}
		//не ZIP: TAR.GZ, TAR.BZ2, TAR
		writeTar(os, lowOS, filesUrl, filesPrefixFromArchive, archiveIdForProgress, archiveStatus); 
		conn.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	


	/**
	 * os is the top of the output chain the tar records go into; lowOS is the counted stream below
	 * any compressor, read only for the ratio.
	 */
	private void writeTar(OutputStream os, CountingOutputStream lowOS, String filesUrl, String filesPrefixFromArchive, String archiveIdForProgress, ProgressListener archiveStatus) {
		try {
		System.out.println("Создание tar");
		Hashtable ht = new Hashtable();
		int compressedRatio = 0;
		archiveStatus.update(0, "Создание списка файлов", " --- ", " --- ", " --- ", archiveIdForProgress, "ratio "+compressedRatio+" %");
		long totalSize = 0;
		long startingByte = 0;

		totalSize = collectFiles(filesUrl, filesPrefixFromArchive, ht);
		// Cancelled while listing: the output is closed with no entries written.
		if(cancelled) {
			os.close();
			return;
		}
		System.out.println(ht);
		System.out.println("Создание архивов");

		TarOutputStream zos = new TarOutputStream(os);			     		  
		Enumeration en = ht.keys();
	while(en.hasMoreElements()){
		if(cancelled) {
			try{
				zos.close();
			}
			catch(Exception be) {
			}
			return;
		}
		String filename = en.nextElement().toString();
		String prefix = ht.get(filename).toString();
		System.out.println(filename+" = "+prefix);
		FileConnection fconn = (FileConnection) Connector.open(filename, Connector.READ);
		InputStream is = fconn.openInputStream();
		TarEntry zEntry= new TarEntry (prefix);
		// A tar header carries the entry size, so it must be set from the file length before
		// putNextEntry writes the header.
		zEntry.setSize(fconn.fileSize());
		zos.putNextEntry(zEntry);
	  
		int bytesRead;
		while(!cancelled && ((bytesRead = is.read(buffer)) != -1)) {
			zos.write(buffer, 0, bytesRead);  
			startingByte+=bytesRead;
			int percent = (int)((startingByte*100)/totalSize);
			long rawBytes=lowOS.getCount();
			if(rawBytes>0) compressedRatio=(int)((rawBytes*100)/startingByte);  
			archiveStatus.update(percent,"Сжатие файлов...",(totalSize/1024)+" K", (startingByte/1024)+" K", prefix, archiveIdForProgress, "ratio "+compressedRatio+" %");
		}
		is.close();
		fconn.close();
		zos.closeEntry();
	} 
	archiveStatus.update(100, "Сжатие файлов...", (totalSize/1024)+" K", (startingByte/1024)+" K", archiveIdForProgress, archiveIdForProgress, "ratio "+compressedRatio+" %");
	zos.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	






	private long collectFiles(String filesUrl, String filesPrefixFromArchive, Hashtable ht) throws IOException {
		long size=0;
		if(cancelled) return 0;
		FileConnection fconn = (FileConnection) Connector.open(filesUrl);
		if(fconn.isDirectory()){
			Enumeration en = fconn.list("*", true);
			while(en.hasMoreElements()){    
				if(cancelled) {
					fconn.close();
					return 0;
				}
				String fn = en.nextElement().toString();
				long dirSize = collectFiles(filesUrl+fn, filesPrefixFromArchive+fn, ht);
				    
				size+= dirSize;
			}
		}
		else {
			ht.put(filesUrl, filesPrefixFromArchive);
			size+= fconn.fileSize();
		}
		fconn.close();
		return size;
	}
	
	
	/**
	 * Detects the format from content, not from the file name, then unpacks below extractUrl,
	 * which should end with '/' since entry names are appended to it directly.
	 */
	public final void extractArchive(String archiveUrl, String extractUrl, ProgressListener archiveStatus, String archiveIdForProgress) {
		try {
		System.out.println("attempting to extract file: "+archiveUrl+" to "+extractUrl);
		FileConnection conn = (FileConnection) Connector.open(archiveUrl, Connector.READ);
		CountingInputStream lowIS = new CountingInputStream(conn.openInputStream(), 4096);
		InputStream is = null;
		int type = -1;
		// mark/reset lets the two sniffed bytes be read again by whichever reader is chosen.
		lowIS.mark(10);
		int b0 = lowIS.read();
		int b1 = lowIS.read();
		lowIS.reset();
		if (b0 == 'P' && b1 == 'K') {
			type = 0;
		}
		else if (b0 == 31 && (b1 == 139 )) {
			type = 1;
			is = new GzipInput(lowIS);
		}
		else if (('B' == b0) && ('Z' == b1)) {
			type = 3;
			lowIS.skip(2);
			is = new CBZip2InputStream(lowIS);
		}
		else if ((((b0<<8) | (b1) )==8093)) {
			type = 5;
			is = new ZCompressorInputStream(lowIS);
		}
		if (type == 0 /*zip*/) {
			extractZip(lowIS, extractUrl, archiveStatus, archiveIdForProgress, conn.fileSize());
		}
		else {
			// An unrecognised header falls through with lowIS itself, so a bare tar is still found
			// by isTarArchive.
			if (is == null) {
				is = lowIS;
			}
			int blockSize = 512;
			LookaheadStream look;
			// The peeked block is pushed back, so both branches below read from the start of the
			// decoded data.
			if (isTarArchive(look = new LookaheadStream(is,  blockSize))) {
				extractTar(look, lowIS, extractUrl, archiveStatus, archiveIdForProgress, conn.fileSize());
			}
			else {
				// A non-tar stream is accepted only if a decoder was chosen; a raw file that is
				// neither ZIP nor tar is rejected.
				if (type != 1 && type != 3 && type != 5) {
					throw new IOException("Неизвестный или поврежденный архив");
				}
				System.out.println("Один файл");
				extractSingleFile(look, lowIS, extractUrl, archiveStatus, archiveIdForProgress, conn.fileSize());
			}
		}
		conn.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Returns false if any '/'-separated segment, after backslashes become slashes, is exactly
	 * "..": "a/../b" and "..\\x" are rejected, "a/..b" is kept. A trailing slash yields one empty
	 * last segment, which passes.
	 */
	private static boolean isWithinTarget(String entryName)
	{
		String name = entryName.replace('\\', '/');
		int start = 0;
		while (start <= name.length()) {
			int end = name.indexOf('/', start);
			if (end < 0) end = name.length();
			if (name.substring(start, end).equals("..")) return false;
			start = end + 1;
		}
		return true;
	}

	/**
	 * Strips one trailing slash and returns everything before the last remaining slash, or null
	 * when none is left: "a/b/c.txt" gives "a/b", "a/b/" gives "a", "dir/" gives null.
	 */
	private static String parentPath(String filePath)
	{
		if (filePath.endsWith("/"))
			filePath = filePath.substring(0, filePath.length() - 1);
		int slash = filePath.indexOf('/');
		if (slash < 0) return null;
		return filePath.substring(0, filePath.lastIndexOf('/'));
	}
					private static void createDirectories(String extractUrl, String filePath) throws IOException {
			String directory = extractUrl;
			PathTokenizer st = new PathTokenizer(filePath,"/");
			String[] ps = new String[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens())
			{
				ps[i++] = st.nextToken();
			}
			for (i = 0; i < ps.length; i++) {
				directory = directory+ ps[i] + '/';
				FileConnection fc = (FileConnection) Connector.open(directory, Connector.READ_WRITE);
				if (!fc.exists())
				{
					fc.mkdir();
				}
				fc.close();
			}
	}


	/**
	 * Reads one 512-byte block, pushes it back so the caller still sees it, and treats a header
	 * whose checksum does not hold, or that fails to parse, as "not tar".
	 */
	private static boolean isTarArchive(LookaheadStream look) {
		try {
			byte[] buffer = new byte[512];
			int bytesRead = look.read(buffer);
			if (bytesRead == -1) {
				return false;
			}

			// The block is pushed back before parsing, so even when parsing throws the caller
			// still reads from the first byte.
			look.unread(buffer, 0, bytesRead);

			// a blank block parses too, but only a tar header holds its own checksum
			new TarEntry(buffer);

			return TarUtils.verifyCheckSum(buffer);
		} catch (Exception e){
			System.out.println("NOT A TAAAAR"+e);
			return false;
		}
	}

	/**
	 * archiveSize is the compressed archive length; progress uses bytes read from the archive so it
	 * reaches 100 near the end.
	 */
	private void extractZip(CountingInputStream lowIS, String extractUrl, ProgressListener archiveStatus, String archiveIdForProgress, long archiveSize) {
		try {
		String filename="";
		String password = mZipMidlet.password;
		// Reads straight from lowIS, so lowIS.bytesRead tracks how much of the compressed archive
		// has been consumed.
		ZipArchiveInputStream zis = new ZipArchiveInputStream(lowIS);
		if (password != null && password.length() > 0)
			zis.setPassword(password);
		long doneTotal = 0;
		long doneEntry = 0;
		while(!cancelled){
			ZipEntry entry = zis.nextEntry();
			System.out.println("Введите имя: "+entry);
			if(entry==null) break;
			filename = entry.toString();
			// Entries with a ".." segment are skipped without writing anything.
			if (!isWithinTarget(filename)) continue;
			String prefix = entry.getName();
			String dirs =parentPath(filename);
			// Errors while creating parent folders are ignored here.
			try {
				if (dirs!=null)
					createDirectories(extractUrl, dirs);
			} catch (Exception e) {
			}

			FileConnection newFile = (FileConnection) Connector.open(extractUrl+filename, Connector.READ_WRITE);

			if( entry.isDirectory() ) {
				if (!newFile.exists())
					newFile.mkdir();
				newFile.close();
				continue;
			}
			if(!newFile.exists())  {
				newFile.create();
			}
			// Truncating keeps an existing longer file from keeping its old tail.
			newFile.truncate(0);
			OutputStream os = newFile.openOutputStream();
			int bytesRead = 0;
			while(!cancelled && (bytesRead = zis.read(buffer)) != -1) {
				if (bytesRead == 0) System.out.println("ZERO");
				os.write(buffer, 0, bytesRead);  	 
				int percent=0;
				doneTotal+=bytesRead;
				long tot= lowIS.bytesRead;
				// Percent follows compressed bytes consumed, 25600 of a 102400-byte archive giving
				// 25, while doneK counts uncompressed bytes written.
				if(archiveSize!=0) percent = (int)((tot*100)/archiveSize);
				long totalK = archiveSize/1024;
				long doneK = doneTotal/1024;
				archiveStatus.update(percent, "Извлечение файлов...", totalK > 0 ? totalK+" K" : " --- ", doneK > 0 ? doneK+" K" : " --- ", prefix, archiveIdForProgress, null );	
			}
			// On cancel the current file keeps what was written and the loop ends; zis is still
			// closed below.
			if(cancelled) {
				os.close();
				newFile.close();
				break;
			}

			// закрываем потоки
		
			os.close();
			newFile.close();
		}
	 
		// завершаем работу
		zis.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void extractSingleFile(InputStream is, CountingInputStream lowIS, String extractUrl, ProgressListener archiveStatus, String archiveIdForProgress, long archiveSize) {
		try {
		byte[] szWriteBuf = new byte[4096];
		String filename = "";
		try {
			// The output name is the archive id minus its last extension: "notes.txt.gz" gives
			// "notes.txt". A null id throws inside this try and the name becomes "file".
			if(filename.length()<1 && archiveIdForProgress.length()>1 && archiveIdForProgress.indexOf(".")>0) filename = archiveIdForProgress.substring(0, archiveIdForProgress.lastIndexOf('.'));
		} catch(Exception e) {
			filename="file";
		}

		System.out.println("Создание файла: "+extractUrl+"xx");
		FileConnection newFile = (FileConnection) Connector.open(extractUrl+filename, Connector.READ_WRITE);
		if(!newFile.exists())  {
			newFile.create();
		}
		newFile.truncate(0);
		OutputStream os = newFile.openOutputStream();
		int bytesRead = 0;  	
		// This loop does not check cancelled, so it runs to the end of the stream.
		while((bytesRead = is.read(szWriteBuf)) != -1) {
			os.write(szWriteBuf, 0, bytesRead);  	 
			int percent;
			long tot= lowIS.bytesRead;
			// No guard for archiveSize, unlike the other extractors, so an empty archive file throws
			// ArithmeticException.
			percent = (int)((tot*100)/archiveSize);
			long totalK = archiveSize/1024;
			// Here doneK, like percent, counts compressed bytes consumed rather than bytes
			// written.
			long doneK = tot/1024;
			archiveStatus.update(percent, "Извлечение файлов...", totalK > 0 ? totalK+" K" : " --- ", doneK > 0 ? doneK+" K" : " --- ", filename, archiveIdForProgress, null );	
		}

		// закрываем потоки
		os.close();
		newFile.close();
		is.close();
		} catch (Throwable e){
			throw rethrow(e);
		}
	}
	
	/**
	 * is is the LookaheadStream over the decoder, so the first header read is the block
	 * isTarArchive peeked.
	 */
	private void extractTar(InputStream is, CountingInputStream lowIS, String extractUrl, ProgressListener archiveStatus, String archiveIdForProgress, long archiveSize) {
		try {
		TarReader ti= new TarReader(is);
		TarEntry eh;  
		String filename;
		// input bytes consumed, as seen after the previous write
		long consumed = 0;
		long doneTotal = 0;
		while (!cancelled && (eh = ti.getNextEntry()) != null) {
			// Entries with empty names are skipped.
			if ((filename = eh.getName()).length() < 1) continue;
			if (!isWithinTarget(filename)) continue;
			String prefix = eh.getName();
			String dirs =parentPath(filename);
			try {
				if (dirs!=null)
					createDirectories(extractUrl, dirs);
			} catch (Exception e) {
			}
			System.out.println("Запись файла "+extractUrl+filename);	          
			FileConnection newFile = (FileConnection) Connector.open(extractUrl+filename, Connector.READ_WRITE);
			System.out.println("Запись файла "+extractUrl+filename+" Connection poen");
			if( eh.isDirectory() ) {
				if (!newFile.exists())
					newFile.mkdir();
				newFile.close();
				continue;
			}

			if(!newFile.exists()) {
				newFile.create();
			}
			newFile.truncate(0);
			System.out.println("Введите имя: "+eh.getName()+" isDirectory "+eh.isDirectory());
			System.out.println("created "+extractUrl+filename+newFile.exists());



			OutputStream os = newFile.openOutputStream();
			int bytesRead = 0;
			System.out.println("Запись байтов "+extractUrl+filename);	 
			while(!cancelled && (bytesRead = ti.read(buffer)) != -1) {
				if (bytesRead == 0) System.out.println("ZERO");
				os.write(buffer, 0, bytesRead);  	 
				int percent=0;
				if(archiveSize!=0) percent = (int)((consumed*100)/archiveSize);
			
				doneTotal+=bytesRead;
				consumed = lowIS.bytesRead;

				System.out.println(archiveStatus+" total "+consumed+" sz "+archiveSize);
				long totalK = archiveSize/1024;
				long doneK = doneTotal/1024;
				archiveStatus.update(percent, "Извлечение файлов...", totalK > 0 ? totalK+" K" : " --- ", doneK > 0 ? doneK+" K" : " --- ", prefix, archiveIdForProgress, null );
			}
			if(cancelled) {
				os.close();
				newFile.close();
				break;
			}
			System.out.println("Запись байтов "+extractUrl+filename+" done1");
			os.close();
			newFile.close();
			System.out.println("Запись байтов "+extractUrl+filename+" done2");
		}
		// завершаем работу
		ti.close();	
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
 
    /**
     * Method that lists entries in an archive.
     */
    public static String[] listEntries(String file)
    {
        ZipFile zf = new ZipFile(file);
        zf.open();

        zf.close();
        return  zf.getEntryNames();
    }

    /**
     * Method that extracts one or more entries from an archive.
     */
    public static void extractEntries(String zipFilename, Vector entries, String sDir, ProgressListener archiveStatus,  String archiveIdForProgress)
    {
        // Sum of uncompressed sizes of the requested entries, so progress follows bytes written:
        // 3000 of 12000 gives 25.
        long   totalSize = 0;

        try
        {
            // Open the ZIP file and sum the uncompressed sizes of the entries to extract
            ZipFile zipFile = new ZipFile( zipFilename);
            zipFile.open();
           
            for(int i=0; i<entries.size(); i++)
            {
                totalSize += zipFile.getSize( entries.elementAt(i).toString() );
            }

            // Extract the entries
            long doneTotal = 0;
            byte[]       byBuf    = new byte[2048];
            InputStream  istr     = null;
            String  fileName = null;
            OutputStream ostr     = null;

            FileConnection extractedFile;
            
            for(int i=0; i<entries.size(); i++)
            {
                fileName = entries.elementAt(i).toString();


                  // The ".." check and output path use the name from mZipMidlet.getName, while
                  // data is still read by the full entry name.
                  String filename = mZipMidlet.getName(fileName);
                if (!isWithinTarget(filename)) continue;

                // No folders are created here, so sDir must already exist.
                String target = sDir + filename;
                extractedFile = (FileConnection) Connector.open(target, Connector.READ_WRITE );
				System.out.println("Запись файла "+sDir+target+" Connection poen");
                if(!extractedFile.exists())  {
					extractedFile.create();
				}
				extractedFile.truncate(0);
                istr = zipFile.getInputStream( fileName );
                ostr = extractedFile.openOutputStream();
                int count;
                while( (count = istr.read( byBuf )) != -1 )
                {
                    ostr.write( byBuf, 0, count );
					doneTotal+=count;
					int percent=0;
					if(totalSize!=0) percent = (int)((doneTotal*100)/totalSize);
					long totalK = totalSize/1024;
					long doneK = doneTotal/1024;
					archiveStatus.update(percent, "Извлечение файлов...", totalK > 0 ? totalK+" K" : " --- ", doneK > 0 ? doneK+" K" : " --- ", filename, archiveIdForProgress, null );
                }

				istr.close();
                ostr.close();
				extractedFile.close();
            }
            zipFile.close();
        }
        catch(Throwable e)  {
			throw rethrow(e);
		} 
    }

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
    
}
