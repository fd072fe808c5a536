package unnamed;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * PBKDF2 with HMAC-SHA1, as WinZip AES uses it. The second argument of init is the password.
 */
public final class Pbkdf2KeyDerivation extends KeyDerivation
{
    /**
     * @param keySize the length of the key material in bits
     */
    public final KeyMaterial deriveKey(int keySize)
    {
        // With SHA-1 the PKCS#5 v2 generator uses HMAC-SHA1 as its pseudo-random function.
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(passwordVerifier, salt, iterations);
        // keySize is in bits. Example: 528 gives 66 bytes.
        KeyParameter key = (KeyParameter) generator.generateDerivedParameters(keySize);
        return new ByteKeyMaterial(key.getKey());
    }
}
