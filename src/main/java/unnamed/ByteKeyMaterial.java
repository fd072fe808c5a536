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

    // copies the first size bytes; offset is not used
    public
    ByteKeyMaterial( byte[] bytes, int offset, int size )
    {
        this.bytes = new byte[ size ];
        System.arraycopy( bytes, 0, this.bytes, 0, size );
    }

    public final byte[] getBytes(){ return this.bytes; }

}
