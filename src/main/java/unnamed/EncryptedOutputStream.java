package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that encrypts the data written to it. The salt and the
 * password verifier are written before the first data byte.
 */
public final class EncryptedOutputStream extends OutputStream {
	private OutputStream out;

	private CipherState cipher;

	private boolean headerWritten = false;

	/**
	 * Data is buffered and passed to the cipher and the underlying stream
	 * in whole 16-byte blocks; only flush() and finish() write a shorter block.
	 */

	private byte[] buffer = new byte[16];
	private int bufferLength = 0;

	/**
	 * @param out OutputStream receiving the encrypted data
	 * @param password password used to set up the cipher
	 */
	public EncryptedOutputStream ( OutputStream out, String password) {
		this.out = out;
		this.cipher = new CipherState();
		cipher.setPassword(password);
	}

	/**
	 * Writes the specified byte to this output stream. The byte to be
	 * written is the eight low-order bits of the argument <code>b</code>.
	 * The 24 high-order bits of <code>b</code> are ignored.
	 *
	 * @param      b   the <code>byte</code>.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public final void write ( int b)
		throws IOException {

		/* write the salt and password verifier before the first byte */
		if (!headerWritten){
			// The header is written lazily and once, so constructing the stream writes nothing.
			out.write(cipher.getSalt());
			out.write(cipher.getPasswordVerifier());
			headerWritten = true;
		}
		/* if the buffer holds a full block, encrypt and write it out */
		if (bufferLength == 16) {
			cipher.encrypt(buffer, buffer.length);
			out.write(buffer);
			bufferLength = 0;
		}

		buffer[bufferLength] = (byte) b;
		bufferLength++;
	}


	/**
	 * Encrypts and writes any buffered bytes, then flushes the
	 * underlying stream.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 */
	public final void flush ()
		throws IOException {

		/* if we have data in our buffer, flush it through the encoder */
		if (bufferLength > 0) {
			// A partial block is encrypted here. After a mid-stream flush, later blocks start
			// right after this short one rather than on 16-byte boundaries of the data.
			cipher.encrypt(buffer, bufferLength);
			out.write (buffer, 0, bufferLength);
			bufferLength = 0;
		}
		/* flush our underlying output stream */
		out.flush ();
		System.out.println("WZ FLUSH");
		return;
	}


	public final void finish() throws  IOException {
		/* an empty stream still carries the salt and the password verifier */
		if (!headerWritten){
			out.write(cipher.getSalt());
			out.write(cipher.getPasswordVerifier());
			headerWritten = true;
		}
		// All buffered data must be encrypted before the bytes from cipher.finish() are appended.
		flush();
		byte []  bytes = cipher.finish();
		out.write(bytes);
		out.flush();
		// finish() may be called only once. Afterwards, filling a block or calling finish() again
		// throws NullPointerException.
		cipher = null;
	}

}
