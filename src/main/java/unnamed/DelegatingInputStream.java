/*
 * Passes every InputStream call straight to source, so subclasses override only what they change.
 * read(byte[]) goes through the three-argument read, so overriding that one method also covers
 * whole-array reads. source is protected and volatile, letting subclasses replace the wrapped
 * stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class DelegatingInputStream extends InputStream {
protected volatile InputStream source;
public DelegatingInputStream(InputStream in) {
source = in;
}
public int read() throws IOException {
return source.read();
}
public int read(byte[] b) throws IOException {
return read(b, 0, b.length);
}
public int read(byte[] b, int off, int len) throws IOException {
return source.read(b, off, len);
}
public long skip(long n) throws IOException {
return source.skip(n);
}
public int available() throws IOException {
return source.available();
}
public void close() throws IOException {
source.close();
}
public synchronized void mark(int readAheadLimit) {
source.mark(readAheadLimit);
}
public synchronized void reset() throws IOException {
source.reset();
}
public boolean markSupported() {
return source.markSupported();
}
}
