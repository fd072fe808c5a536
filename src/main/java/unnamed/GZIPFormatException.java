package unnamed;

import java.io.IOException;

/**
 * Thrown when a gzip header is malformed.
 */
public final class GZIPFormatException extends IOException
{
    public GZIPFormatException(String message)
    {
        // As an IOException it is caught along with other read errors.
        super(message);
    }
}
