/*
 * Drives the archive jobs end to end through the running MIDlet. Each test opens the browser at a
 * folder the Emulator support has filled, picks a menu entry and fills the form that follows. It
 * then fires the command that the form or the MIDlet handles, waits on the ProgressScreen's
 * status, and checks the files on disk. The helper open walks a folder list the way a user would.
 * The helper zip makes an archive directly with the same call that Start runs, setting the static
 * mZipMidlet.psw first.
 */
package org.gardalin.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.FolderChooser;

/**
 * Jobs 2 to 6 from the browser's menu: the forms, the progress screen and the entry list, as a user
 * goes through them.
 */
public class ArchiveJobsTest
{
    /** Opens the folders of path in a folder list, from the roots, as choosing them would. */
    private static void open(FolderChooser chooser, javax.microedition.lcdui.CommandListener l, String path)
    {
        // start marks the first character of the next folder name. For "c/job-add/dest/" the loop
        // takes "c/", then "job-add/", then "dest/", each kept with its slash because the list
        // shows folders that way.
        int start = 0;
        for (int slash = path.indexOf('/'); slash >= 0; slash = path.indexOf('/', start))
        {
            String name = path.substring(start, slash + 1);
            // Every entry equal to the name gets selected. If none matches, the selection stays
            // where it was and SELECT still fires on it.
            for (int i = 0; i < chooser.size(); i++)
            {
                if (chooser.getString(i).equals(name))
                {
                    chooser.setSelectedIndex(i, true);
                }
            }
            // SELECT_COMMAND goes to the listener given, which is the form or the MIDlet. The same
            // chooser is read on the next pass, so by then it must list the opened folder's
            // contents.
            l.commandAction(List.SELECT_COMMAND, chooser);
            start = slash + 1;
        }
    }

    /** The tree's docs folder archived as ZIP by this program, as Start runs it. */
    private static void zip(String dir, String name, String password) throws Exception
    {
        // The static psw is set before createArchive runs, so the archive gets this password; an
        // empty string is used for no password. Type 0 is the ZIP kind, the code CreateArchiveTest
        // uses for .zip names.
        mZipMidlet.psw = password;
        // The source is the docs folder's URL with "docs/" as its name, and the archive is written
        // beside that folder at dir + name.
        new unnamed.ArchiveManager().createArchive(Emulator.url(dir + "docs/"), "docs/", name, new ProgressScreen(),
                Emulator.url(dir + name), 0);
    }

    @Test
    public void addAFileToAnArchiveInAFolderPickedWithBrowse() throws Exception
    {
        // Emulator.tree gives c/job-add/ holding docs/a.txt and docs/sub/b.txt. An empty dest
        // folder is added so that the chooser has a folder to open.
        String dir = Emulator.tree("job-add");
        Emulator.file(dir + "dest").mkdirs();
        DirectoryBrowser b = Emulator.browse(dir + "docs/");
        Emulator.select(b, "a.txt");
        // Menu entry 0 on a selected file opens the new-archive form. The form is preset with the
        // file's name under a .zip extension and with the current folder as its location.
        Emulator.menu(b, 0);
        NewArchiveForm form = (NewArchiveForm) Emulator.shown(NewArchiveForm.class);
        assertEquals("a.zip", form.fileNameField.getString());
        assertEquals(dir + "docs/", form.locationField.getString());

        // "Обзор..." and the folder list's "Select"
        form.commandAction((Command) Emulator.field(NewArchiveForm.class, form, "browseCommand"),
                (javax.microedition.lcdui.Item) Emulator.field(NewArchiveForm.class, form, "browseItem"));
        // Firing the form's private browse command on its private browse item, both read by
        // reflection, brings up a FolderChooser.
        FolderChooser chooser = (FolderChooser) Emulator.shown(FolderChooser.class);
        open(chooser, form, dir + "dest/");
        // After the walk, index 0 is picked and Select is fired. The location then becomes the
        // folder the chooser has open, dir + dest/.
        chooser.setSelectedIndex(0, true);
        form.commandAction((Command) Emulator.field(NewArchiveForm.class, form, "selectCommand"), chooser);
        assertEquals(dir + "dest/", form.locationField.getString());

        // Waiting for the form to show again makes sure the form is current when the Start command
        // reaches the MIDlet.
        Emulator.shown(NewArchiveForm.class);
        Emulator.midlet().commandAction(Emulator.command("startCommand"), form);
        // waitFor polls the status until it reads "Завершено" or starts with "Ошибка", for up to
        // 600 × 50 ms, which is 30 seconds.
        assertEquals("Завершено", Emulator.waitFor((ProgressScreen) Emulator.shown(ProgressScreen.class)));
        // The JDK's ZipFile reads the result. The single file is stored under its bare name a.txt,
        // with no folder path in front of it.
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(Emulator.file(dir + "dest/a.zip"));
        assertEquals(Emulator.A, new String(org.apache.commons.compress.utils.IOUtils.toByteArray(
                zip.getInputStream(zip.getEntry("a.txt"))), "UTF-8"));
        zip.close();
    }

    /** Extracts through the menu's form into the archive's folder with the password given. */
    private static String extract(String dir, String archive, String password) throws Exception
    {
        // The browser opens at dir itself so that the archive is listed there. Menu entry 1 on the
        // archive brings up the extract form.
        DirectoryBrowser b = Emulator.browse(dir);
        Emulator.select(b, archive);
        Emulator.menu(b, 1);
        ExtractForm form = (ExtractForm) Emulator.shown(ExtractForm.class);
        // The form's default target is the browser's folder written with a leading slash, whereas
        // browser paths begin at the root name.
        assertEquals("/" + dir, form.saveToField.getString());
        // The password is typed into the form's own field, and okCommand starts the job with it.
        form.passwordField.setString(password);
        Emulator.midlet().commandAction(Emulator.command("okCommand"), form);
        ProgressScreen progress = (ProgressScreen) Emulator.shown(ProgressScreen.class);
        // keyPressed(0) on a finished progress screen returns to the browser, so a second extract
        // call can begin from there.
        String status = Emulator.waitFor(progress);
        progress.keyPressed(0);
        Emulator.shown(DirectoryBrowser.class);
        return status;
    }

