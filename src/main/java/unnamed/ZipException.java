package unnamed;

import java.io.IOException;

/**
 * Thrown when a zip entry cannot be read.
 */
public final class ZipException extends IOException
{
    /**
     * It extends IOException, so callers that catch IOException also catch this.
     */
    public ZipException(String message)
    {
        super(message);
    }
}
