package unnamed;

import java.io.InputStream;

/**
 * Base of the decrypting streams of zip entries. Block reads go through each subclass's read().
 */
public abstract class CipherInputStream extends InputStream
{
    protected ByteSource source;
    /**
     * Both start as the same stream.
     */
    protected ByteSource in;

    protected CipherInputStream(ByteSource source)
    {
        this.source = source;
        this.in = source;
    }
}
