package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.tar.TarBuffer;
import org.apache.tools.tar.TarEntry;

/**
 * Input stream that reads the entries of a tar archive.
 */
public final class TarReader
	extends ArchiveInput {
	private boolean eofReached;
	private long entrySize;
	private long bytesRead;
	private byte[] pendingBytes;
	private TarBuffer buffer;
	private TarEntry currentEntry;

    /**
     * Create a TarReader reading from the input stream provided. Uses 
     * a default block and record size.
     *
     * @param inputStream the input stream to use.
     */
    public
    TarReader( InputStream inputStream )
    {
        // 10240-byte blocks holding 512-byte records.
        this( inputStream, 10240, 512 );
    }


	/**
	 * Create a TarReader reading from the input stream provided.
	 *
	 * @param inputStream the input stream to use.
	 * @param blockSize the block size to use
	 * @param recordSize the record size to use.
	 */
	private TarReader ( InputStream inputStream, int blockSize, int recordSize ) {
		this.buffer = new TarBuffer ( inputStream, blockSize, recordSize );
		this.pendingBytes = null;
		eofReached = false;
	}

	/**
	 * @see java.io.InputStream#close ()
	 */
	public final void close () throws IOException {
		buffer.close ();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.InputStream#available()
	 */
	public final int available () {
		// Clamped because the remaining entry size can exceed int range.
		if ( ( entrySize - bytesRead ) > Integer.MAX_VALUE ) {
			return Integer.MAX_VALUE;
		}
		else {
			return (int) ( entrySize - bytesRead );
		}
	}

	/**
	 * @see java.io.InputStream#skip ( long )
	 */
	public final long skip ( long skipStep ) throws IOException {
		int numRead;
		byte[] buf = new byte[ 8192 ];
		long skipRemain = skipStep;

		// Skips by reading through read(), so bytesRead and pendingBytes stay consistent. It stops
		// early at the end of the entry.
		while ( skipRemain > 0
		 && ( numRead = read ( buf, 0,
		 ( skipRemain > buf.length ) ? buf.length : (int) skipRemain ) ) != - 1 ) {
			skipRemain -= numRead;
		}

		return skipStep - skipRemain;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.InputStream#reset()
	 */
	public final void reset () {
		// NOOP
	}

	/**
	 * Get the next entry in this tar archive. This will skip
	 * over any remaining data in the current entry if there
	 * is one, and place the input stream at the header of the
	 * next entry, and read the header and instantiate a new
	 * TarEntry from the header bytes and return that entry.
	 * If there are no more entries in the archive, null will
	 * be returned to indicate that the end of the archive has
	 * been reached.
	 *
	 * @return The next TarEntry in the archive, or null.
	 * @throws IOException on error
	 */
	public final TarEntry getNextEntry ()
	 throws IOException {
		if ( eofReached ) {
			return null;
		}
		if ( currentEntry != null ) {
			// The unread rest of the current entry is consumed first. A skip of 0 means the entry
			// ended early.
			long numToSkip = entrySize - bytesRead;
			long skipped;

			while ( numToSkip > 0 ) {
				skipped = skip ( numToSkip );

				if ( skipped <= 0 ) {
					throw new RuntimeException ( "failed to skip current tar entry" );
				}

				numToSkip -= skipped;
			}
			// Leftover bytes of the last record are padding, dropped so the next header starts on
			// a record boundary.
			pendingBytes = null;

		}

		byte[] headerBuf = buffer.readRecord ();

		// A missing record or an end-of-archive record both end the archive. Every later call
		// returns null.
		if ( headerBuf == null ) {
			eofReached = true;
		}
		else if ( buffer.isEOFRecord ( headerBuf ) ) {
			eofReached = true;
		}

		if ( eofReached ) {
			currentEntry = null;
		}
		else {
			currentEntry = new TarEntry ( headerBuf );
			bytesRead = 0;
			entrySize = currentEntry.getSize ();
		}

		// A GNU long-name entry holds the name of the following entry as its data. The data is
		// read fully, then the real entry is fetched and renamed. The bytes are decoded with the
		// platform default charset.
		if ( currentEntry != null && currentEntry.isGNULongNameEntry () ) {
			StringBuffer longName = new StringBuffer ();
			byte[] buf = new byte[ 256 ];
			int length = 0;

			while ( ( length = read ( buf ) ) >= 0 ) {
				longName.append ( new String ( buf, 0, length ) );
			}
			getNextEntry ();

			// The archive may end right after the long-name entry.
			if ( currentEntry == null ) {
				return null;
			}
			if ( longName.length () > 0
			 && longName.charAt ( longName.length () - 1 ) == 0 ) {
				// A trailing NUL from the name data is removed.
				longName.deleteCharAt ( longName.length () - 1 );
			}

			currentEntry.setName ( longName.toString () );
		}
		return currentEntry;
	}

	/**
	 * Reads bytes from the current tar archive entry. This method
	 * is aware that it may have to read more than one block to
	 * fill the read request.
	 *
	 * @see java.io.InputStream#read( byte [] , int , int )
	 */
	public final int read ( byte[] buf, int offset, int numToRead )
	 throws IOException {
		int totalRead = 0;

		// Also returns -1 before any entry is read, since entrySize is then 0.
		if ( bytesRead >= entrySize ) {
			return - 1;
		}

		// Records are padded past the entry's end, so reads are clamped to entrySize.
		if ( ( numToRead + bytesRead ) > entrySize ) {
			numToRead = (int) ( entrySize - bytesRead );
		}

		// The rest of a previously read record is served before reading another.
		if ( pendingBytes != null ) {
			int sz = numToRead > pendingBytes.length
			 ? pendingBytes.length : numToRead;

			System.arraycopy ( pendingBytes, 0, buf, offset, sz );

			if ( sz >= pendingBytes.length ) {
				pendingBytes = null;
			}
			else {
				byte[] newPendingBytes = new byte[ pendingBytes.length - sz ];
				System.arraycopy ( pendingBytes, sz, newPendingBytes,
				 0, pendingBytes.length - sz );
				pendingBytes = newPendingBytes;
			}

			totalRead += sz;
			numToRead -= sz;
			offset += sz;
		}

		while ( numToRead > 0 ) {
			byte[] rec = buffer.readRecord ();

			if ( rec == null ) {
				throw new IOException ( "unexpected EOF with " + numToRead
				 + " bytes unread. Occured at byte: "
				 + getBytesRead () );
			}
			// Should this be a count of to the last byte we used?
			// In other words do we count the gap at the end?
			countBytes ( rec.length );

			int sz = numToRead;
			int recLen = rec.length;

			// The unused tail of the record is kept for the next read. For example, asking for 100
			// bytes from a 512-byte record leaves 412 pending.
			if ( recLen > sz ) {
				System.arraycopy ( rec, 0, buf, offset, sz );
				pendingBytes = new byte[ recLen - sz ];
				System.arraycopy ( rec, sz, pendingBytes, 0, recLen - sz );
			}
			else {
				sz = recLen;
				System.arraycopy ( rec, 0, buf, offset, recLen );
			}

			totalRead += sz;
			numToRead -= sz;
			offset += sz;
		}

		// bytesRead counts entry bytes handed out, not whole records.
		bytesRead += totalRead;

		return totalRead;
	}

}
