package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ZipArchiveInputStream extends InputStream {

    private CipherInputStream decryptor;
    private RawInflater inflater;
    private ByteSource source;

    private ZipEntry currentEntry;
    private boolean entryEnded;
    private long remaining;

    private String password;
    private byte[] header;
    private byte[] aesHeader;
    private byte[] nameBuffer;
    private byte[] salt;
    private byte[] passwordVerifier;

    /**
     * Creates a new instance.
     */

    public ZipArchiveInputStream(ByteSource source) {

        // 512 bytes is enough for the 30-byte local header and the 16-byte data descriptor, and
        // both reuse this buffer.
        header = new byte[512];
        currentEntry = null;
        entryEnded = false;
        salt = new byte[16];
        passwordVerifier = new byte[2];
        aesHeader = new byte[18];
        nameBuffer = new byte[256];
        inflater = new RawInflater();
        this.source = source;
    }

    /**
     * Reads uncompressed input data. Returns the number of bytes
     * read, or -1 if the end of the <code>entry</code> has been reached.
     *
     * @param b   the buffer in which to place the data
     * @param off the offset in the buffer for the first byte of data
     * @param len the maximum number of bytes to read
     */

    public final int read(byte[] b, int off, int len) throws IOException {
        // Written as off > b.length - len rather than off + len > b.length so that a large len
        // cannot overflow int and slip past the check.
        if (off < 0 || len < 0 || off > b.length - len) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        if (this.currentEntry == null) {
            return -1;
        }
        if (this.entryEnded) {
            return -1;
        }
        // A folder has no data, but a deflated one still has its empty deflate data to pass.
        if (this.currentEntry.name.endsWith("/") && currentEntry.method != 8) {

            return -1;
        }
        int result;
        boolean encrypted;
        int method = currentEntry.method;
        if (method == 0) {
            encrypted = (currentEntry.flags & 1) == 1;
            // Once a stored entry is used up, currentEntry is cleared, so later reads also return
            // -1.
            if (remaining <= 0) {
                currentEntry = null;
                if (encrypted && decryptor instanceof AesInputStream) {
                    ((AesInputStream) decryptor).finish();
                }
                return -1;
            }
            // The cast is safe because remaining is below len, and len is an int. Clamping keeps
            // reads from running into the next header.
            if (len > remaining) {
                len = (int) remaining;
            }
            if (encrypted) {
                result = decryptor.read(b, off, len);
            } else {
                result = source.read(b, off, len);
            }
            // A stored entry must deliver exactly size bytes, so end of input before that is an
            // error rather than a normal -1.
            if (result == -1) {
                throw new ZipException("unexpected EOF");
            }
            remaining -= result;
        } else if (method == 8) {
            result = inflater.read(b, off, len);
            // A deflated entry has no known length here, so any short read from the inflater
            // is treated as the end of the entry.
            if (result < len) {
                if ((currentEntry.flags & 1) == 1 && decryptor instanceof AesInputStream) {
                    ((AesInputStream) decryptor).finish();
                }
                entryEnded = true;
                if ((currentEntry.flags & 8) == 8) {
                    // Reads the data descriptor: CRC, compressed size and size, after the
                    // signature 0x08074b50 where a writer puts one. The bytes are only compared
                    // against the signature and not stored.
                    readFully(header, 0, 4);
                    if (readUnsignedInt(header, 0) != 0x08074b50) {
                        System.out.println("EXTSIG NOT FOUND");
                        readFully(header, 4, 8);
                    } else {
                        System.out.println("EXTSIG FOUND");
                        readFully(header, 4, 12);
                    }
                }
            }
        } else {
            throw new ZipException("invalid compression method");
        }

        return result;
    }

    /**
     * Reads the next entry and positions the stream at the beginning of
     * entry input data. Returns the new entry, or
     * <code>null</code> if there are no more entries.
     */

    public final ZipEntry nextEntry() {

        // Data the caller has not read from the previous entry is read and dropped, so the next
        // header is read where it starts.
        if (currentEntry != null) {
            try {
                byte[] rest = new byte[512];
                while (read(rest, 0, rest.length) != -1) {
                }
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            entryEnded = true;
            currentEntry = null;
        }
        currentEntry = readEntryHeader();
        if (currentEntry == null) {
            return null;
        }
        if (currentEntry.method == 0) {
            // remaining is set only for stored entries. Deflated entries end through entryEnded
            // instead.
            remaining = currentEntry.size;
        }
        entryEnded = false;
        return currentEntry;
    }

    /**
     * Closes the current ZIP archive input stream.
     */

    public final void close() throws IOException {
        source.close();
    }

    public final int read() throws IOException {

        byte[] b = new byte[1];

        int result = read(b, 0, 1);
        if (result == -1) {
            return result;
        }
        return (b[0] & 0xff);
    }

    private ZipEntry readEntryHeader() {

        try {

            // reads a zip entry header, or null, if EOF has been reached.

            try {
                // End of input exactly at a header boundary means there are no more entries, not
                // an error.
                readFully(header, 0, 30);
            } catch (EOFException e) {
                return null;
            }
            if (readUnsignedInt(header, 0) != 0x04034b50) {
                System.out.println("********************* LOCSIG NOT MATCHED");
                return null;
            } else {
                System.out.println("********************** LOCSIG MATCHED");
            }

            // gets the name and extra data

            int n;
            // The name length is at offset 26 of the 30-byte local header, and the extra-field
            // length is at offset 28. A zero-length name is rejected.
            if ((n = readUnsignedShort(header, 26)) == 0) {
                throw new ZipException("missing entry name");
            }
            int m;
            // The buffer doubles until the name fits and is kept for later entries. For example, a
            // 600-byte name grows it from 256 to 512 to 1024.
            if ((m = nameBuffer.length) < n) {
                do {
                    m <<= 1;
                } while (m < n);
                nameBuffer = new byte[m];
            }
            readFully(nameBuffer, 0, n);

            // constructs the entry

            byte[] b = nameBuffer;
            int c;
            int charCount = 0, j = 0, i = 0;
            String name;
            try {
                // The first pass validates 1-, 2- and 3-byte sequences and counts characters. Lead
                // bytes 0x80-0xBF and 0xF0-0xFF are rejected.
                for (; i < n; ) {
                    switch (((c = b[i++] & 0xff) >> 4)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // 0xxxxxxx
                            charCount++;
                            break;
                        case 12:
                        case 13:
                            // 110x xxxx   10xx xxxx
                            if ((b[i++] & 0xC0) != 0x80) {
                                throw new IllegalArgumentException();
                            }
                            charCount++;
                            break;
                        case 14:
                            // 1110 xxxx  10xx xxxx  10xx xxxx
                            if ((b[i++] & 0xC0) != 0x80 ||
                                (b[i++] & 0xC0) != 0x80) {
                                throw new IllegalArgumentException();
                            }
                            charCount++;
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
                // i overshoots n when a multi-byte sequence is cut off by the end of the name.
                if (i != n) {
                    throw new IllegalArgumentException();
                }
                char[] chars = new char[charCount];
                // The second pass decodes into exactly charCount chars. It relies on the first pass
                // having validated every sequence.
                for (i = 0; i < n; ) {
                    switch ((c = b[i++] & 0xff) >> 4) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // 0xxxxxxx
                            chars[j++] = (char) c;
                            break;
                        case 12:
                        case 13:
                            // 110x xxxx   10xx xxxx
                            chars[j++] = (char) (((c & 0x1F) << 6) |
                                                  (b[i++] & 0x3F));
                            break;
                        case 14:
                            // 1110 xxxx  10xx xxxx  10xx xxxx
                            chars[j++] = (char) (((c & 0x0F) << 12) |
                                                  ((b[i++] & 0x3F) << 6) |
                                                  (b[i++] & 0x3F));
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
                name = new String(chars, 0, j);
            } catch (RuntimeException notUtf8) {
                // A name that is no valid UTF-8, such as one in a legacy code page, is read in the
                // platform's default encoding, as ZipFile reads the names it lists.
                name = new String(nameBuffer, 0, n);
            }

            ZipEntry entry = new ZipEntry(name);
            entry.versionNeeded = readUnsignedShort(header, 4);
            entry.flags = readUnsignedShort(header, 6);
            if ((entry.flags & 1) == 1) {
                System.out.println("encrypted " + entry.name);
            }
            entry.method = readUnsignedShort(header, 8);
            entry.time = readUnsignedInt(header, 10);
            // With flag bit 3 the CRC and sizes follow the data in a descriptor, so they are taken
            // from the header only when that bit is clear.
            if ((entry.flags & 8) != 8) {
                entry.crc = readUnsignedInt(header, 14);
                entry.compressedSize = readUnsignedInt(header, 18);
                entry.size = readUnsignedInt(header, 22);
            }
            if ((n = readUnsignedShort(header, 28)) > 0) {
                byte[] extra = new byte[n];
                readFully(extra, 0, n);
                entry.extra = extra;
            }

            // Entries whose name ends in '/' give the inflater the plain source and no decryptor,
            // and read() returns -1 for them.
            if (entry.isDirectory()) {
                System.out.println(entry.toString() + " эта директория");
                inflater.setInput(source);
                return entry;
            }

            if ((entry.flags & 1) == 1) {
                // true for AES, false for normal zip crypto
                // The AES field may follow other extra fields, each a 2-byte id and a 2-byte size
                // before its data.
                int at = 0;
                while (entry.extra != null && at + 4 <= entry.extra.length
                        && readUnsignedShort(entry.extra, at) != 0x9901) {
                    at += 4 + readUnsignedShort(entry.extra, at + 2);
                }
                boolean aes = entry.extra != null && entry.method == 0x63
                        && at + 4 <= entry.extra.length && readUnsignedShort(entry.extra, at) == 0x9901;

                if (aes) {
                    int aesBits = entry.extra[at + 8] & 0xff;

                    // Only strength value 3 is accepted. Value 1 and every other value are
                    // rejected before any data is read.
                    if (aesBits != 3) {
                        if (aesBits == 1) {
                            throw new IOException("AES - 128 не поддерживается");
                        } else {
                            throw new IOException("AES - 192 не поддерживается");
                        }
                    }

                    // The real compression method, 0 or 8, replaces 0x63 so that read() can
                    // dispatch on it.
                    entry.method = readUnsignedShort(entry.extra, at + 9);

                    System.out.println("AES256!");
                }

                if (aes) {
                    // The 18 bytes before the AES data are the 16-byte salt followed by the
                    // 2-byte password verifier. Reading them here leaves the source at the start
                    // of the encrypted data.
                    readFully(aesHeader, 0, 18);
                    System.arraycopy(aesHeader, 0, salt, 0, 16);
                    passwordVerifier[0] = aesHeader[aesHeader.length - 2];
                    passwordVerifier[1] = aesHeader[aesHeader.length - 1];
                    decryptor = new AesInputStream(source, password, salt, passwordVerifier);
                    inflater.setInput(decryptor);
                } else {
                    // ZipCryptoInputStream is given the CRC. When flag bit 3 is set the CRC is
                    // never read from the header, so it stays at its default and this check
                    // rejects the entry.
                    if (entry.crc <= 0) {
                        throw new IOException("MicroZip не может расшифровать этот файл");
                    }
                    if (password == null || password.length() < 1) {
                        throw new IOException("Пароль пустой");
                    }
                    decryptor = new ZipCryptoInputStream(source, password, entry.crc);
                    inflater.setInput(decryptor);
                }
            } else {
                inflater.setInput(source);
            }

            return entry;
        } catch (Throwable t) {
            // Rethrows checked exceptions such as IOException and ZipException unchanged, even
            // though this method declares none; callers of nextEntry may still receive them.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads until the specified number of bytes have been read.
     *
     * @throws java.io.EOFException if the stream ends early
     */

    private void readFully(byte[] b, int off, int len) throws IOException {
        // Loops because a single source read may return fewer bytes than requested.
        while (len > 0) {
            int n = source.read(b, off, len);
            if (n == -1) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Reads an unsigned short in Intel byte order.
     */

    private static final int readUnsignedShort(byte[] b, int off) {
        // Little-endian: bytes 0x50 0x4B give 0x4B50.
        return ((b[off] & 0xff) | ((b[off + 1] & 0xff) << 8));
    }

    /**
     * Reads an unsigned int in Intel byte order.
     */

    private static final long readUnsignedInt(byte[] b, int off) {
        // The high half is widened to long, so values at or above 0x80000000 stay positive.
        return (readUnsignedShort(b, off) |
                ((long) readUnsignedShort(b, off + 2) << 16));
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    // Rethrows any throwable, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
