/*
 * Checks the file browser and its menu through the running MIDlet. Tests move the selection with
 * key presses and pick menu entries by index through Emulator.menu. They answer the TextBox or
 * Form that follows by firing the MIDlet's private command objects, then check both the screen
 * shown and the files under the emulated roots. The helpers items and text read what a
 * BrowserCanvas lists and what a Form's labelled StringItem says. The DirectoryBrowser is kept by
 * Emulator between tests, so each test first brings it back and moves it to its own folder.
 */
package org.gardalin.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * Jobs 1, 7, 8 and 9: the browser, its menu and the file commands, driven through the MIDlet's
 * commandAction as its screens call it.
 */
public class BrowserJobsTest
{
    /**
     * Reads the canvas's entries by index until getItem throws past the end, with 1000 as a cap. A
     * negative selected index yields an empty Vector without asking for any item.
     */
    private static Vector items(BrowserCanvas b)
    {
        Vector v = new Vector();
        for (int i = 0; b.getSelectedIndex() >= 0 && i < 1000; i++)
        {
            try
            {
                v.addElement(b.getItem(i));
            } catch (ArrayIndexOutOfBoundsException end)
            {
                break;
            }
        }
        return v;
    }

    private static String text(Form f, String label)
    {
        // Returns the text of the first item with exactly that label, or null if no item has it. A
        // matching item that is not a StringItem throws ClassCastException.
        for (int i = 0; i < f.size(); i++)
        {
            Item it = f.get(i);
            if (label.equals(it.getLabel()))
            {
                return ((StringItem) it).getText();
            }
        }
        return null;
    }

    @Test
    public void browseRootsFoldersAndFiles() throws Exception
    {
        String dir = Emulator.tree("browse");
        Emulator.write(dir + "top.txt", "x".getBytes());
        // An empty path leaves the browser at "/", where the roots are listed as c/ and e/.
        DirectoryBrowser b = Emulator.browse("");
        assertTrue(items(b).contains("c/"));
        assertTrue(items(b).contains("e/"));
        // the list paints its whole area: no earlier screen stays in the band above the footer
        Image screen = Image.createImage(b.getWidth(), b.getHeight());
        Graphics g = screen.getGraphics();
        // A new Graphics draws in black, so this fill turns every pixel black. The pixel at x 1,
        // 48 rows above the bottom, can only come out white if the list's own paint covered it.
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
        b.paint(g);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 1, b.getHeight() - 48, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
        // a logo that failed to load leaves the header as tall as its text
        BrowserCanvas noLogo = new BrowserCanvas();
        // The private logo field is set to null by reflection on a fresh canvas, and paint must
        // then run without throwing.
        java.lang.reflect.Field logo = BrowserCanvas.class.getDeclaredField("logo");
        logo.setAccessible(true);
        logo.set(noLogo, null);
        noLogo.paint(g);

        // The same instance b now shows dir, with ".." first and folders ending in a slash.
        Emulator.browse(dir);
        Vector v = items(b);
        assertEquals("..", v.elementAt(0));
        assertTrue(v.contains("docs/"));
        assertTrue(v.contains("top.txt"));

        // Fire on a folder enters it, and fire on ".." goes back to the parent.
        Emulator.choose(b, "docs/");
        assertEquals(dir + "docs/", b.getCurrentPath());
        Emulator.choose(b, "..");
        assertEquals(dir, b.getCurrentPath());
    }

    @Test
    public void menuOpensOnAFileAKeyOrAFooterTap() throws Exception
    {
        String dir = Emulator.tree("menu");
        DirectoryBrowser b = Emulator.browse(dir + "docs/");
        // Fire on a file opens the menu titled "Меню", where fire on a folder would enter it.
        Emulator.choose(b, "a.txt");
        Emulator.titled("Меню");

        b = Emulator.browser();
        // The pound key opens the same menu from the browser.
        b.keyPressed(Canvas.KEY_POUND);
        Emulator.titled("Меню");

        b = Emulator.browser();
        // A repaint is forced and served first, so that the tap on the bottom row lands in a
        // painted footer.
        b.repaint();
        b.serviceRepaints();
        b.pointerPressed(5, b.getHeight() - 1);
        Emulator.titled("Меню");
        // Entry 2 closes the menu and shows the browser again.
        Emulator.menu(b, 2);
        Emulator.shown(DirectoryBrowser.class);
    }

