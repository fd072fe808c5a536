package org.gardalin.gui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list of text rows drawn on a canvas: the selected row is highlighted and kept in view. The
 * listener is the canvas that draws it: it gets selectCommand when a tap chooses the selected row,
 * and moveCommand when a tap or a drag moves the selection.
 */
public final class ItemList
{
    /**
     * Public so the listener can compare the command it is handed against this one.
     */
    public final Command selectCommand = new Command("Выбор", Command.ITEM, 0);
    /**
     * The empty label is never drawn; the command only tells the listener the selection moved.
     */
    private final Command moveCommand = new Command("", Command.ITEM, 0);

    /**
     * paint casts every element to String, so only strings may go in; adding here directly does
     * not set a selection.
     */
    public Vector items = new Vector();

    private CommandListener listener;
    private int width;
    private int height;
    /**
     * -1 means nothing is selected, which holds only while the list is empty.
     */
    private int selected = -1;
    /**
     * Index of the first visible row.
     */
    private int top = 0;

    public ItemList(String title, CommandListener listener)
    {
        this.listener = listener;
    }

    public final void setWidth(int width)
    {
        this.width = width;
    }

    public final void setHeight(int height)
    {
        this.height = height;
        // A new height changes how many rows fit, so the view is scrolled again to keep the
        // selection visible.
        scrollToSelected();
    }

    private static int rowHeight()
    {
        // Four pixels of padding: the text is drawn 2 pixels below the row's top.
        return Font.getDefaultFont().getHeight() + 4;
    }

    private void scrollToSelected()
    {
        // At least one row, even when the height is less than a row. Example: height 50, row 18
        // gives 2 rows.
        int rows = Math.max(1, height / rowHeight());
        if (selected < top)
        {
            // The max keeps top at 0 when selected is -1.
            top = Math.max(0, selected);
        } else if (selected >= top + rows)
        {
            // Puts the selection on the last visible row. Example: 5 rows, selected 7 gives top 3.
            top = selected - rows + 1;
        }
    }

    private void select(int index)
    {
        if (items.size() > 0)
        {
            // Clamps, so moving up from the first row or down from the last keeps the selection
            // there.
            selected = Math.max(0, Math.min(items.size() - 1, index));
            scrollToSelected();
        }
    }

    /**
     * Paints the list's own white background over its whole area, then the rows.
     */
    public final void paint(Graphics g, int x, int y)
    {
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        int rh = rowHeight();
        // Stops at the first row that starts below the list's height; the last drawn row may be
        // cut off.
        for (int i = top; i < items.size() && (i - top) * rh < height; i++)
        {
            int ry = y + (i - top) * rh;
            if (i == selected)
            {
                GradientUtil.drawGradient(g, 0x99bbff, 0x4466cc, x, ry, width, rh, 0);
                g.setColor(0xffffff);
            } else
            {
                g.setColor(0x000000);
            }
            g.drawString((String) items.elementAt(i), x + 5, ry + 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void addItem(String text)
    {
        items.addElement(text);
        if (selected < 0)
        {
            // The first added item becomes selected; later additions keep the selection.
            selected = 0;
        }
    }

    public final void clear()
    {
        items.removeAllElements();
        selected = -1;
        top = 0;
    }

    /**
     * Up and down move the selection by one row.
     */
    public final void keyPressed(int keyCode)
    {
        // Game actions need a Canvas; with any other listener, keys do nothing.
        int action = listener instanceof Canvas ? ((Canvas) listener).getGameAction(keyCode) : 0;
        if (action == Canvas.UP)
        {
            select(selected - 1);
        } else if (action == Canvas.DOWN)
        {
            select(selected + 1);
        }
    }

    public final void pointerPressed(int x, int y)
    {
        int index = top + y / rowHeight();
        // Taps below the last row are ignored.
        if (index >= items.size())
        {
            return;
        }
        // The first tap on a row selects it; a second tap on it chooses it.
        if (index == selected)
        {
            listener.commandAction(selectCommand, null);
        } else
        {
            select(index);
            listener.commandAction(moveCommand, null);
        }
    }

    /**
     * The selection follows the pointer; past the top or the bottom the list scrolls.
     */
    public final void pointerDragged(int x, int y)
    {
        // Above the list the target is the row before top, and below it a row past the view, so
        // select scrolls by one row.
        int index = y < 0 ? top - 1 : top + y / rowHeight();
        if (index != selected)
        {
            select(index);
            listener.commandAction(moveCommand, null);
        }
    }

    /**
     * -1 when the list is empty.
     */
    public final int getSelectedIndex()
    {
        return selected;
    }
}
