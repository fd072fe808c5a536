/*
 * Decrypts ZIP-encrypted entry data one byte at a time. The constructor sets the password on
 * StreamCipher, reads and decrypts the 12-byte encryption header, and checks the header's last
 * byte against the top byte of the entry CRC. read then decrypts each byte as it arrives.
 */
package unnamed;

import java.io.IOException;

/**
 * Поток поддержки шифрования ZIP
 */
public final class ZipCryptoInputStream extends CipherInputStream
{
    private byte[] singleByte = new byte[1];

    private byte[] header = new byte[12];

    /**
     * Keeps reading until all 12 header bytes have arrived, since one read may return fewer. An
     * end of stream before that throws.
     */
    public ZipCryptoInputStream(ByteSource source, String password, long crc)
        throws IOException
    {
        super(source);
        StreamCipher.setPassword(password);
        // Masking gives the unsigned 32-bit value, so crc >> 24 is the top byte, 0-255. For
        // example, CRC 0xAB123456 requires a last header byte of 0xAB.
        crc &= 0xffffffffL;
        int len = 0;
        int hl = 12;
        int read;
        while(hl > 0)
            if((read = in.read(header, len, hl)) != -1)
            {
                len += read;
                hl -= read;
            } else
            {
                throw new IOException();
            }
        
        header = StreamCipher.decrypt(header, 12);
        if((header[11] & 0xff) != crc >> 24)
        {
            throw new IOException("Неверные данные. Неверный пароль?");
        }
        return;
    }

    @Override
    public final int read()
        throws IOException
    {
        int i;
        if((i = in.read()) == -1)
        {
            return i;
        } else
        {
            // Reuses a one-element array, replaced by the array decrypt returns. The result is
            // masked to 0-255, so a decrypted byte never reads as -1.
            singleByte[0] = (byte)i;
            singleByte = StreamCipher.decrypt(singleByte, 1);
            return singleByte[0] & 0xff;
        }
    }

    @Override
    public final void close()
        throws IOException
    {
        in.close();
    }
}
