/*
 * Reads a ZIP archive's central directory over the file connection API and opens single entries by
 * name. open reads the 22-byte end record at the end of the file to get the entry count and the
 * directory offset. readCentralDirectory then walks the directory into a table mapping names to
 * CentralDirectoryEntry, leaving out directory names. getInputStream skips a fresh file stream to
 * an entry's local header and hands it to ZipArchiveInputStream. open must run before lookups, and
 * checked I/O exceptions escape unchecked through sneakyThrow.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * the ZipFile class is used to read entries from a zip file.
 */
public final class ZipFile
{
    /**
     * Passed unchanged to Connector.open, so it is a connection URL.
     */
    private String path;

    /**
     * Opened by open and set to null by close. getInputStream reopens it read-only when it is
     * null.
     */
    private FileConnection connection;

    /**
     * Keyed by entry name. If a name repeats, only the last entry read is kept.
     */
    private Hashtable entries = new Hashtable();

    /**
     * Signatures of the central directory file header and the end record, compared with
     * readUnsignedInt results.
     */
    private static long centralSignature = 0x02014b50L, endSignature = 0x6054b50L;

    private long centralOffset, entryCount;

    /**
     * Static, so every ZipFile shares this one buffer. It is only used inside open.
     */
    private static byte[] endBuffer;

    public ZipFile(String path)
    {
        this.path = path;
    }

    public final void open()
    {
        try
        {
            System.out.println("@File " + path);
            connection = (FileConnection) Connector.open(path);

            // Переход к записи конца центрального каталога (последние 22 байта файла)
            ByteSource stream = new ByteSource(this.connection.openInputStream(), 22);
            // Assumes the end record fills exactly the last 22 bytes of the file. With an archive
            // comment after it, the signature check below fails.
            System.out.println("Skipping " + stream.skip(connection.fileSize() - 22) + " bytes");
            endBuffer = new byte[22];
            stream.read(endBuffer);

            if(readUnsignedInt(endBuffer, 0) != endSignature)
            {
                stream.close();
                throw new IOException("Invalid zip file ENDSIG");
            } else
            {
                // Offset 8 holds a two-byte entry count and offset 16 the four-byte start offset
                // of the directory, both little-endian.
                entryCount = readUnsignedShort(endBuffer, 8);
                centralOffset = readUnsignedInt(endBuffer, 16);
                System.out.println("There are " + entryCount + " entries");
            }
            stream.close();

            if(!readCentralDirectory())
            {
                throw new IOException("Invalid zip file CENSIG");
            } else
            {
                return;
            }
        } catch(Throwable t)
        {
            // Any failure, checked or not, is rethrown unchanged without a throws clause.
            throw sneakyThrow(t);
        }
    }

