package unnamed;

/**
 * A hash that takes bytes and gives a block of its length.
 */
public interface Digest
{
    void update(byte in);

    void update(byte[] in, int offset, int length);

    int getDigestLength();

    /**
     * out needs getDigestLength bytes from offset.
     */
    int doFinal(byte[] out, int offset);
}
