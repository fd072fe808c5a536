/*
 * Full-screen splash screen that draws a centred image on white with a line of text below it. Any
 * key press or tap sends the command given to the constructor to the listener given to the
 * constructor, which lets the caller move on from the splash.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * SplashCanvas class displays mZIP logo splash screen.
 * 
 *
 */
public final class SplashCanvas extends Canvas
{
    private Image   logo;

    private CommandListener listener;
    
    private Command command;
    

    /**
     * Class constructor
     */
    public SplashCanvas(CommandListener listener, Command command)
    {
        this.listener = listener;
        this.command = command;
        try
        {
            logo = Image.createImage("/icons/mz.png");
        }
        catch (Exception e)
        {
            // If the image fails to load, logo is set to null.
            logo = null;
        }
        
        this.setFullScreenMode(true);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g)
    {
        //paint a background
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        //draw mZIP logo in a middle
        int x = (getWidth() / 2) - logo.getWidth()/2;
        int y = (getHeight() / 2) - logo.getHeight()/2;
        g.drawImage(logo, x, y, Graphics.LEFT | Graphics.TOP);
        String s = null;
        g.setColor(0x000000);
        s = "Перевод: [N.O.V]";
        
        //draw translator credit string
        g.drawString(s, (getWidth() / 2)-(g.getFont().stringWidth(s) / 2), (getHeight() / 2)+(logo.getHeight() / 2)+ 20 + 2 * g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    public final void keyPressed(int keyCode)
    {
        // any key fires the command
        if(listener != null){
            // The key code is ignored, so every key sends the same command.
            listener.commandAction(command, this);
        }
        
    }
    
    /*
     * (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
     */
    protected final void pointerPressed(int x, int y) {
        if(listener != null){
            // A tap anywhere sends the same command as a key press.
            listener.commandAction(command, this);
        }
    }


}
