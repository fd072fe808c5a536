/*
 * Produces a gzip stream. The constructor writes the 10-byte header, and each write feeds the
 * bytes to the DeflateEngine, which writes compressed output to the same stream, while a CRC and a
 * byte count are kept over the uncompressed input. close must be called to finish the deflate data
 * and append the 8-byte trailer; flush pushes out what the engine holds without ending the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes data in gzip format, compressing it through
 * the deflate engine.
 */
public final class GzipOutput extends OutputStream {

    private OutputStream    out;

    private DeflateEngine deflater;

    private byte[]              singleByte;

    private int                 bytesIn;

    private int                 crc;

    public GzipOutput(OutputStream out)
        throws IOException {
        this( out, 3);
    }


    private GzipOutput(OutputStream out, int deflation)
        throws IOException {
        this.out = out;
        this.deflater = new DeflateEngine( deflation );
        this.deflater.setOutput(out);
        this.singleByte = new byte[ 1 ];
        this.bytesIn = 0;
        // The CRC starts at all ones and is inverted when written, the usual CRC-32 pre- and
        // post-conditioning.
        this.crc = -1;


        // gzip header: magic bytes, deflate method, unknown OS
        byte[] buf = new byte[ 10 ];
        buf[0] = (byte)0x1f;
        buf[1] = (byte)0x8b;
        buf[2] = (byte)8;
        // Bytes 3 to 8 (flags and modification time) stay zero; the last byte marks the OS as
        // unknown.
        buf[9] = (byte)0xff;

        out.write( buf );
    }

    /**
     * Sends the low byte first, since write(int) keeps only the low 8 bits: 0x12345678 goes out as
     * 78 56 34 12.
     */
    private void writeIntLittleEndian ( int value ) throws IOException {
        out.write ( value        );
        out.write ( value >>> 8  );
        out.write ( value >>> 16 );
        out.write ( value >>> 24 );
    }

    public final void close () throws IOException {

        // The engine must finish before the trailer so that all compressed data precedes it.
        this.deflater.finish();

        // gzip trailer: CRC-32 and input size, little-endian
        writeIntLittleEndian( ~this.crc );
        // bytesIn wraps past 2^31 - 1, but its 32 bits still give the input size modulo 2^32, as
        // gzip expects.
        writeIntLittleEndian( this.bytesIn );

        out.close();
    }

    public final void flush() throws IOException {
        this.deflater.deflate(true);
        this.deflater.getOutput().flush();
    }

    public final void write (int value) throws IOException 
    {
        singleByte[0] = (byte)value;
        write(singleByte, 0, 1);
    }


    public final void write( byte[] buffer ) throws IOException {
        write( buffer, 0, buffer.length );
    }

    public final void write ( byte[] b, int off, int len ) throws IOException {
        this.deflater.feed( b, off, len );
        this.crc     = Checksum.update( this.crc,     b, off, len );
        this.bytesIn += len;
    }



}
