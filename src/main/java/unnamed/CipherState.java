package unnamed;

import java.io.IOException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Encrypts WinZip AES-256 entry data and computes its authentication code.
 */
public final class CipherState
{
    /**
     * One generator for all instances, created on first use under the class lock.
     */
    private static DigestRandom random;

    private byte[] salt = new byte[16];
    private byte[] passwordVerifier = new byte[2];
    private AESEngine aes;
    private HMac mac;
    private int counter;
    private byte[] keystream = new byte[16];

    /**
     * Takes a fresh random salt and derives the keys from it.
     */
    public final void setPassword(String password)
    {
        synchronized (CipherState.class)
        {
            if (random == null)
            {
                random = new DigestRandom(new Sha256Digest());
                // Mixes the time with an object hash placed in the upper 32 bits.
                random.seed(System.currentTimeMillis() ^ ((long) new Object().hashCode() << 32));
            }
            // Each call draws a new salt, so the same password gives different keys each time.
            random.fill(salt);
        }
        byte[] keys;
        try
        {
            keys = PasswordCipher.deriveKeys(password, salt);
        } catch (IOException e)
        {
            // Only the message of the I/O error is kept.
            throw new IllegalArgumentException(e.getMessage());
        }
        // The verifier comes after the AES key and the HMAC key: bytes 64 and 65.
        passwordVerifier[0] = keys[2 * PasswordCipher.KEY_LENGTH];
        passwordVerifier[1] = keys[2 * PasswordCipher.KEY_LENGTH + 1];
        aes = PasswordCipher.createEngine(keys);
        mac = new HMac(new SHA1Digest());
        // The HMAC key is bytes 32 to 63.
        mac.init(new KeyParameter(keys, PasswordCipher.KEY_LENGTH, PasswordCipher.KEY_LENGTH));
        // Restarted so the first block uses counter 1, as PasswordCipher expects.
        counter = 0;
    }

    public final byte[] getSalt()
    {
        // The array itself is returned, and the next setPassword overwrites it.
        return salt;
    }

    public final byte[] getPasswordVerifier()
    {
        return passwordVerifier;
    }

    /**
     * Encrypts the first length bytes of buffer in place with the next keystream block.
     */
    public final void encrypt(byte[] buffer, int length)
    {
        // Each call uses one counter value even when length is under 16, so length must not exceed
        // 16 and only the last call of an entry may be short.
        aes.processBlock(ByteUtil.toBytes(++counter, 16), 0, keystream, 0);
        for (int i = 0; i < length; i++)
        {
            buffer[i] ^= keystream[i];
        }
        // The MAC covers the ciphertext, so it must come after the XOR.
        mac.update(buffer, 0, length);
    }

    /**
     * Returns the authentication code: the first 10 bytes of the HMAC of the ciphertext.
     */
    public final byte[] finish()
    {
        byte[] full = new byte[mac.getMacSize()];
        mac.doFinal(full, 0);
        byte[] code = new byte[10];
        System.arraycopy(full, 0, code, 0, 10);
        return code;
    }
}
