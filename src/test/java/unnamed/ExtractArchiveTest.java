/*
 * Builds archives with zip4j, the JDK, Commons Compress and stored resource files, then checks
 * that extractArchive rebuilds the tree Emulator.tree wrote or refuses data it cannot read.
 * extract sets the static mZipMidlet.password and always writes into dir + out/, so tests that
 * extract twice clear that folder between runs. The extract call passes only the archive's URL,
 * the target and the file name; no format is given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.gardalin.gui.Emulator;
import org.gardalin.gui.ProgressScreen;
import org.gardalin.gui.mZipMidlet;
import org.junit.Test;

/**
 * Job 4: archives made by independent tools, extracted by ArchiveManager as run() calls it; the
 * kind is told by the content.
 */
public class ExtractArchiveTest
{
    /** Extracts dir + name into dir + "out/" and returns that folder. */
    static String extract(String dir, String name, String password) throws Exception
    {
        // The name goes in as the last argument. A single compressed file is written under that
        // name with its last extension removed.
        mZipMidlet.password = password;
        String out = dir + "out/";
        Emulator.file(out).mkdirs();
        new ArchiveManager().extractArchive(Emulator.url(dir + name), Emulator.url(out), new ProgressScreen(), name);
        return out;
    }

    /** zip4j archive of the tree's folder; stored entries with STORE, encrypted with a method. */
    static File zip4j(String dir, String name, CompressionMethod method, EncryptionMethod encryption) throws Exception
    {
        // Every archive is opened with the password "secret", but the password only applies when
        // encryption is set. A null encryption leaves the entries plain.
        ZipParameters p = new ZipParameters();
        p.setCompressionMethod(method);
        if (encryption != null)
        {
            p.setEncryptFiles(true);
            p.setEncryptionMethod(encryption);
        }
        net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(Emulator.file(dir + name), "secret".toCharArray());
        zip.addFolder(Emulator.file(dir + "docs"), p);
        return zip.getFile();
    }

    private static void tar(String dir, OutputStream out) throws Exception
    {
        TarArchiveOutputStream tar = new TarArchiveOutputStream(out);
        // Folders come before their contents, and only regular files get data after their header.
        String[] names = {"docs/", "docs/a.txt", "docs/sub/", "docs/sub/b.txt"};
        for (int i = 0; i < names.length; i++)
        {
            File f = Emulator.file(dir + names[i]);
            tar.putArchiveEntry(tar.createArchiveEntry(f, names[i]));
            if (f.isFile())
            {
                tar.write(Emulator.read(dir + names[i]));
            }
            tar.closeArchiveEntry();
        }
        // Closing the tar also closes the stream it wraps, which writes the gzip or bzip2 trailer
        // in those cases.
        tar.close();
    }

    private static void resource(String name, String path) throws Exception
    {
        // The resource is taken from the classpath root and copied byte for byte into the emulated
        // roots.
        InputStream in = ExtractArchiveTest.class.getResourceAsStream("/" + name);
        Emulator.write(path, IOUtils.toByteArray(in));
    }

    @Test
    public void zipWithStoredAndDeflatedEntriesAndFolders() throws Exception
    {
        String dir = Emulator.tree("x-zip");
        zip4j(dir, "deflated.zip", CompressionMethod.DEFLATE, null);
        zip4j(dir, "stored.zip", CompressionMethod.STORE, null);
        // Both archives extract into out/, so the folder is cleared between them.
        Emulator.assertTree(extract(dir, "deflated.zip", ""));
        Emulator.deleteTree(Emulator.file(dir + "out"));
        Emulator.assertTree(extract(dir, "stored.zip", ""));
    }

    /**
     * The JDK's ZIP: folder entries deflated, data descriptors, names in a legacy code page. The
     * same archive again with the descriptors' optional signatures taken out.
     */
    @Test
    public void zipWithDataDescriptorsAndLegacyNames() throws Exception
    {
        String dir = Emulator.tree("x-descriptors");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With Cp866 the JDK writes the Cyrillic name in that code page rather than UTF-8. Its
        // default deflate method also applies to folder entries and writes data descriptors after
        // each entry.
        ZipOutputStream zip = new ZipOutputStream(bytes, Charset.forName("Cp866"));
        String[] names = {"docs/", "docs/a.txt", "docs/Привет.txt", "docs/sub/", "docs/sub/b.txt"};
        for (int i = 0; i < names.length; i++)
        {
            zip.putNextEntry(new java.util.zip.ZipEntry(names[i]));
            // Folder entries get no data, and "docs/Привет.txt" takes a.txt's bytes. assertTree
            // checks only a.txt and b.txt.
            zip.write(names[i].endsWith("/") ? new byte[0] : Emulator.read(dir + names[i].replace("Привет", "a")));
        }
        zip.close();
        Emulator.write(dir + "jdk.zip", bytes.toByteArray());
        Emulator.assertTree(extract(dir, "jdk.zip", ""));
        Emulator.deleteTree(Emulator.file(dir + "out"));
        // ISO-8859-1 maps each byte to one char and back, so the replace drops every occurrence of
        // the four signature bytes and keeps all other bytes.
        String unsigned = new String(bytes.toByteArray(), "ISO-8859-1").replace("PK\7\b", "");
        Emulator.write(dir + "unsigned.zip", unsigned.getBytes("ISO-8859-1"));
        Emulator.assertTree(extract(dir, "unsigned.zip", ""));
    }

