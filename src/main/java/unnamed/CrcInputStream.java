/*
 * Passes reads through from an inner stream and folds every returned byte into a running CRC, kept
 * in inverted form. GzipReader uses it to check header checksums.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class CrcInputStream extends InputStream {

    private InputStream in;

    private int crc;

    CrcInputStream(InputStream in) {
        this.in = in;
        resetCrc();
    }

    final void resetCrc() {
        // Starts at all ones. getCrc flips the bits back to give the finished value.
        crc = -1;
    }

    final int getCrc() {
        return ~crc;
    }

    public final int read() throws IOException {
        int i;
        if ((i = in.read()) >= 0) {
            crc = Checksum.update(crc, i);
        }
        return i;
    }

    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public final int read(byte[] b, int offset, int len) throws IOException {
        int i;
        // Only a positive count updates the CRC. A result of 0 or -1 leaves it unchanged.
        if ((i = in.read(b, offset, len)) > 0) {
            crc = Checksum.update(crc, b, offset, i);
        }
        return i;
    }
}
