/*
 * Lists directories of the device file system in a browser canvas, starting from a virtual root
 * "/" that shows the file system roots. changeDirectory edits the current path string, then
 * refresh reopens that path through the file connection API and rebuilds the item list. Plain
 * files are listed only while showFiles is set. The getters turn the selected item into a name or
 * a full path. They give null when nothing is selected or when ".." is selected.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

import org.gardalin.gui.BrowserCanvas;

public class FileBrowser extends BrowserCanvas
{
    /**
     * Built up by changeDirectory through string joins. The joins work because directory items end
     * in "/", which refresh uses to recognise them.
     */
    private String currentPath = "/";
    /**
     * While false, refresh adds only entries ending in "/", so plain files stay hidden.
     */
    protected boolean showFiles = false;
    /**
     * Static, and reloaded by every constructor call. If a load fails, the field keeps its
     * previous value, which may be null.
     */
    private static Image dirIcon;
    private static Image fileIcon;

    public final String getSelectedPath()
    {
        int selectedIndex = getSelectedIndex();
        if(selectedIndex < 0)
        {
            return null;
        }

        String item = getItem(selectedIndex);
        // ".." is a navigation item rather than a real entry, so it yields no path.
        if(item.equals(".."))
        {
            return null;
        }

        // The current path already ends in "/", so plain concatenation works. For example,
        // "root1/docs/" and "a.txt" give "root1/docs/a.txt".
        return currentPath + item;
    }

    public final String getSelectedName()
    {
        int selectedIndex = getSelectedIndex();
        if(selectedIndex < 0)
        {
            return null;
        }

        String item = getItem(selectedIndex);
        if(item.equals(".."))
        {
            return null;
        }

        return item;
    }

    public final String getCurrentPath()
    {
        return currentPath;
    }

    public FileBrowser()
    {
        try
        {
            fileIcon = Image.createImage("/icons/file.png");
            dirIcon = Image.createImage("/icons/dir.png");
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        refresh();
    }

    public final void changeDirectory(String next)
    {
        // At the virtual root, ".." is ignored and any other name becomes the whole path. For
        // example, choosing "root1/" gives "root1/".
        if(currentPath.equals("/"))
        {
            if(next.equals(".."))
            {
                return;
            }
			
            currentPath = next;
        } else if(next.equals(".."))
        {
            // The search starts at length-2 to step over the trailing "/". For "root1/docs/" it
            // finds the slash after "root1", giving "root1/". For "root1/" no slash is found, so
            // the path falls back to "/".
            int lastDirPos = currentPath.lastIndexOf('/', currentPath.length() - 2);
            if(lastDirPos != -1)
            {
                currentPath = currentPath.substring(0, lastDirPos + 1);
            } else
            {
                currentPath = "/";
            }
        } else
        {
            currentPath = currentPath + next;
        }

        refresh();
    }

    /**
     * Rebuilds the item list for currentPath and repaints either way. If an I/O failure comes
     * after the list was cleared, the list is left empty or partly filled.
     */
    public final void refresh()
    {
        // Обновление пути к каталогу
        setPath(currentPath);

        FileConnection fileConnection = null;
        System.out.println("ShowCurrDirNow");
        try
        {
            Enumeration files;

            if("/".equals(currentPath))
            {
                files = FileSystemRegistry.listRoots();
                // Очистка списка
                clearItems();
            } else
            {
                // Получение объекта FileConnection текущего каталога
                fileConnection = (FileConnection)Connector.open("file://localhost/" + currentPath);
                // Получение списка содержимого каталога
                files = fileConnection.list("*", true);
                // Очистка списка
                clearItems();
                // Добавление элемента перехода на уровень выше
                addItem("..", dirIcon);
            }

            // Добавление файлов в список
            while(files.hasMoreElements())
            {
                String fileName = (String)files.nextElement();
                // A trailing "/" marks a directory, which is added whatever showFiles says.
                if(fileName.charAt(fileName.length() - 1) == '/')
                {
                    addItem(fileName, dirIcon);
                } else if (showFiles)
                {
                    addItem(fileName, fileIcon);
                }
            }

            // Closed here on success. The catch block closes it on an I/O failure and ignores a
            // second error from close.
            if(fileConnection != null)
            {
                fileConnection.close();
            }
        } catch(IOException e)
        {
            e.printStackTrace();
            try
            {
                if(fileConnection != null)
                {
                    fileConnection.close();
                }
            } catch(IOException closeFailed)
            {
            }
        }
        repaint();
    }
}
