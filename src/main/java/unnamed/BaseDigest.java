package unnamed;

/**
 * Base of the 32-bit word digests: gathers bytes into big-endian words and pads the message.
 */
public abstract class BaseDigest implements Digest
{
    /**
     * Holds the bytes of the word being gathered, at most 4.
     */
    private byte[] word = new byte[4];
    private int wordLength;
    private long byteCount;

    public void update(byte in)
    {
        word[wordLength++] = in;
        if (wordLength == word.length)
        {
            // The array is reused for the next word, so processWord must use it before returning.
            processWord(word, 0);
            wordLength = 0;
        }
        byteCount++;
    }

    public void update(byte[] in, int offset, int length)
    {
        for (int i = 0; i < length; i++)
        {
            update(in[offset + i]);
        }
    }

    /**
     * Appends the 0x80 byte, zeros up to a word boundary and the bit length, then compresses the
     * last block.
     */
    public void finish()
    {
        // Taken before the padding, which goes through update and raises byteCount. Example: 3
        // bytes give 24.
        long bitLength = byteCount << 3;
        update((byte) 0x80);
        // Fills only to a word boundary. After 3 bytes the 0x80 completes the word and the loop
        // does not run.
        while (wordLength != 0)
        {
            update((byte) 0);
        }
        processLength(bitLength);
        processBlock();
    }

    public void reset()
    {
        byteCount = 0;
        wordLength = 0;
        for (int i = 0; i < word.length; i++)
        {
            word[i] = 0;
        }
    }

    protected abstract void processWord(byte[] in, int offset);

    protected abstract void processLength(long bitLength);

    protected abstract void processBlock();
}
