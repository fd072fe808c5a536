/*
 * Collects small writes in a 4096-byte array and passes them to the wrapped stream in larger
 * chunks, keeping byte order intact; the writers are synchronized because they share the buffer
 * and its fill count.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferedOutput extends FilterOutput {
	private byte[] buffer = new byte[4096];

	private long bytesWritten;
	private int bufferedCount;


	public  BufferedOutput ( OutputStream out, int size ) {
		super ( out ) ;
	}


	private void flushBuffer () throws IOException {
		if ( bufferedCount > 0) {
			out.write (buffer, 0, bufferedCount);
			bufferedCount = 0;
		}
	}


	@Override
	public synchronized final void write ( int b ) throws IOException {
		if (bufferedCount >= buffer.length) {
			flushBuffer ();
		}
		buffer[bufferedCount++] = (byte)b;
		bytesWritten++;
	}


	@Override
	public synchronized final void write ( byte[] data, int offset, int length) throws IOException {
		// A chunk at least as big as the buffer bypasses it, after the pending bytes are sent so
		// that order is kept.
		if (length >= buffer.length) {
			flushBuffer ();
			out.write (data, offset, length);
			return;
		}
		// e.g. with 3000 bytes held, a 2000-byte write exceeds the 1096 bytes free, so the buffer
		// is emptied first.
		if (length > buffer.length - bufferedCount) {
			flushBuffer ();
		}
		System.arraycopy (data, offset, buffer, bufferedCount, length);
		bufferedCount += length;
		bytesWritten += length;
	}


	@Override
	public synchronized final void flush () throws IOException {
		flushBuffer ();
		out.flush ();
	}

}
