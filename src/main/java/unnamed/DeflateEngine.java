package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Compresses into a raw deflate stream written to the output.
 */
public final class DeflateEngine
{
    private Deflater deflater;
    private OutputStream out;
    private byte[] buffer = new byte[4096];

    public DeflateEngine(int level)
    {
        // No zlib header or trailer: a raw deflate stream, as zip and gzip bodies need.
        deflater = new Deflater(level, true);
    }

    public final void setOutput(OutputStream out)
    {
        this.out = out;
    }

    public final OutputStream getOutput()
    {
        return out;
    }

    /**
     * Compresses the bytes and writes what is ready; nothing of b is kept after the call.
     */
    public final void feed(byte[] b, int off, int len) throws IOException
    {
        deflater.setInput(b, off, len);
        while (!deflater.needsInput())
        {
            write(deflater.deflate(buffer));
        }
    }

    /**
     * With flush set, everything pending is written out, ending on a byte boundary.
     */
    public final void deflate(boolean flush) throws IOException
    {
        int n;
        do
        {
            n = deflater.deflate(buffer, 0, buffer.length, flush ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH);
            write(n);
        } while (n == buffer.length);
    }

    /**
     * Ends the deflate stream; the output stays open.
     */
    public final void finish() throws IOException
    {
        deflater.finish();
        while (!deflater.finished())
        {
            write(deflater.deflate(buffer));
        }
        // Frees the deflater, so the engine cannot be used after finish.
        deflater.end();
    }

    private void write(int n) throws IOException
    {
        // Empty results write nothing.
        if (n > 0)
        {
            out.write(buffer, 0, n);
        }
    }
}