    @Test
    public void extractWithTheFormAndAWrongPassword() throws Exception
    {
        // The tree is archived with the password "secret". Then docs is removed, so that only a
        // successful extraction can bring its files back.
        String dir = Emulator.tree("job-extract");
        zip(dir, "docs.zip", "secret");
        Emulator.deleteTree(Emulator.file(dir + "docs"));
        // A wrong password ends in an "Ошибка: " status and writes no file. The right password
        // then restores both files under docs/, the folder name the entries keep.
        assertTrue(extract(dir, "docs.zip", "wrong").startsWith("Ошибка: "));
        assertFalse(Emulator.file(dir + "docs/a.txt").exists());
        assertEquals("Завершено", extract(dir, "docs.zip", "secret"));
        Emulator.assertTree(dir);
    }

    @Test
    public void viewAZipAndExtractTheTickedEntries() throws Exception
    {
        // c.txt makes the docs folder hold three files. ours.zip is this program's archive and
        // docs.zip is the same folder archived by zip4j.
        String dir = Emulator.tree("job-view");
        Emulator.write(dir + "docs/c.txt", "third".getBytes());
        zip(dir, "ours.zip", "");
        new net.lingala.zip4j.ZipFile(Emulator.file(dir + "docs.zip")).addFolder(Emulator.file(dir + "docs"));
        Emulator.file(dir + "chosen").mkdirs();
        // no.zip is plain text under a ZIP name.
        Emulator.write(dir + "no.zip", "not a zip at all".getBytes());

        DirectoryBrowser b = Emulator.browse(dir);
        Emulator.select(b, "no.zip");
        Emulator.menu(b, 6);
        // Menu entry 6 views an archive's entries. Text that is no ZIP gives an Alert instead of a
        // list.
        assertEquals("Неверный Zip", ((Alert) Emulator.shown(Alert.class)).getString());

        b = Emulator.browser();
        Emulator.select(b, "ours.zip");
        Emulator.menu(b, 6);
        // Each list is titled with its archive's name and has three lines, as many as the folder
        // has files.
        assertEquals(3, ((List) Emulator.titled("ours.zip")).size());

        b = Emulator.browser();
        Emulator.select(b, "docs.zip");
        Emulator.menu(b, 6);
        List list = (List) Emulator.titled("docs.zip");
        assertEquals(3, list.size());
        for (int i = 0; i < list.size(); i++)
        {
            // Every line is ticked except docs/sub/b.txt, so only two files get extracted.
            list.setSelectedIndex(i, !list.getString(i).equals("docs/sub/b.txt"));
        }
        mZipMidlet m = Emulator.midlet();
        // The extract command on the list asks for a target folder through a FolderChooser, and
        // that chooser is handled by the MIDlet itself.
        m.commandAction(Emulator.command("extractCommand"), list);
        FolderChooser chooser = (FolderChooser) Emulator.shown(FolderChooser.class);
        open(chooser, m, dir + "chosen/");
        chooser.setSelectedIndex(0, true);
        m.commandAction(Emulator.command("selectCommand"), chooser);
        ProgressScreen progress = (ProgressScreen) Emulator.shown(ProgressScreen.class);
        assertEquals("Завершено", Emulator.waitFor(progress));
        // The ticked files land directly in chosen/ by file name, without docs/, and the unticked
        // b.txt does not appear.
        assertEquals(100, progress.percent);
        assertEquals(Emulator.A, new String(Emulator.read(dir + "chosen/a.txt"), "UTF-8"));
        assertEquals("third", new String(Emulator.read(dir + "chosen/c.txt")));
        assertFalse(Emulator.file(dir + "chosen/b.txt").exists());
    }

    @Test
    public void theProgressKeyCancelsARunningJob() throws Exception
    {
        // Emulator.folder gives an empty folder. 48 << 20 is 50,331,648 bytes of data from a fixed
        // seed, so every run archives the same bytes.
        String dir = Emulator.folder("job-cancel");
        byte[] big = new byte[48 << 20];
        new Random(1).nextBytes(big);
        Emulator.write(dir + "big.bin", big);
        DirectoryBrowser b = Emulator.browse(dir);
        Emulator.select(b, "big.bin");
        Emulator.menu(b, 0);
        NewArchiveForm form = (NewArchiveForm) Emulator.shown(NewArchiveForm.class);
        Emulator.midlet().commandAction(Emulator.command("startCommand"), form);
        ProgressScreen progress = (ProgressScreen) Emulator.shown(ProgressScreen.class);
        // Up to 400 sleeps of 5 ms, about 2 seconds, pass while the job has not yet reported
        // progress. This makes the key arrive while the job runs.
        for (int i = 0; i < 400 && progress.percent == 0; i++)
        {
            Thread.sleep(5);
        }
        // The key that dismisses a finished screen here stops a running job and shows the browser
        // at once. waitFor then still needs the job to reach a final status.
        progress.keyPressed(0);
        Emulator.shown(DirectoryBrowser.class);
        Emulator.waitFor(progress);
        // random bytes do not compress: the job stopped long before it had written them all
        assertTrue(Emulator.file(dir + "big.zip").length() < big.length / 2);
        // The source file is left whole by the cancelled job.
        assertArrayEquals(big, Emulator.read(dir + "big.bin"));
    }
}
