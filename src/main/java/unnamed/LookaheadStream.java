package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream with a push-back buffer in front of the underlying stream.
 */
public final class LookaheadStream
	extends DelegatingInputStream {
	private byte[] pushbackBuffer;
	private int pushbackPosition;


	private void ensureOpen () throws IOException {
		if ( source == null ) {
			throw new IOException ( "Stream closed" );
		}
	}


	public  LookaheadStream ( InputStream in, int size ) {
		super ( in );
		pushbackBuffer = new byte[ size ];
		// Pushed-back bytes occupy pushbackBuffer[pushbackPosition..length). A position equal to
		// size means the buffer is empty.
		pushbackPosition = size;
	}

	/**
	 * Read a single byte out of the combined buffered and unread
	 * bytes.
	 *
	 * @see java.io.InputStream#read ()
	 */
	@Override
	public final int read ()
	 throws IOException {

		ensureOpen ();

		if ( pushbackPosition < pushbackBuffer.length ) {
			return pushbackBuffer[ pushbackPosition++ ] & 0xFF;
		}

		return super.read ();
	}

	/**
	 * Read length bytes out of the buffer and then from the input stream
	 * into the buffer.
	 *
	 * @see java.io.InputStream#read ( byte [] , int , int )
	 */
	@Override
	public final int read ( byte [] buffer, int offset, int length )
	 throws IOException {

		ensureOpen ();

		// The last test catches offset + length overflowing int.
		if ( offset < 0 || offset > buffer.length || length < 0
		 || offset + length > buffer.length || offset + length < 0 ) {
			throw new IndexOutOfBoundsException ();
		}

		if ( length == 0 ) {
			return 0;
		}

		int inCount = 0;

		/* do we have buffered data to hand out? */
		int count = pushbackBuffer.length - pushbackPosition;
		// Pushed-back bytes are always handed out before any byte from the source.
		if ( count > 0 ) {

			/* only fulfil up to the requested number of bytes */
			if ( length < count )
				count = length;

			/* hand out the buffered data */
			System.arraycopy ( pushbackBuffer, pushbackPosition,
			 buffer, offset, count );
			pushbackPosition += count;
			offset += count;
			length -= count;
			inCount += count;
		}

		// Only one read of the source is made, so fewer than length bytes may come back. -1 is
		// returned only when nothing at all was delivered.
		if ( length > 0 ) {
			count = super.read ( buffer, offset, length );
			if ( count == - 1 ) {
				if ( inCount == 0 ) {
					return - 1;
				}
				return inCount;
			}
			inCount += count;
		}

		return inCount;
	}


	/**
	 * Push the first length bytes of the buffer in front of the current
	 * position, ready to be read back next.
	 *
	 * @param  buffer  the buffer from which to pull data
	 * @param  offset  the start of the data in the buffer.
	 * @param  length  the length of the data to be pushed back.
	 */
	public final void unread ( byte[] buffer, int offset, int length )
	 throws IOException {
		ensureOpen ();
		// The buffer fills backwards, so free space equals pushbackPosition. The bytes unread last
		// come out first, in their original order.
		if ( length > pushbackPosition ) {
			throw new IOException ( "Push back buffer is full" );
		}
		pushbackPosition -= length;
		System.arraycopy ( buffer, offset, pushbackBuffer,
		 pushbackPosition, length );
	}


	/**
	 * How many bytes are currently available for delivery through this
	 * stream.
	 *
	 * @see java.io.InputStream#available ()
	 */
	@Override
	public final int available ()
	 throws IOException {
		ensureOpen ();
		// Pushed-back bytes count as available on top of what the source reports.
		return ( pushbackBuffer.length - pushbackPosition ) + super.available ();
	}


	@Override
	public final long skip ( long n )
	 throws IOException {
		ensureOpen ();
		if ( n <= 0 ) {
			return 0;
		}
		// Skipping drains the pushback first. offset then carries the running total of skipped
		// bytes.
		long offset = pushbackBuffer.length - pushbackPosition;
		if ( offset > 0 ) {
			if ( n < offset ) {
				offset = n;
			}
			pushbackPosition += offset;
			n -= offset;
		}
		if ( n > 0 ) {
			offset += super.skip ( n );
		}
		return offset;
	}


	/**
	 * Mark and reset are not supported by this stream.
	 */
	@Override
	public final boolean markSupported () {
		// Returns false because a mark would not cover the pushback buffer.
		return false;
	}


	@Override
	public final synchronized void close () throws IOException {
		// A null source marks the stream closed, which makes a second close a no-op and makes
		// ensureOpen fail.
		if ( source == null ) {
			return;
		}
		source.close ();
		source = null;
		pushbackBuffer = null;
	}

}
