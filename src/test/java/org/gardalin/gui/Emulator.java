package org.gardalin.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Test support: the MIDlet started once in MicroEmulator's headless host, with the JSR-75 roots
 * c/ and e/ in a temporary folder.
 */
public final class Emulator
{
    public static File root;
    private static boolean started;

    /** The running MIDlet, started (again, after Exit) when there is none. */
    public static synchronized mZipMidlet midlet() throws Exception
    {
        // The file roots are made once per JVM. user.home is set before the emulator starts, so
        // its filesystem is this temporary folder.
        if (root == null)
        {
            File home = Files.createTempDirectory("mzip").toFile();
            root = new File(home, ".microemulator/filesystem");
            new File(root, "c").mkdirs();
            new File(root, "e").mkdirs();
            System.setProperty("user.home", home.getPath());
        }
        // The MIDlet is started again after Exit, when the emulator's current MIDlet is no longer
        // the one kept in me.
        if (!started || org.microemu.MIDletBridge.getCurrentMIDlet() != mZipMidlet.me)
        {
            if (started)
            {
                // The old instance is dropped, so current() does not show its screens while the
                // new one starts.
                mZipMidlet.me = null;
            }
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                    "org.gardalin.gui.mZipMidlet"});
            // Waits up to 10 s for the first browser screen.
            for (int i = 0; i < 200 && !(current() instanceof DirectoryBrowser); i++)
            {
                Thread.sleep(50);
            }
        }
        return (mZipMidlet) mZipMidlet.me;
    }

    public static Displayable current()
    {
        return !started || mZipMidlet.me == null ? null : Display.getDisplay(mZipMidlet.me).getCurrent();
    }

    /** Waits until the display shows a screen of that type; setCurrent takes effect later. */
    public static Displayable shown(Class type) throws Exception
    {
        // Polls for up to 5 s.
        for (int i = 0; i < 200 && !type.isInstance(current()); i++)
        {
            Thread.sleep(25);
        }
        if (!type.isInstance(current()))
        {
            throw new AssertionError("shown: " + current() + ", expected " + type.getName());
        }
        return current();
    }

    /** Waits until the display shows a screen with that title. */
    public static Displayable titled(String title) throws Exception
    {
        for (int i = 0; i < 200 && (current() == null || !title.equals(current().getTitle())); i++)
        {
            Thread.sleep(25);
        }
        org.junit.Assert.assertEquals(title, current().getTitle());
        return current();
    }

    /** A fresh folder under root c/, as the browser and the file URLs name it. */
    public static String folder(String name) throws Exception
    {
        midlet();
        File dir = new File(root, "c/" + name);
        deleteTree(dir);
        dir.mkdirs();
        // The path is relative to root and ends in a slash, so file names can be appended to it.
        return "c/" + name + "/";
    }

    public static File file(String path)
    {
        return new File(root, path);
    }

    public static File write(String path, byte[] data) throws IOException
    {
        File f = file(path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    public static byte[] read(String path) throws IOException
    {
        return Files.readAllBytes(file(path).toPath());
    }

    public static void deleteTree(File f)
    {
        // listFiles gives null for a plain or missing file. A failed delete is ignored.
        File[] children = f.listFiles();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                deleteTree(children[i]);
            }
        }
        f.delete();
    }

    /** Opens the folders of path in the browser, from the roots, as fire on each would. */
    public static DirectoryBrowser browse(String path) throws Exception
    {
        DirectoryBrowser b = browser();
        // Climbs to the roots first, so path is always read from the top.
        while (!b.getCurrentPath().equals("/"))
        {
            choose(b, "..");
        }
        int start = 0;
        for (int slash = path.indexOf('/'); slash >= 0; slash = path.indexOf('/', start))
        {
            choose(b, path.substring(start, slash + 1));
            start = slash + 1;
        }
        return b;
    }

    /** The browser, shown again as "Назад" in the menu would. */
    static DirectoryBrowser browser() throws Exception
    {
        Displayable d = current();
        if (!(d instanceof DirectoryBrowser))
        {
            Display.getDisplay(midlet()).setCurrent(browserRef);
        }
        return browserRef = (DirectoryBrowser) shown(DirectoryBrowser.class);
    }

    private static DirectoryBrowser browserRef;

    /** Moves the selection to the named item with the down and up keys. */
    public static void select(BrowserCanvas b, String name)
    {
        int up = b.getKeyCode(Canvas.UP), down = b.getKeyCode(Canvas.DOWN);
        // Moves up to the first row, then down to the name. This finds only the first row with
        // that name and gives up after 1000 presses.
        for (int i = 0; i < 1000 && b.getSelectedIndex() > 0; i++)
        {
            b.keyPressed(up);
        }
        for (int i = 0; i < 1000 && !b.getItem(b.getSelectedIndex()).equals(name); i++)
        {
            b.keyPressed(down);
        }
        if (!b.getItem(b.getSelectedIndex()).equals(name))
        {
            throw new AssertionError(name + " is not listed");
        }
    }

    /** Selects the named item and presses fire on it. */
    public static void choose(BrowserCanvas b, String name) throws Exception
    {
        select(b, name);
        b.keyPressed(b.getKeyCode(Canvas.FIRE));
    }

    /** Opens the menu on the selected item with a non-arrow key and picks entry index. */
    public static void menu(BrowserCanvas b, int index) throws Exception
    {
        // KEY_NUM0 is used because it is not an arrow key, so it opens the menu rather than moving
        // the selection.
        b.keyPressed(Canvas.KEY_NUM0);
        List menu = (List) shown(List.class);
        menu.setSelectedIndex(index, true);
        midlet().commandAction(List.SELECT_COMMAND, menu);
    }

    /**
     * The Cyrillic text makes file contents and sizes depend on UTF-8 encoding.
     */
    public static final String A = repeat("Первый файл\n", 50);
    public static final String B = repeat("second file\n", 40);

    public static String repeat(String s, int n)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++)
        {
            sb.append(s);
        }
        return sb.toString();
    }

    /** Writes docs/a.txt and docs/sub/b.txt into a fresh folder and returns the folder. */
    public static String tree(String name) throws Exception
    {
        String dir = folder(name);
        write(dir + "docs/a.txt", A.getBytes("UTF-8"));
        write(dir + "docs/sub/b.txt", B.getBytes("UTF-8"));
        return dir;
    }

    /** Checks that the folder holds the tree's two files. */
    public static void assertTree(String dir) throws Exception
    {
        org.junit.Assert.assertEquals(A, new String(read(dir + "docs/a.txt"), "UTF-8"));
        org.junit.Assert.assertEquals(B, new String(read(dir + "docs/sub/b.txt"), "UTF-8"));
    }

    public static String url(String path)
    {
        return "file://localhost/" + path;
    }

    /** The command that a private static field of the MIDlet holds. */
    public static javax.microedition.lcdui.Command command(String field) throws Exception
    {
        // A null owner reads a static field.
        return (javax.microedition.lcdui.Command) field(mZipMidlet.class, null, field);
    }

    public static Object field(Class type, Object owner, String name) throws Exception
    {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits for the progress screen to end in "Завершено" or an error status. */
    public static String waitFor(ProgressScreen screen) throws Exception
    {
        // Polls for up to 30 s.
        for (int i = 0; i < 600; i++)
        {
            String s = screen.status;
            if (s != null && (s.equals("Завершено") || s.startsWith("Ошибка")))
            {
                return s;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no end: " + screen.status);
    }
}
