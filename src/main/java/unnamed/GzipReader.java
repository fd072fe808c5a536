/*
 * Parses a gzip member header, checking the magic bytes and the optional header CRC, and hands
 * back the stream positioned at the compressed data. After that data has been consumed elsewhere,
 * readTrailer reads the stored CRC and size. Header bytes go through a CrcInputStream wrapping the
 * same stream, so the header CRC covers every byte read since resetCrc.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class GzipReader
{

    /**
     * Handed back raw by readHeader. crcIn reads this same stream without buffering, so both stay
     * at the same position.
     */
    private InputStream stream;

    private CrcInputStream crcIn;
    private int method;
    private int flags;
    private int crc;
    private int size;

    public GzipReader(InputStream inputstream)
    {
        stream = inputstream;
        crcIn = new CrcInputStream(inputstream);
    }

    /**
     * Turns end of stream into a format error instead of returning -1.
     */
    private int readByte()
            throws IOException
    {
        int i;
        if ((i = crcIn.read()) < 0)
            throw new GZIPFormatException("unexpected end-of-file");
        return i;
    }

    private int readShort()
            throws IOException
    {
        // Little-endian: the bytes 0x34 then 0x12 give 0x1234.
        return readByte() + (readByte() << 8);
    }

    private int readInt()
            throws IOException
    {
        // Little-endian: the low 16 bits come first, then the high 16 bits.
        return readShort() + (readShort() << 16);
    }

    private String readString()
            throws IOException
    {
        // Collects bytes up to a zero terminator, mapping each byte directly to a char.
        StringBuffer stringbuffer = new StringBuffer();
        int i;
        while ((i = readByte()) != 0)
            stringbuffer.append((char) i);
        return stringbuffer.toString();
    }

    /**
     * Returns null at a clean end of stream before any header byte, and the raw stream on success.
     * It throws on a wrong magic number, truncation or a header CRC mismatch.
     */
    public final InputStream readHeader()
            throws IOException
    {
        crcIn.resetCrc();
        int i;
        if ((i = crcIn.read()) < 0)
        {
            return null;
        }
        if (i == 31 && readByte() == 139)
        {
            method = readByte();
            flags = readByte();
            // Skips the four-byte modification time, then the extra-flags byte and the OS byte.
            readInt();
            readByte();
            readByte();
            // Flag bits: 4 is an extra field with a two-byte length, 8 a file name and 0x10 a
            // comment (both zero-terminated), and 2 a header CRC.
            if ((flags & 4) != 0)
            {
                int j;
                for (j = readShort(); j > 0; j--)
                    readByte();

            }
            if ((flags & 8) != 0)
                readString();
            if ((flags & 0x10) != 0)
                readString();
            // The CRC is taken before readShort consumes the stored value, so it covers only the
            // bytes that precede it. Only its low 16 bits are compared.
            if ((flags & 2) != 0 && (crcIn.getCrc() & 0xffff) != readShort())
            {
                throw new GZIPFormatException("bad header CRC");
            }
            return stream;
        }
        throw new GZIPFormatException("wrong magic number");
    }

    public final void readTrailer()
            throws IOException
    {
        // Both are read as little-endian ints, so a value at or above 2^31 comes back negative.
        crc = readInt();
        size = readInt();
    }

    public final int getMethod()
    {
        return method;
    }

    public final int getCrc()
    {
        return crc;
    }

    public final int getSize()
    {
        return size;
    }

    public final InputStream getStream()
    {
        return stream;
    }
}
