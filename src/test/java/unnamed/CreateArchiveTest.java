/*
 * Archives a fresh tree's docs folder with each type code used here, then checks the result twice.
 * create extracts the archive again with ArchiveManager into out/ and compares the tree. Each test
 * also hands the archive to zip4j or Commons Compress, and assertTar reads a tar stream, either
 * raw or through a gzip or bzip2 decoder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.gardalin.gui.Emulator;
import org.gardalin.gui.ProgressScreen;
import org.gardalin.gui.mZipMidlet;
import org.junit.Test;

/**
 * Job 2: a folder with a subfolder archived by ArchiveManager as run() calls it, in each format,
 * read by an independent reader and by this program's own extraction.
 */
public class CreateArchiveTest
{
    private static String create(String dir, String name, int type) throws Exception
    {
        // Creation uses the static psw and extraction the static password. Both are emptied, so
        // neither step uses a password.
        mZipMidlet.psw = "";
        new ArchiveManager().createArchive(Emulator.url(dir + "docs/"), "docs/", name, new ProgressScreen(),
                Emulator.url(dir + name), type);
        // this program's own extraction gives the same tree back
        mZipMidlet.password = "";
        String out = dir + "out/";
        Emulator.file(out).mkdirs();
        // The archive's name is passed along with its URL.
        new ArchiveManager().extractArchive(Emulator.url(dir + name), Emulator.url(out), new ProgressScreen(), name);
        Emulator.assertTree(out);
        return dir + name;
    }

    private static void assertTar(InputStream in) throws Exception
    {
        TarArchiveInputStream tar = new TarArchiveInputStream(in);
        Map<String, String> files = new HashMap<String, String>();
        for (TarArchiveEntry e = tar.getNextTarEntry(); e != null; e = tar.getNextTarEntry())
        {
            // IOUtils reads the current entry's data to its end before the next entry is
            // requested.
            files.put(e.getName(), new String(IOUtils.toByteArray(tar), "UTF-8"));
        }
        tar.close();
        // Exactly two entries means the tar holds the two files and no separate entries for the
        // folders.
        assertEquals(2, files.size());
        assertEquals(Emulator.A, files.get("docs/a.txt"));
        assertEquals(Emulator.B, files.get("docs/sub/b.txt"));
    }

    @Test
    public void zipIsReadByZip4j() throws Exception
    {
        String dir = Emulator.tree("create-zip");
        // Type 0 gives ZIP, 1 tar with gzip, 3 tar with bzip2 and 4 plain tar. Code 2 is not used
        // here.
        String zip = create(dir, "docs.zip", 0);
        new net.lingala.zip4j.ZipFile(Emulator.file(zip)).extractAll(Emulator.file(dir + "zip4j").getPath());
        Emulator.assertTree(dir + "zip4j/");
    }

    @Test
    public void tarGzipIsReadByCommonsCompress() throws Exception
    {
        String dir = Emulator.tree("create-tgz");
        File f = Emulator.file(create(dir, "docs.tgz", 1));
        assertTar(new GzipCompressorInputStream(new FileInputStream(f)));
    }

    @Test
    public void tarBzip2IsReadByCommonsCompress() throws Exception
    {
        String dir = Emulator.tree("create-tbz2");
        File f = Emulator.file(create(dir, "docs.tbz2", 3));
        assertTar(new BZip2CompressorInputStream(new FileInputStream(f)));
    }

    @Test
    public void tarIsReadByCommonsCompress() throws Exception
    {
        String dir = Emulator.tree("create-tar");
        assertTar(new FileInputStream(Emulator.file(create(dir, "docs.tar", 4))));
    }
}