    public final void close()
    {
        try
        {
            // Clearing the field makes a later getInputStream open a fresh read-only connection.
            connection.close();
            connection = null;
        } catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Opens a new stream and skips it to centralOffset, because open closed the earlier one.
     * Returns false as soon as a header lacks the signature.
     */
    private boolean readCentralDirectory()
    {
        try
        {
            ByteSource stream = new ByteSource(connection.openInputStream(), 2048);
            System.out.println("Skipping " + stream.skip(centralOffset) + " bytes");

            for(int i = 0; i < entryCount; i++)
            {
                // The fixed part of a central header is 46 bytes. It holds the compressed size at
                // 20, the uncompressed size at 24, the name, extra and comment lengths at 28, 30
                // and 32, and the local header offset at 42.
                byte[] buffer = new byte[46];
                readFully(stream, buffer.length, buffer);

                if(readUnsignedInt(buffer, 0) != centralSignature)
                {
                    stream.close();
                    return false;
                }

                // Сжатый размер
                long compressedSize = readUnsignedInt(buffer, 20);

                // Несжатый размер
                long uncompressedSize = readUnsignedInt(buffer, 24);

                int nameLength = readUnsignedShort(buffer, 28),
                        extraLength = readUnsignedShort(buffer, 30),
                        commentLength = readUnsignedShort(buffer, 32);

                // Смещение локального заголовка
                long localHeaderOffset = readUnsignedInt(buffer, 42);

                // Следующие nameLength байт - имя записи
                byte[] nameArray = new byte[nameLength];

                for(int j = 0; j < nameLength; j++)
                {
                    nameArray[j] = (byte) stream.read();
                }

                // The name bytes are decoded with the platform default charset.
                String name = new String(nameArray);
                System.out.println(i + " " + nameLength + " " + " " + (commentLength + extraLength) + " " + name + " = " + name.length() + " Extra: " + (extraLength + commentLength));

                // Names ending in "/" are directories and get no table entry. Their extra and
                // comment bytes are still skipped below, so the stream stays aligned.
                if(!name.endsWith("/"))
                {
                    CentralDirectoryEntry entry = new CentralDirectoryEntry();
                    entry.name = name;
                    entry.localHeaderOffset = localHeaderOffset;
                    entry.compressedSize = compressedSize;
                    entry.uncompressedSize = uncompressedSize;
                    entries.put(name, entry);
                }
                // The extra field and comment follow the name back to back. One read skips both
                // and leaves the stream at the next header.
                buffer = new byte[commentLength + extraLength];
                readFully(stream, buffer.length, buffer);
            }
            stream.close();
            return true;
        } catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads exactly length bytes, one at a time, and throws EOFException if the stream ends first.
     */
    private static void readFully(InputStream stream, int length, byte[] buffer)
        throws IOException
    {
        for(int k = 0; k < length; k++)
        {
            int b = stream.read();
            if(b == -1)
            {
                throw new EOFException();
            }
            buffer[k] = (byte)b;
        }
    }

    private static final int readUnsignedShort(byte buffer[], int offset)
    {
        // Little-endian: the bytes 0x10 then 0x02 give 0x0210.
        return buffer[offset] & 0xff | (buffer[offset + 1] & 0xff) << 8;
    }

    private static final long readUnsignedInt(byte buffer[], int offset)
    {
        // The long cast keeps values at or above 2^31 positive. For example, four 0xFF bytes give
        // 4294967295, not -1.
        return readUnsignedShort(buffer, offset) | (long)readUnsignedShort(buffer, offset + 2) << 16;
    }

    /**
     * Returns null for an unknown name. Otherwise it returns a ZipArchiveInputStream whose
     * nextEntry has already been called, and the connection stays open.
     */
    public final InputStream getInputStream(String name)
    {
        try
        {
            CentralDirectoryEntry entry = (CentralDirectoryEntry) entries.get(name);
            if(entry == null)
            {
                return null;
            }

            if(connection == null)
            {
                connection = (FileConnection) Connector.open(path, Connector.READ);
            }

            ByteSource stream = new ByteSource(connection.openInputStream(), 4096);
            // The skip count is the entry's absolute local header offset taken from the central
            // directory.
            stream.skip(entry.localHeaderOffset);
            ZipArchiveInputStream is = new ZipArchiveInputStream(stream);
            is.nextEntry();
            return is;
        } catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public final String[] getEntryNames()
    {
        // One slot per stored entry. The order follows Hashtable key enumeration, not the order in
        // the archive.
        String[] names = new String[entries.size()];
        int i = 0;
        Enumeration keyEnum = entries.keys();

        while(keyEnum.hasMoreElements())
        {
            String key = (String) keyEnum.nextElement();
            names[i++] = ((CentralDirectoryEntry) entries.get(key)).name;
        }

        return names;
    }

    /**
     * Returns the compressed size, or 0 for an unknown name. getSize gives the uncompressed size.
     */
    public final long getEntrySize(String name)
    {
        CentralDirectoryEntry entry;
        if((entry = (CentralDirectoryEntry) entries.get(name)) == null)
        {
            return 0;
        } else
        {
            return entry.compressedSize;
        }
    }

    public final long getSize(String name)
    {
        CentralDirectoryEntry entry = (CentralDirectoryEntry) entries.get(name);
        // The uncompressed size, or 0 for unknown names.
        return entry == null ? 0 : entry.uncompressedSize;
    }

    // Пробрасывает проверяемое исключение без объявления throws
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // Callers see only a RuntimeException return type, which lets them write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
