package unnamed;

/**
 * CRC-32 of zip and gzip. The register is neither set up nor inverted here: callers start from -1
 * and invert the result themselves.
 */
public final class Checksum
{
    private static final int[] table = new int[256];

    static
    {
        for (int n = 0; n < 256; n++)
        {
            int c = n;
            for (int k = 0; k < 8; k++)
            {
                // The reflected CRC-32 polynomial, taken least significant bit first.
                c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            }
            table[n] = c;
        }
    }

    public static int update(int crc, int b)
    {
        return table[(crc ^ b) & 0xff] ^ (crc >>> 8);
    }

    /**
     * The same step on an unsigned 32-bit register held in a long.
     */
    public static long update(long crc, int b)
    {
        // The mask keeps the value within 0..2^32-1, as an unsigned CRC kept in a long.
        return update((int) crc, b) & 0xffffffffL;
    }

    public static int update(int crc, byte[] b, int off, int len)
    {
        for (int i = off; i < off + len; i++)
        {
            // The sign-extended byte does no harm: after the XOR only the low 8 bits are used.
            crc = table[(crc ^ b[i]) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }
}
