/*
 * Writes an int into a byte array as four bytes, most significant first, starting at the given
 * offset.
 */
package unnamed;

public abstract class BigEndian {
    public BigEndian() {
    }

    public static void writeInt(int value, byte[] out, int offset) {
        out[offset] = (byte)(value >> 24);
        out[++offset] = (byte)(value >>> 16);
        out[++offset] = (byte)(value >>> 8);
        out[++offset] = (byte)value;
    }
}
