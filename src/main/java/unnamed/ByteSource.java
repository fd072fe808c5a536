/*
 * Buffers an InputStream and adds mark and reset. Bytes are served from buf between pos and count,
 * and fill refills buf from the wrapped stream. While a mark is set, fill keeps the bytes from
 * markPos onward so that reset can move pos back to them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered input stream with mark and reset, which CLDC does not have.
 */
public class ByteSource extends InputStream
{
    private InputStream in;
    private byte[] buf;
    private int count;
    private int pos;
    private int markPos = -1;
    private int markLimit;

    public ByteSource(InputStream in, int size)
    {
        this.in = in;
        this.buf = new byte[size > 0 ? size : 512];
    }

    /**
     * Reads more bytes into the buffer, keeping the marked ones while the mark is valid.
     */
    private void fill() throws IOException
    {
        // With no mark nothing needs keeping, so the buffer is reused from the start.
        if (markPos < 0)
        {
            pos = 0;
        } else if (pos >= buf.length)
        {
            if (markPos > 0)
            {
                // For example, a 512-byte buffer marked at 400 and read to 512: the 112 marked
                // bytes move to the front, pos becomes 112 and markPos 0.
                System.arraycopy(buf, markPos, buf, 0, pos - markPos);
                pos -= markPos;
                markPos = 0;
            } else if (buf.length >= markLimit)
            {
                // The mark already fills a buffer of at least readLimit bytes, so it is dropped
                // and a later reset throws.
                markPos = -1;
                pos = 0;
            } else
            {
                // Otherwise the buffer doubles, but never past markLimit, so the marked bytes
                // stay.
                byte[] bigger = new byte[Math.min(buf.length * 2, markLimit)];
                System.arraycopy(buf, 0, bigger, 0, pos);
                buf = bigger;
            }
        }
        // count is set to pos first, so an end of stream or a zero-length read leaves pos >=
        // count, which callers take as the end of data.
        count = pos;
        int n = in.read(buf, pos, buf.length - pos);
        if (n > 0)
        {
            count = pos + n;
        }
    }

    public int read() throws IOException
    {
        if (pos >= count)
        {
            fill();
            if (pos >= count)
            {
                return -1;
            }
        }
        return buf[pos++] & 0xff;
    }

    /**
     * Fills the whole range unless the stream ends first.
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        int done = 0;
        while (done < len)
        {
            if (pos >= count)
            {
                fill();
                if (pos >= count)
                {
                    break;
                }
            }
            int n = Math.min(count - pos, len - done);
            System.arraycopy(buf, pos, b, off + done, n);
            pos += n;
            done += n;
        }
        // -1 only when nothing was read for a positive len; a short count means the stream ended.
        return (done == 0 && len > 0) ? -1 : done;
    }

    public long skip(long n)
    {
        long done = 0;
        try
        {
            while (done < n)
            {
                if (pos >= count)
                {
                    // With no mark the wrapped stream can skip directly; under a mark the bytes
                    // must pass through the buffer so reset still reaches them.
                    if (markPos < 0)
                    {
                        long skipped = in.skip(n - done);
                        if (skipped > 0)
                        {
                            done += skipped;
                            continue;
                        }
                    }
                    fill();
                    if (pos >= count)
                    {
                        break;
                    }
                }
                int step = (int) Math.min(count - pos, n - done);
                pos += step;
                done += step;
            }
        } catch (IOException e)
        {
        }
        // An IOException stops the skip, and the bytes skipped so far are returned.
        return done;
    }

    public int available() throws IOException
    {
        return (count - pos) + in.available();
    }

    public void close() throws IOException
    {
        in.close();
    }

    public synchronized void mark(int readLimit)
    {
        markLimit = readLimit;
        markPos = pos;
    }

    public synchronized void reset() throws IOException
    {
        if (markPos < 0)
        {
            throw new IOException("Resetting to invalid mark");
        }
        pos = markPos;
    }

    public boolean markSupported()
    {
        return true;
    }
}
