/*
 * Reads a gzip header when constructed, then returns the inflated body; once the body ends, the
 * trailer is read from the same stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The decompressed data of a gzip file: GzipReader reads the header and the trailer, RawInflater
 * inflates the body.
 */
public final class GzipInput extends InputStream
{
    private GzipReader reader;
    private RawInflater inflater = new RawInflater();
    private boolean ended;

    public GzipInput(InputStream in) throws IOException
    {
        reader = new GzipReader(in);
        // A null header means the stream ended first; only method 8, deflate, is accepted.
        if (reader.readHeader() == null)
        {
            throw new GZIPFormatException("unexpected end-of-file");
        }
        if (reader.getMethod() != 8)
        {
            throw new GZIPFormatException("unknown compression method");
        }
        inflater.setInput(reader.getStream());
    }

    public final int read() throws IOException
    {
        byte[] b = new byte[1];
        return read(b, 0, 1) == -1 ? -1 : (b[0] & 0xff);
    }

    public final int read(byte[] b, int off, int len) throws IOException
    {
        if (ended)
        {
            return -1;
        }
        int n = inflater.read(b, off, len);
        // A short read marks the end of the deflate data. RawInflater takes input byte by byte, so
        // the stream is left right at the trailer; later calls return -1.
        if (n < len)
        {
            ended = true;
            reader.readTrailer();
        }
        return n;
    }

    public final void close() throws IOException
    {
        reader.getStream().close();
    }
}