    @Test
    public void zipCryptoWithItsPassword() throws Exception
    {
        String dir = Emulator.tree("x-zipcrypto");
        zip4j(dir, "crypt.zip", CompressionMethod.DEFLATE, EncryptionMethod.ZIP_STANDARD);
        Emulator.assertTree(extract(dir, "crypt.zip", "secret"));
    }

    @Test
    public void zipCryptoWithWrongOrEmptyPasswordFails() throws Exception
    {
        String dir = Emulator.tree("x-zipcrypto-wrong");
        zip4j(dir, "crypt.zip", CompressionMethod.DEFLATE, EncryptionMethod.ZIP_STANDARD);
        // An empty password must fail just as a wrong one does. out/ is not cleared because a
        // failed run must write nothing there.
        String[] passwords = {"wrong", ""};
        for (int i = 0; i < passwords.length; i++)
        {
            try
            {
                extract(dir, "crypt.zip", passwords[i]);
                fail("extracted with password '" + passwords[i] + "'");
            } catch (IOException expected)
            {
            }
            assertFalse(Emulator.file(dir + "out/docs/a.txt").exists());
        }
    }

    @Test
    public void tar() throws Exception
    {
        String dir = Emulator.tree("x-tar");
        // Each tar test uses a different extension, and the content alone has to tell plain tar,
        // gzip and bzip2 apart.
        tar(dir, new FileOutputStream(Emulator.file(dir + "docs.tar")));
        Emulator.assertTree(extract(dir, "docs.tar", ""));
    }

    @Test
    public void tarGzip() throws Exception
    {
        String dir = Emulator.tree("x-tgz");
        tar(dir, new GZIPOutputStream(new FileOutputStream(Emulator.file(dir + "docs.tar.gz"))));
        Emulator.assertTree(extract(dir, "docs.tar.gz", ""));
    }

    @Test
    public void tarBzip2() throws Exception
    {
        String dir = Emulator.tree("x-tbz2");
        tar(dir, new BZip2CompressorOutputStream(new FileOutputStream(Emulator.file(dir + "docs.tar.bz2"))));
        Emulator.assertTree(extract(dir, "docs.tar.bz2", ""));
    }

    /** docs.tar.Z, notes.txt.Z and note.txt.Z were made by ncompress's compress. */
    @Test
    public void tarCompress() throws Exception
    {
        // Emulator.folder gives an empty folder, so the tree can come only from the resource
        // archive.
        String dir = Emulator.folder("x-tarz");
        resource("docs.tar.Z", dir + "docs.tar.Z");
        Emulator.assertTree(extract(dir, "docs.tar.Z", ""));
    }

    /**
     * Single compressed files take the archive's name without its last extension; data that is
     * no archive fails with nothing written. The short cases are smaller than a tar header, so no
     * block of them may pass for one.
     */
    @Test
    public void singleCompressedFilesAndDataThatIsNoArchive() throws Exception
    {
        String dir = Emulator.folder("x-single");
        // notes is 200 lines, 10 × 7 + 90 × 8 + 100 × 9 = 1690 bytes. The second text is 11 bytes.
        String notes = "";
        for (int i = 0; i < 200; i++)
        {
            notes += "line " + i + "\n";
        }
        String[] bases = {"notes.txt", "note.txt"};
        String[] texts = {notes, "short note\n"};
        String[] extensions = {".gz", ".bz2", ".Z"};
        for (int t = 0; t < bases.length; t++)
        {
            OutputStream gz = new GZIPOutputStream(new FileOutputStream(Emulator.file(dir + bases[t] + ".gz")));
            gz.write(texts[t].getBytes());
            gz.close();
            OutputStream bz = new BZip2CompressorOutputStream(new FileOutputStream(Emulator.file(dir + bases[t] + ".bz2")));
            bz.write(texts[t].getBytes());
            bz.close();
            resource(bases[t] + ".Z", dir + bases[t] + ".Z");
            // Each compressed file is extracted on its own into a cleared out/. For example,
            // notes.txt.gz must yield out/notes.txt.
            for (int i = 0; i < extensions.length; i++)
            {
                Emulator.deleteTree(Emulator.file(dir + "out"));
                String out = extract(dir, bases[t] + extensions[i], "");
                assertEquals(bases[t] + extensions[i], texts[t], new String(Emulator.read(out + bases[t])));
            }
        }

        // plain.txt is text under a text name, and notarchive.zip is text under a ZIP name. Both
        // must be refused by their content.
        Emulator.write(dir + "plain.txt", Emulator.B.getBytes());
        Emulator.write(dir + "notarchive.zip", "just text, no archive\n".getBytes());
        String[] names = {"plain.txt", "notarchive.zip"};
        for (int i = 0; i < names.length; i++)
        {
            Emulator.deleteTree(Emulator.file(dir + "out"));
            try
            {
                extract(dir, names[i], "");
                fail(names[i] + " extracted");
            } catch (IOException expected)
            {
                // The failure carries the message for an unknown or damaged archive.
                assertEquals("Неизвестный или поврежденный архив", expected.getMessage());
            }
            // extract made out/ before the failing call, so list() returns an array, and that
            // array must be empty.
            assertEquals(0, Emulator.file(dir + "out").list().length);
        }
    }
}
