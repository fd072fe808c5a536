package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the archive readers: counts the bytes taken from the archive.
 */
public abstract class ArchiveInput extends InputStream
{
    private long bytesRead;

    /**
     * -1 is the end of stream and is not counted.
     */
    protected void countBytes(int read)
    {
        if (read != -1)
        {
            bytesRead += read;
        }
    }

    public long getBytesRead()
    {
        return bytesRead;
    }

    public int read() throws IOException
    {
        byte[] single = new byte[1];
        // The mask gives 0..255, so a byte never reads as -1.
        return read(single, 0, 1) == -1 ? -1 : (single[0] & 0xff);
    }
}
