/*
 * Holds key, IV, MAC and tag byte arrays plus a length and an offset, for subclasses.
 */
package unnamed;

public class MacBuffers {
    protected byte[] keyBuffer;
    protected byte[] ivBuffer;
    protected byte[] macBuffer;
    protected byte[] tagBuffer;

    protected int bufferLength;

    protected int bufferOffset;
}
