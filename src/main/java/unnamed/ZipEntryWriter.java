/*
 * Streams entries into a zip archive through a byte-counting output. putEntry writes a local
 * header and sets up a deflater that writes to the output directly or through an AES encrypter.
 * write feeds the data and tracks the CRC and size, and closeEntry ends the data and writes the
 * descriptor. close writes the central directory from the stored entries and their header offsets,
 * then closes the output; only one entry is open at a time.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Vector;

/**
 * Writes a zip archive. Each entry is deflated after a local header with flag bit 3 and followed
 * by a data descriptor; close writes the central directory and the end record. A password gives
 * WinZip AES-256 entries.
 */
public final class ZipEntryWriter
{
    /**
     * Bit 3 defers the CRC and sizes to the data descriptor; 0x800 marks names as UTF-8.
     */
    private static final int FLAG_DESCRIPTOR = 8;
    private static final int FLAG_UTF8 = 0x800;
    private static final int LEVEL = 6;

    private CountingOutputStream out;
    private String password;
    private Vector entries = new Vector();
    /**
     * Holds the local header position of each entry, at the same index as in entries.
     */
    private Vector offsets = new Vector();

    private ZipEntry entry;
    private DeflateEngine deflater;
    private EncryptedOutputStream encrypter;
    private long dataStart;
    private int crc;

    public ZipEntryWriter(OutputStream out, String password)
    {
        this.out = new CountingOutputStream(out);
        this.password = password;
    }

    private boolean encrypted()
    {
        return password != null && password.length() > 0;
    }

    public final void putEntry(ZipEntry e) throws IOException
    {
        if (entry != null)
        {
            // An entry left open is finished first.
            closeEntry();
        }
        e.time = dosTime(Calendar.getInstance());
        e.flags = FLAG_DESCRIPTOR | FLAG_UTF8;
        if (encrypted())
        {
            // compression method 99 with the AE-2 extra field: vendor version 2, "AE",
            // strength 3 (AES-256), real method 8
            e.flags |= 1;
            e.method = 99;
            e.versionNeeded = 51;
            e.extra = new byte[] {0x01, (byte) 0x99, 7, 0, 2, 0, 'A', 'E', 3, 8, 0};
        } else
        {
            e.method = 8;
            e.versionNeeded = 20;
            e.extra = new byte[0];
        }
        // Taken before the header so that the central directory can point at it.
        offsets.addElement(new Long(out.getCount()));
        byte[] name = e.name.getBytes("UTF-8");
        writeInt(0x04034b50);
        writeShort(e.versionNeeded);
        writeShort(e.flags);
        writeShort(e.method);
        writeInt(e.time);
        // The CRC and both sizes are zero here; with flag bit 3 they follow in the descriptor.
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeShort(name.length);
        writeShort(e.extra.length);
        out.write(name);
        out.write(e.extra);

        entry = e;
        // The CRC register starts at -1 and is inverted in closeEntry, as Checksum requires.
        crc = -1;
        dataStart = out.getCount();
        deflater = new DeflateEngine(LEVEL);
        if (encrypted())
        {
            encrypter = new EncryptedOutputStream(out, password);
            deflater.setOutput(encrypter);
        } else
        {
            encrypter = null;
            deflater.setOutput(out);
        }
    }

    public final void write(byte[] b, int off, int len) throws IOException
    {
        deflater.feed(b, off, len);
        crc = Checksum.update(crc, b, off, len);
        entry.size += len;
    }

    public final void closeEntry() throws IOException
    {
        if (entry == null)
        {
            return;
        }
        deflater.finish();
        if (encrypter != null)
        {
            encrypter.finish();
            // AE-2 entries carry no CRC
            entry.crc = 0;
        } else
        {
            // Inverted and masked into an unsigned 32-bit value.
            entry.crc = ~crc & 0xffffffffL;
        }
        // Counts every byte written after the local header, so for encrypted entries it includes
        // whatever the encrypter wrote.
        entry.compressedSize = out.getCount() - dataStart;
        writeInt(0x08074b50);
        writeInt(entry.crc);
        writeInt(entry.compressedSize);
        writeInt(entry.size);
        entries.addElement(entry);
        entry = null;
    }

    public final void close() throws IOException
    {
        closeEntry();
        long start = out.getCount();
        for (int i = 0; i < entries.size(); i++)
        {
            ZipEntry e = (ZipEntry) entries.elementAt(i);
            byte[] name = e.name.getBytes("UTF-8");
            writeInt(0x02014b50);
            writeShort(e.versionNeeded);
            // versionNeeded also serves as the version made by.
            writeShort(e.versionNeeded);
            writeShort(e.flags);
            writeShort(e.method);
            writeInt(e.time);
            writeInt(e.crc);
            writeInt(e.compressedSize);
            writeInt(e.size);
            writeShort(name.length);
            writeShort(e.extra.length);
            // The comment length, disk number, internal attributes and external attributes are all
            // zero.
            writeShort(0);
            writeShort(0);
            writeShort(0);
            writeInt(0);
            writeInt(((Long) offsets.elementAt(i)).longValue());
            out.write(name);
            out.write(e.extra);
        }
        long size = out.getCount() - start;
        writeInt(0x06054b50);
        writeShort(0);
        writeShort(0);
        writeShort(entries.size());
        writeShort(entries.size());
        writeInt(size);
        writeInt(start);
        writeShort(0);
        out.close();
    }

    /**
     * MS-DOS date and time: year since 1980, month, day, hour, minute, seconds halved.
     */
    private static long dosTime(Calendar c)
    {
        // Calendar months start at 0, hence the +1; seconds are stored halved, so 59 becomes 29.
        return ((long) (c.get(Calendar.YEAR) - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21)
                | (c.get(Calendar.DAY_OF_MONTH) << 16) | (c.get(Calendar.HOUR_OF_DAY) << 11)
                | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
    }

    private void writeShort(int v) throws IOException
    {
        // Little-endian: 0x1234 is written as 0x34, then 0x12.
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    private void writeInt(long v) throws IOException
    {
        // The low half goes first, so 0x04034b50 is written as 50 4b 03 04.
        writeShort((int) (v & 0xffff));
        writeShort((int) ((v >>> 16) & 0xffff));
    }
}
