package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the raw deflate data of the stream set last. Input is taken one byte at a time, so
 * nothing past the end of the compressed data is read from it.
 */
public final class RawInflater
{
    private InputStream input;
    /**
     * No zlib header or trailer: raw deflate.
     */
    private Inflater inflater = new Inflater(true);
    private byte[] single = new byte[1];

    public final void setInput(InputStream in)
    {
        input = in;
        // Reset so nothing from the previous stream carries over.
        inflater.reset();
    }

    /**
     * Returns fewer bytes than asked only at the end of the deflate data, and -1 once it is over.
     */
    public final int read(byte[] b, int off, int len) throws IOException
    {
        int done = 0;
        try
        {
            // Stops as soon as the data is finished, leaving any following bytes in the stream.
            while (done < len && !inflater.finished())
            {
                if (inflater.needsInput())
                {
                    int c = input.read();
                    if (c == -1)
                    {
                        // Running out before the deflate data is finished is an error, not the end
                        // of the data.
                        throw new ZipException("unexpected EOF");
                    }
                    single[0] = (byte) c;
                    inflater.setInput(single, 0, 1);
                }
                done += inflater.inflate(b, off + done, len - done);
                if (inflater.needsDictionary())
                {
                    // Raw deflate has no preset dictionary, so a request for one means corrupt
                    // data.
                    throw new ZipException("invalid deflate data");
                }
            }
        } catch (DataFormatException e)
        {
            throw new ZipException("invalid deflate data");
        }
        // -1 only when nothing was inflated and bytes were asked for.
        return (done == 0 && len > 0) ? -1 : done;
    }
}
