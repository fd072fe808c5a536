/*
 * Output wrapper that forwards bytes to another stream one at a time. Because the array writes go
 * through write(int), a subclass can override that one method to change every byte.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class FilterOutput extends OutputStream {

    protected OutputStream out;

    public FilterOutput(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws IOException {
        // ORing the values gives a negative result if off, len, the room left after the slice, or
        // an overflowed off+len is negative. For example, off 2 and len 5 on 6 bytes gives 6-7 =
        // -1.
        if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
            throw new IndexOutOfBoundsException();
        for (int i = 0 ; i < len ; i++) {
            write(b[off + i]);
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        try {
            // A flush failure is swallowed so that the underlying stream still gets closed.
            flush();
        } catch (IOException ignored) {
        }
        out.close();
    }

}
