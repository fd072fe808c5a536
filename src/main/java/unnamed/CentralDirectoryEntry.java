/*
 * Holds one file's name, local header offset and both sizes, as ZipFile reads them from the
 * central directory.
 */
package unnamed;

final class CentralDirectoryEntry
{
    public String name;
    public long localHeaderOffset;
    public long compressedSize;
    public long uncompressedSize;

    public final String toString()
    {
        return "Имя: " + this.name + " LocOff: " + this.localHeaderOffset + " Размер: " + this.uncompressedSize + "\n";
    }
}
