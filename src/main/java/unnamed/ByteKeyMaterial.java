/*
 * Holds key bytes in a private copy taken at construction; getBytes hands out that internal array
 * itself, so a caller's changes to it show up here.
 */
package unnamed;

public final class ByteKeyMaterial
    implements KeyMaterial
{
    private byte[] bytes;

    public
    ByteKeyMaterial( byte[] bytes )
    {
        this( bytes, 0, bytes.length );
    }

    // copies size bytes from offset
    public
    ByteKeyMaterial( byte[] bytes, int offset, int size )
    {
        this.bytes = new byte[ size ];
        System.arraycopy( bytes, offset, this.bytes, 0, size );
    }

    public final byte[] getBytes(){ return this.bytes; }

}
