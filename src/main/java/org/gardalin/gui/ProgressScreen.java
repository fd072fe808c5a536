/*
 * Shows an archive job's progress on a full canvas and turns any key press or tap into okCommand
 * for the listener. The job pushes its values through update, or through setStatus for the status
 * text alone, and each call stores them and asks for a repaint. paint lays out a title bar, the
 * status, a percent bar, the totals and an optional ratio line, with a footer that shows the
 * command label.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the progress of an archive job: a percent bar and the texts the job gives. Any key or tap
 * hands okCommand to the listener.
 */
public final class ProgressScreen extends Canvas implements ProgressListener
{
    public static final Command okCommand = new Command("Ок", Command.OK, 0);

    private CommandListener listener;

    int percent;
    String status;
    private String total;
    private String done;
    private String current;
    private String archiveId;
    private String ratio;

    public final void setListener(CommandListener listener)
    {
        this.listener = listener;
    }

    public final void reset()
    {
        // Blank status and id and " --- " placeholders for the counts; the null ratio hides the
        // ratio line until a job gives one.
        update(0, "", " --- ", " --- ", " --- ", "", null);
    }

    public final void setStatus(String status)
    {
        this.status = status;
        repaint();
    }

    public final void update(int percent, String status, String total, String done, String current, String archiveId, String ratio)
    {
        this.percent = percent;
        this.status = status;
        this.total = total;
        this.done = done;
        this.current = current;
        this.archiveId = archiveId;
        this.ratio = ratio;
        repaint();
    }

    protected final void paint(Graphics g)
    {
        int w = getWidth();
        // Each row is the font height plus 4 pixels, and every position below steps in multiples
        // of h.
        int h = g.getFont().getHeight() + 4;
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, getHeight());
        GradientUtil.drawGradient(g, 0x999999, 0, 0, 0, w, h, 0);
        g.setColor(0xffffff);
        g.drawString("mZip: " + archiveId, 5, 2, Graphics.LEFT | Graphics.TOP);

        g.setColor(0x000000);
        int y = 2 * h;
        g.drawString(status, 5, y, Graphics.LEFT | Graphics.TOP);
        y += h;
        // the bar fills in proportion to the percent, framed by the full width
        g.drawRect(5, y, w - 11, h);
        // Only the fill width is clamped to 0..100, not the printed percent; on a 240-pixel screen
        // at 50 percent the fill is (240-12)*50/100 = 114 pixels.
        GradientUtil.drawGradient(g, 0x4466cc, 0x99bbff, 6, y + 1, (w - 12) * Math.min(100, Math.max(0, percent)) / 100, h - 1, 0);
        g.setColor(0x000000);
        g.drawString(percent + " %", w / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
        y += 2 * h;
        g.drawString("Всего: " + total, 5, y, Graphics.LEFT | Graphics.TOP);
        y += h;
        g.drawString("Готово: " + done, 5, y, Graphics.LEFT | Graphics.TOP);
        y += h;
        g.drawString(current, 5, y, Graphics.LEFT | Graphics.TOP);
        if (ratio != null)
        {
            y += h;
            g.drawString(ratio, 5, y, Graphics.LEFT | Graphics.TOP);
        }

        GradientUtil.drawGradient(g, 0x999999, 0, 0, getHeight() - h, w, h, 0);
        g.setColor(0xffffff);
        g.drawString(okCommand.getLabel(), 5, getHeight() - h + 2, Graphics.LEFT | Graphics.TOP);
    }

    protected final void keyPressed(int keyCode)
    {
        // Until setListener is called, key presses are ignored.
        if (listener != null)
        {
            listener.commandAction(okCommand, this);
        }
    }

    protected final void pointerPressed(int x, int y)
    {
        // Taps reuse the key path; the key code is not looked at.
        keyPressed(0);
    }
}
