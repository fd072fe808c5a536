package unnamed;

/**
 * Fields of one zip entry as read from its local header or set before it is written.
 */
public class NamedResource
{
    public String name;
    public int versionNeeded;
    public int flags;
    public int method;
    public long time;
    /**
     * An unsigned 32-bit CRC held in a long, as Checksum.update(long, int) gives it.
     */
    public long crc;
    public long compressedSize;
    public long size;
    public byte[] extra;

    public NamedResource()
    {
        // The empty name makes isDirectory false.
        this("");
    }

    public NamedResource(String name)
    {
        this.name = name;
    }

    public final String getName()
    {
        return name;
    }

    // Folder entries end in a slash.
    public final boolean isDirectory()
    {
        return name.endsWith("/");
    }

    public final String toString()
    {
        return name;
    }
}
