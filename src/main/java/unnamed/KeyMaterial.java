package unnamed;

/**
 * Bytes derived from a password.
 */
public interface KeyMaterial
{
    /**
     * Its length is set by the derivation; PasswordCipher asks for 528 bits, 66 bytes.
     */
    byte[] getBytes();
}
