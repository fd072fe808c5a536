/*
 * Full-screen canvas that draws a list of text items between a gradient header and a footer, and
 * turns key and pointer input into commands for one menu listener. The header holds the title, a
 * box with the current path and an optional logo; the footer shows a menu label. Header and footer
 * heights are worked out once, on the first paint, from the font and logo, and the list is resized
 * to the space between them on every paint. Keys and taps either go to the list or become
 * menuCommand or List.SELECT_COMMAND sent to the listener given to setMenuListener.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class BrowserCanvas extends Canvas implements CommandListener
{
    /**
     * Start colour of the header and footer gradients; each fades to black (color2 is 0).
     */
    private int backgroundColor = 0x999999;

    private int scrollTop = 0;

    /**
     * Built with this canvas as its command listener, so commandAction below receives the list's
     * selectCommand.
     */
    private ItemList list;
    
    public static final Command menuCommand = new Command("Меню", Command.SCREEN, 0);
    
    private CommandListener menuListener;
    
    /**
     * A value of -1 means not yet computed; paint sets both the first time it runs, because the
     * sizes need the Graphics font.
     */
    private int headerHeight = -1, footerHeight = -1;
    
    private String title = "MicroZIP";
    
    private String path = "";
    
    private Image logo;

    public BrowserCanvas()
    {
        this.list = new ItemList("", this);
        this.list.setWidth(this.getWidth());
        // Placeholder height only; paint replaces it with the space between header and footer.
        this.list.setHeight(200);
        this.setFullScreenMode(true);
        try
        {
            logo = Image.createImage("/icons/logo.png");
        }
        catch (Exception e)
        {
        }
    }

    public void paint(Graphics g)
    {
        if(this.headerHeight < 0){
            // Two text lines plus 20 px of padding, e.g. a 16 px font gives 52 px.
            this.headerHeight = (2 * g.getFont().getHeight()) + 20;
            // The header is at least as tall as the logo, when the logo has loaded.
            if(this.logo != null && this.headerHeight < this.logo.getHeight()){
                this.headerHeight = this.logo.getHeight();
            }
        }
        if(this.footerHeight < 0){
            // A 16 px font gives a 20 px footer.
            this.footerHeight = 4 + g.getFont().getHeight();
        }
        g.setColor(0xffffff);
        g.fillRect(0,0, this.getWidth(), this.getHeight()-50);
        //paint items list
        //shift graphics
        g.translate(0, this.headerHeight);
        // Recomputed on every paint, e.g. a 320 px screen with a 52 px header and a 20 px footer
        // leaves 248 px for the list.
        this.list.setHeight(this.getHeight()-this.headerHeight-this.footerHeight);
        // The list is painted at its own origin after the shift and before the header, so the
        // header covers anything the list draws above its top.
        this.list.paint(g, 0, 0);
        // Undoing the shift lets the header and footer use screen coordinates.
        g.translate(0, -this.headerHeight);
        
        //paint top
        GradientUtil.drawGradient(g, this.backgroundColor, 0, 0, 0, this.getWidth(), 10+g.getFont().getHeight(), 0);
        g.setColor(0xffffff);
        g.drawString(this.title, 5, 3, Graphics.LEFT | Graphics.TOP);
        // Fills the band under the title bar, where the path box sits, with a white-to-grey
        // gradient.
        GradientUtil.drawGradient(g, 0xffffff, 0x888888, 0, 10+g.getFont().getHeight(), this.getWidth(), 11+g.getFont().getHeight(), 0);
        g.setColor(0x777777);
        g.drawRect(5, 12+g.getFont().getHeight(), this.getWidth()-10, 3+g.getFont().getHeight());
        
        //Construct path string. 
        //Characters beyond the display width are cut off
        StringBuffer str = new StringBuffer();
        int w = 0;
        for(int i = 0; i < this.path.length(); i++){
            char ch = this.path.charAt(i);
            // A character is appended while the running width is still below the limit, so the
            // last one kept can reach up to one character past it. On a 240 px screen the limit is
            // 220 px.
            if(w < this.getWidth() - 20){
                w += g.getFont().charWidth(ch);
                str.append(ch);
            }else{
                break;
            }
        }
        g.setColor(0xffffff);
        g.fillRect(6, 13+g.getFont().getHeight(), this.getWidth()-12, g.getFont().getHeight()+2);
        g.setColor(0x000000);
        g.drawString(str.toString(), 8, 15+g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
        if(this.logo != null){
            // The logo is right-aligned 5 px from the edge and vertically centred on the title
            // bar, which is 10 px plus one font height tall.
            g.drawImage(logo, this.getWidth() - this.logo.getWidth()- 5, ((10+g.getFont().getHeight())/2) - (this.logo.getHeight() / 2), Graphics.LEFT | Graphics.TOP);
        }
        
        //paint footer
        GradientUtil.drawGradient(g, this.backgroundColor, 0, 0, this.getHeight()-this.footerHeight, this.getWidth(), 4+g.getFont().getHeight(), 0);
        g.setColor(0xffffff);
        g.drawString("Меню", 5, this.getHeight()-this.footerHeight+2, Graphics.LEFT | Graphics.TOP);
    }

    public final void addItem(String text, Image image)
    {
        this.list.addItem(text);
    }

    public final void clearItems()
    {
        this.list.clear();
    }

    protected void keyPressed(int code)
    {
        System.out.println("Key pressed");
        int action = this.getGameAction(code);
        // Any game action other than the four directions and fire opens the menu, but only when a
        // listener is set; without one the key falls through to the list.
        if(action != Canvas.UP && action != Canvas.DOWN && action != Canvas.FIRE && 
                action != Canvas.LEFT && action != Canvas.RIGHT && menuListener != null){
            menuListener.commandAction(menuCommand, this);
            return;
        }
        // Fire is reported as List.SELECT_COMMAND, so the listener treats it like a list
        // selection; with no listener it does nothing.
        if(action == Canvas.FIRE){
            if(this.menuListener != null){
                this.menuListener.commandAction(List.SELECT_COMMAND, this);
            }
        }else{
            // Direction keys move within the list, and the repaint shows the change.
            this.list.keyPressed(code);
            this.repaint();
        }

    }

    protected void pointerPressed(int x, int y)
    {
        System.out.println(y);
        // A tap inside the footer strip opens the menu, whether or not a listener is set, and
        // never reaches the list.
        if(y > this.getHeight() - this.footerHeight){
            if(this.menuListener != null){
                this.menuListener.commandAction(menuCommand, this);
            }
            return;
        }
        // Converts to list coordinates; taps at or above the header's bottom edge give absy <= 0
        // and are dropped.
        int absy =  y - this.headerHeight;
        if(absy > 0){
            this.list.pointerPressed(x, absy);
        }
    }

    protected void pointerDragged(int x, int y)
    {
        // The y offset is applied the same way as for presses, but here a negative value is still
        // passed to the list.
        this.list.pointerDragged(x, y-this.headerHeight);
    }

    public void setTitle(String s)
    {
        
    }

    public final int getSelectedIndex()
    {
        return this.list.getSelectedIndex();
    }
    
    public final String getItem(int i){
        System.out.println("Index "+i);
        // Reads the list's items directly and casts the element to String, so it relies on addItem
        // having stored strings.
        return (String)this.list.items.elementAt(i);
    }

    public final void setPath(String path)
    {
        // The new path appears only on the next repaint.
        this.path = path;    
    }

    public final void setMenuListener(CommandListener listener)
    {
        this.menuListener = listener;    
    }

    public void commandAction(Command c, Displayable d)
    {
        // The list's own select command is forwarded as List.SELECT_COMMAND, matching the fire
        // key, so one handler serves both. Every other command only repaints.
        if(c == this.list.selectCommand){
            if(this.menuListener != null){
                this.menuListener.commandAction(List.SELECT_COMMAND, this);
                return;
            }
        }else{
            this.repaint();
        }
    }
}
