/*
 * Checks the password path of ZIP archives in both directions. createWithPassword archives a fresh
 * tree with mZipMidlet.psw set, and ExtractArchiveTest.extract reads archives back into out/ with
 * mZipMidlet.password set. Archives made here are also opened by zip4j with the same password, and
 * zip4j's AES archives are extracted here.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.gardalin.gui.Emulator;
import org.gardalin.gui.ProgressScreen;
import org.gardalin.gui.mZipMidlet;
import org.junit.Test;

/**
 * Jobs 3 and 4: ZIP entries with WinZip AES-256, written with the new archive's password and
 * extracted with the extract form's.
 */
public class AesZipTest
{
    /**
     * Type 0 writes a ZIP of the tree's docs folder beside it as docs.zip, with entries named
     * under docs/.
     */
    private static String createWithPassword(String name, String password) throws Exception
    {
        String dir = Emulator.tree(name);
        mZipMidlet.psw = password;
        new ArchiveManager().createArchive(Emulator.url(dir + "docs/"), "docs/", "docs.zip", new ProgressScreen(),
                Emulator.url(dir + "docs.zip"), 0);
        return dir;
    }

    @Test
    public void roundTripAndReadByZip4j() throws Exception
    {
        String dir = createWithPassword("aes-ours", "пароль 1");
        // The password holds Cyrillic letters and a space, and both this program and zip4j must
        // accept it for the same archive.
        Emulator.assertTree(ExtractArchiveTest.extract(dir, "docs.zip", "пароль 1"));
        net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(Emulator.file(dir + "docs.zip"),
                "пароль 1".toCharArray());
        zip.extractAll(Emulator.file(dir + "zip4j").getPath());
        Emulator.assertTree(dir + "zip4j/");
    }

    @Test
    public void zip4jAesExtractsWithItsPassword() throws Exception
    {
        String dir = Emulator.tree("aes-zip4j");
        ExtractArchiveTest.zip4j(dir, "deflated.zip", CompressionMethod.DEFLATE, EncryptionMethod.AES);
        ExtractArchiveTest.zip4j(dir, "stored.zip", CompressionMethod.STORE, EncryptionMethod.AES);
        Emulator.assertTree(ExtractArchiveTest.extract(dir, "deflated.zip", "secret"));
        // Both archives extract into the same out/ folder, so the folder is cleared between them.
        Emulator.deleteTree(Emulator.file(dir + "out"));
        Emulator.assertTree(ExtractArchiveTest.extract(dir, "stored.zip", "secret"));
    }

    /** Each local header gets Info-ZIP's "UT" time field before the AES field. */
    @Test
    public void aesFieldAfterAnotherExtraField() throws Exception
    {
        String dir = createWithPassword("aes-extra", "secret");
        byte[] zip = Emulator.read(dir + "docs.zip");
        byte[] time = {0x55, 0x54, 5, 0, 1, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // from is the start of the bytes not yet copied. Each match copies up to the end of the
        // header's file name, then writes the time field, then moves from past the name.
        int from = 0;
        for (int p = 0; p + 30 < zip.length; p++)
        {
            // n is the little-endian name length at header offset 26, and the extra field starts
            // at p + 30 + n. For docs/a.txt, n is 10 and the field starts at p + 40, whose next
            // byte, the high byte of the field's header ID, must be 0x99.
            int n = (zip[p + 26] & 0xff) | (zip[p + 27] & 0xff) << 8;
            if (zip[p] == 'P' && zip[p + 1] == 'K' && zip[p + 2] == 3 && zip[p + 3] == 4 && zip[p + 31 + n] == (byte) 0x99)
            {
                // Offset 28 holds the low byte of the extra field length, which grows by the 9
                // bytes inserted.
                zip[p + 28] += time.length;
                out.write(zip, from, p + 30 + n - from);
                out.write(time);
                from = p + 30 + n;
            }
        }
        // The tail after the last match, including the central directory, is copied unchanged, so
        // only local headers differ.
        out.write(zip, from, zip.length - from);
        Emulator.write(dir + "docs.zip", out.toByteArray());
        Emulator.assertTree(ExtractArchiveTest.extract(dir, "docs.zip", "secret"));
    }

    @Test
    public void wrongPasswordWritesNoFile() throws Exception
    {
        String dir = createWithPassword("aes-wrong", "right");
        try
        {
            // The wrong password must raise an IOException before any file is written.
            ExtractArchiveTest.extract(dir, "docs.zip", "wrong");
            fail("extracted with a wrong password");
        } catch (IOException expected)
        {
        }
        assertFalse(Emulator.file(dir + "out/docs/a.txt").exists());
        assertFalse(Emulator.file(dir + "out/docs/sub/b.txt").exists());
    }
}
