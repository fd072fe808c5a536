/*
 * Base for key derivation: init stores the salt, verifier and iteration count by reference,
 * without copying, for subclasses to use when deriveKey builds key material of the requested size.
 */
package unnamed;

public abstract class KeyDerivation
{
    protected byte[] salt, passwordVerifier;
    protected int iterations;

    protected KeyDerivation(){}

    public final void init( byte[] salt, byte[] passwordVerifier, int iterations )
    {
        this.salt = salt;
        this.passwordVerifier = passwordVerifier;
        this.iterations = iterations;
    }


    public abstract KeyMaterial deriveKey( int keySize);

}
