package unnamed;

import java.io.IOException;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Decrypts WinZip AES-256 entry data: AES in counter mode, the counter being the little-endian
 * block number from 1.
 */
public final class PasswordCipher
{
    static final int KEY_LENGTH = 32;
    // AES key, HMAC key and the 2-byte password verifier
    static final int DERIVED_BITS = (2 * KEY_LENGTH + 2) * 8;

    private AESEngine aes;
    /**
     * init does not reset it, so one instance serves one entry.
     */
    private int counter;
    private byte[] keystream = new byte[16];

    /**
     * Derives the keys from the password and the salt; an IOException if the password does not
     * match the verifier.
     */
    public final void init(String password, byte[] salt, byte[] passwordVerifier) throws IOException
    {
        // An empty password is rejected before the slow derivation.
        if (password == null || password.length() < 1)
        {
            throw new IOException("Пароль пустой");
        }
        byte[] keys = deriveKeys(password, salt);
        // Two verifier bytes reject most wrong passwords before any data is read; about 1 in 65536
        // still passes.
        if (keys[2 * KEY_LENGTH] != passwordVerifier[0] || keys[2 * KEY_LENGTH + 1] != passwordVerifier[1])
        {
            throw new IOException("Неверный пароль");
        }
        aes = createEngine(keys);
    }

    static byte[] deriveKeys(String password, byte[] salt) throws IOException
    {
        KeyDerivation derivation = new Pbkdf2KeyDerivation();
        // 1000 iterations over the password's UTF-8 bytes.
        derivation.init(salt, password.getBytes("UTF-8"), 1000);
        return derivation.deriveKey(DERIVED_BITS).getBytes();
    }

    static AESEngine createEngine(byte[] keys)
    {
        byte[] key = new byte[KEY_LENGTH];
        // The AES key is the first 32 bytes.
        System.arraycopy(keys, 0, key, 0, KEY_LENGTH);
        AESEngine engine = new AESEngine();
        // Counter mode only runs the forward cipher, so decryption also inits for encryption.
        engine.init(true, new KeyParameter(key));
        return engine;
    }

    /**
     * XORs the next keystream block into the first length bytes of block.
     */
    public final void decrypt(byte[] block, int length)
    {
        // Each call uses one counter value, so length must not exceed 16 and only the last block
        // may be short.
        aes.processBlock(ByteUtil.toBytes(++counter, 16), 0, keystream, 0);
        for (int i = 0; i < length; i++)
        {
            block[i] ^= keystream[i];
        }
    }
}
