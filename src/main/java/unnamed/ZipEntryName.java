package unnamed;

/**
 * Adds no behaviour; both constructors only pass through to NamedResource.
 */
public final class ZipEntryName extends NamedResource
{


    public ZipEntryName()
    { super(); }

    public ZipEntryName(String paramString)
    { super(paramString); }

}
