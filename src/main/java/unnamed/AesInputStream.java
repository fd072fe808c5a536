/*
 * Decrypts a byte source one 16-byte block at a time. read fills a whole block from the source,
 * decrypts it in place with a PasswordCipher set up from the password, salt and verifier, and
 * hands out its bytes one by one. finish relies on the mark set at the start of the current block,
 * so it belongs after the last read.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Input stream that decrypts the data read from the source in 16-byte blocks.
 */
public final class AesInputStream
	extends CipherInputStream {
	private byte[] block = new byte[16];
	private PasswordCipher cipher;
	private int blockPosition = 16;


	public  AesInputStream ( ByteSource source, String password, byte[] salt,
	 byte[] passwordVerifier ) throws IOException {
		super ( source );
		this.source = source;
		cipher = new PasswordCipher ();
		cipher.init ( password, salt, passwordVerifier );
	}


	public final int read ()
	 throws IOException {

		if ( blockPosition == 16 ) {
			// Marking before each block lets finish rewind to the start of the block now being
			// consumed; a source that ends mid-block raises EOFException.
			source.mark ( 16 );
			int length = block.length;
			byte[] buffer = block;
			int offset = 0;
			while ( length > 0 ) {
				int count = source.read ( buffer, offset, length );
				if ( count == - 1 )
					throw new EOFException ();

				offset += count;
				length -= count;
			}
			cipher.decrypt ( block, block.length );
			blockPosition = 0;
		}

		return block[ blockPosition++ ] & 0xFF;
	}


	public final void finish ()
	 throws IOException {
		source.reset ();
		// Rewinds to the start of the current block and skips the consumed bytes plus 10 more;
		// e.g. with 5 bytes of the block used, 15 bytes are skipped.
		source.skip ( blockPosition + 10 );
	}


	public final void close ()
	 throws IOException {
		source.close ();
	}

}