    @Test
    public void propertiesOfAFileAndAFolder() throws Exception
    {
        String dir = Emulator.tree("props");
        DirectoryBrowser b = Emulator.browse(dir + "docs/");
        Emulator.select(b, "a.txt");
        // Entry 4 shows the item's properties in a Form. Its "Тип " label keeps a trailing space,
        // and text must match it exactly.
        Emulator.menu(b, 4);
        Form f = (Form) Emulator.shown(Form.class);
        assertEquals("Файл", text(f, "Тип "));
        // The location is the parent folder without its final slash. The URL is the one
        // Emulator.url builds.
        assertEquals(dir + "docs", text(f, "Расположение"));
        // A is 50 lines of 22 UTF-8 bytes each, 1100 bytes in all. By whole-unit division the size
        // reads "0 Мб / 1 Кб / 1100 Байт".
        int size = Emulator.A.getBytes("UTF-8").length;
        assertEquals("0 Мб / " + size / 1024 + " Кб / " + size + " Байт", text(f, "Размер"));
        assertEquals(Emulator.url(dir + "docs/a.txt"), text(f, "URL"));

        Emulator.browser();
        Emulator.select(b, "sub/");
        Emulator.menu(b, 4);
        f = (Form) Emulator.shown(Form.class);
        assertEquals("Папка", text(f, "Тип "));
        // For a folder, the last item is a StringItem reading "Запуск". Its open command is fired
        // with that item as the source, and after 200 ms the same form must still be current.
        Item launch = f.get(f.size() - 1);
        assertEquals("Запуск", ((StringItem) launch).getText());
        Emulator.midlet().commandAction(Emulator.command("openCommand"), launch);
        Thread.sleep(200);
        assertSame(f, Emulator.current());
    }

    @Test
    public void renameDeleteAndNewFolder() throws Exception
    {
        String dir = Emulator.tree("files");
        mZipMidlet m = Emulator.midlet();
        DirectoryBrowser b = Emulator.browse(dir + "docs/");
        Emulator.select(b, "a.txt");
        // Entry 7 renames. The TextBox starts with the selected name, and renameCommand moves the
        // file's content to the new name.
        Emulator.menu(b, 7);
        TextBox box = (TextBox) Emulator.shown(TextBox.class);
        assertEquals("a.txt", box.getString());
        box.setString("renamed.txt");
        m.commandAction(Emulator.command("renameCommand"), box);
        Emulator.shown(DirectoryBrowser.class);
        assertFalse(Emulator.file(dir + "docs/a.txt").exists());
        assertEquals(Emulator.A, new String(Emulator.read(dir + "docs/renamed.txt"), "UTF-8"));
        assertTrue(items(b).contains("renamed.txt"));

        Emulator.select(b, "renamed.txt");
        // Entry 8 deletes the selected file at once, with no confirmation screen, and the list
        // drops it.
        Emulator.menu(b, 8);
        Emulator.shown(DirectoryBrowser.class);
        assertFalse(Emulator.file(dir + "docs/renamed.txt").exists());
        assertFalse(items(b).contains("renamed.txt"));

        // Entry 9 makes a folder in the current folder from a TextBox preset to "Новая папка". The
        // list then shows the new folder with a trailing slash.
        Emulator.menu(b, 9);
        box = (TextBox) Emulator.shown(TextBox.class);
        assertEquals("Новая папка", box.getString());
        box.setString("made");
        m.commandAction(Emulator.command("createCommand"), box);
        Emulator.shown(DirectoryBrowser.class);
        assertTrue(Emulator.file(dir + "docs/made").isDirectory());
        assertTrue(items(b).contains("made/"));

        // a folder that is not empty cannot be deleted: its message is shown
        Emulator.select(b, "sub/");
        Emulator.menu(b, 8);
        Emulator.shown(javax.microedition.lcdui.Alert.class);
        assertTrue(Emulator.file(dir + "docs/sub/b.txt").exists());
    }

    @Test
    public void aboutLibrariesBackAndExit() throws Exception
    {
        mZipMidlet m = Emulator.midlet();
        DirectoryBrowser b = Emulator.browser();
        // Entry 5 shows the SplashCanvas, and key 5 leaves it for the browser.
        Emulator.menu(b, 5);
        SplashCanvas about = (SplashCanvas) Emulator.shown(SplashCanvas.class);
        about.keyPressed(Canvas.KEY_NUM5);
        Emulator.shown(DirectoryBrowser.class);

        // Entry 10 lists four libraries, and backCommand returns to the browser.
        Emulator.menu(b, 10);
        Displayable libraries = Emulator.titled("Библиотеки");
        assertEquals(4, ((List) libraries).size());
        m.commandAction(Emulator.command("backCommand"), libraries);
        Emulator.shown(DirectoryBrowser.class);

        // Entry 3 exits. The bridge's current MIDlet is polled up to 100 times at 20 ms until it
        // is no longer m.
        Emulator.menu(b, 3);
        for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() == m; i++)
        {
            Thread.sleep(20);
        }
        assertNotSame(m, org.microemu.MIDletBridge.getCurrentMIDlet());
        // later tests get the MIDlet started again
        assertNotSame(m, Emulator.midlet());
    }
}
