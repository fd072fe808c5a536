/*
 * Small byte-array helpers: one packs an int into a fixed 16-byte array, low byte first, and the
 * other compares two arrays byte by byte.
 */
package unnamed;

public final class ByteUtil {

    public ByteUtil() {
    }

    /**
     * The second argument is never read, and the result is always 16 bytes. For example,
     * 0x01020304 gives 04 03 02 01 followed by twelve zeros.
     */
    public static byte[] toBytes(int value, int ignored) {
        byte size = 16;
        byte[] result = new byte[size];
        byte[] bytes = new byte[4];
        bytes[0] = (byte)value;
        bytes[1] = (byte)(value >> 8);
        bytes[2] = (byte)(value >> 16);
        bytes[3] = (byte)(value >> 24);

        for(int i = 0; i < bytes.length && i < size; i++) {
            result[i] = bytes[i];
        }

        return result;
    }

    public static boolean arraysEqual(byte[] first, byte[] second) {
        // A null on either side compares unequal, as do arrays of different lengths. Otherwise the
        // loop stops at the first differing byte.
        boolean equal = first != null && second != null && first.length == second.length;

        for(int i = 0; equal && i < first.length; i++) {
            if(first[i] != second[i]) {
                equal = false;
            }
        }

        return equal;
    }
}
