/*
 * Passes every write straight to the wrapped stream and adds the byte count to a running total
 * that getCount returns.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutput {
	private long byteCount = 0;


	public  CountingOutputStream ( OutputStream out ) {
		super ( out ) ;
	}


	@Override
	public final void write ( int b ) throws IOException {
		out.write ( b ) ;
		addCount ( 1 ) ;
	}


	@Override
	public final void write ( byte[] buffer ) throws IOException {
		// Routed through the three-argument form so the bytes are counted exactly once.
		write ( buffer, 0, buffer.length ) ;
	}


	@Override
	public final void write ( byte[] buffer, int offset, int length )
		throws IOException {
		// The count grows only after the underlying write returns, so a write that throws is not
		// counted.
		out.write ( buffer, offset, length ) ;
		addCount ( length ) ;
	}


	private void addCount ( long value ) {
		if ( value != - 1 ) {
			byteCount += value ;
		}
	}


	public final long getCount () {
		return byteCount ;
	}

}
