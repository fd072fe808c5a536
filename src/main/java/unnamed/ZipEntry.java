/*
 * Named resource type for ZIP entries. Both constructors only pass through to NamedResource.
 */
package unnamed;

public final class ZipEntry extends NamedResource
{


    public ZipEntry()
    { super(); }

    public ZipEntry(String paramString)
    { super(paramString); }

}
