/*
 * Draws a two-colour linear gradient one line at a time, as rows from top to bottom when direction
 * is 0 and otherwise as columns from left to right, mixing each 8-bit channel by weight.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Graphics;

public final class GradientUtil
{
    static int defaultValue = 0;
    
    static public void drawGradient(Graphics g, int color1, int color2, int startx, int starty, int width, int height, int direction)
    {
        int diff = direction == 0 ? height : width;
        
        for(int i = 0; i < diff; i++){
            // The weight of color1 falls from diff to 0 across the lines. With diff 3, rr is 3, 1
            // and 0, so the first line is pure color1 and the last is pure color2.
            int rr = diff * (diff - 1 - i) / (diff - 1);
            int r = (((color1 >> 16) & 0xff) * rr + ((color2 >> 16) & 0xff) * (diff - rr) )/ (diff);
            int gg = (((color1 >> 8) & 0xff) * rr + ((color2 >> 8) & 0xff) * (diff - rr) )/ (diff);
            int b = ((color1 & 0xff) * rr + (color2 & 0xff) * (diff - rr) )/ (diff);
            
            int rgb = (r<<16) | (gg<<8) | (b);
            g.setColor(rgb);
            
            if(direction == 0){
                g.drawLine(startx, starty+i, startx+width-1, starty+i);
            }else{
                g.drawLine(startx+i, starty, startx+i, starty+height-1);
            }
        }
    }
}
