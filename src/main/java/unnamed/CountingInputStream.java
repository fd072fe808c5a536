/*
 * Wraps a buffered ByteSource and keeps a running total of the bytes its reads and skips consume.
 * The remaining overrides only delegate to the superclass.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends ByteSource {
    /**
     * Public running count. Single-byte reads add one, array reads add the count returned, and end
     * of stream (-1) adds nothing.
     */
    public long bytesRead = 0;

    public CountingInputStream(InputStream is, int bufferSize) {
        super(is, bufferSize);
    }

    public final int read() throws IOException {
        int i;
        if ((i = super.read()) != -1) {
            bytesRead += 1;
        }

        return i;
    }

    public final int read(byte buf[]) throws IOException {
        // Goes through the three-argument read, so the counter is updated in one place.
        return read(buf, 0, buf.length);
    }

    public final int read(byte buf[], int off, int len) throws IOException {
        int n;
        if ((n = super.read(buf, off, len)) != -1) {
            bytesRead += n;
        }

        return n;
    }

    /**
     * Adds whatever the superclass reports as skipped, unless that report is -1.
     */
    public final long skip(long n) {
        long r;
        if ((r = super.skip(n)) != -1L) {
            bytesRead += r;
        }

        return r;
    }

    public final int available() throws IOException {
        return super.available();
    }

    public final void close() throws IOException {
        super.close();
    }

    public final synchronized void mark(int readlimit) {
        super.mark(readlimit);
    }

    public final synchronized void reset() throws IOException {
        super.reset();
    }

    @SuppressWarnings({"MethodDoesntCallSuperMethod"})
    public final boolean markSupported() {
        return super.markSupported();
    }
}
