/*
 * Form that collects a destination folder and a password for extraction. Its browse button
 * switches the display to a FolderChooser, and this form listens to both its own items and that
 * chooser. In the chooser, back returns to the form unchanged, ok copies the chooser's path into
 * selectedPath and the read-only field, and List.SELECT_COMMAND opens the chosen entry while
 * staying in the chooser. Callers can also preset the path and password, then read them back
 * afterwards.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.FolderChooser;

/**
 * 
 * ExtractForm class allows user to select some parameters
 * like location, password and other stuff to extract compressed
 * file.
 * 
 * 
 */
public final class ExtractForm extends Form implements CommandListener, ItemCommandListener
{
    private Command browseCommand = new Command("Обзор", Command.ITEM, 0);
    private Command deleteCommand = new Command("Del", Command.ITEM, 0);
    private Command clearCommand = new Command("Очистить", Command.SCREEN, 1);
    private Command backCommand = new Command("Назад", Command.BACK, 0);
    private Command okCommand = new Command("Ок", Command.ITEM, 0);
    private Item browseItem = new StringItem("", "Обзор...", StringItem.BUTTON);
    TextField passwordField = new TextField("Пароль", "", 1024, TextField.ANY);
    /**
     * Uneditable, so it changes only through the chooser's ok command or setSelectedPath.
     */
    TextField saveToField = new TextField("Сохранить в", "", 1024, TextField.UNEDITABLE);

    
    private FolderChooser pathChooser;

    /**
     * Stays null until set by setSelectedPath or the chooser; getSelectedPath returns it as is.
     */
    String selectedPath;

    /**
     * Class constructor
     */
    public ExtractForm()
    {
        super("Извлечь");

        //add Save file field
        append(this.saveToField);
        saveToField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        //add location choice item
        append(this.browseItem);
        append(new Spacer(10, 10));
        browseItem.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        // Activating the button fires browseCommand, which commandAction(Command, Item) handles.
        browseItem.setDefaultCommand(browseCommand);
        browseItem.setItemCommandListener(this);
        
        //add password field
        append(this.passwordField);
        passwordField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        
        
        //create file browser
        pathChooser = new FolderChooser("Сохранить в");
        //set comman listener ot the directory browser
        pathChooser.setCommandListener(this);
        // Back and ok from the chooser arrive at commandAction(Command, Displayable), since this
        // form is its listener.
        pathChooser.addCommand(backCommand);
        pathChooser.addCommand(okCommand);
    }

    public final void setSelectedPath(String path)
    {
        this.selectedPath = path;
        saveToField.setString(path);
    }

    public final String getSelectedPath()
    {
        return this.selectedPath;
    }

    public final void setPassword(String password)
    {
        passwordField.setString(password);
    }

    public final String getPassword()
    {
        return passwordField.getString();
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Item)
     */
    public final void commandAction(Command command, Item item)
    {
        if(command == browseCommand){
            // The form comes back only when the chooser sends back or ok.
            Display.getDisplay(mZipMidlet.me).setCurrent(pathChooser);
            return;
        }
        
        if(command == deleteCommand){
            int i = saveToField.getCaretPosition();
            // Removes the character before the caret, but never the last remaining one: "ab" with
            // the caret at 2 becomes "a", and "a" stays as it is.
            if(saveToField.getString().length() > 1 && i > 0){
                saveToField.delete(i-1, 1);
            }
            return;
        }
        
        if(command == clearCommand){
            saveToField.setString("");
            return;
        }
        return;
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable d)
    {
        System.out.println(c.getLabel());
        if (c == backCommand)
        {
            // The chooser's selection is dropped, so the earlier path is kept.
            Display.getDisplay(mZipMidlet.me).setCurrent(this);
        }
        else if (c == okCommand)
        {
            // Field and stored path are updated together, so getSelectedPath matches what is
            // shown.
            this.selectedPath = pathChooser.getSelectedPath();
            
            saveToField.setString(this.selectedPath);
            Display.getDisplay(mZipMidlet.me).setCurrent(this);
            return;
        }
        else if (c == List.SELECT_COMMAND)
        {
            // Opening the selected entry keeps the chooser on screen, so the user can go into
            // folders before pressing ok.
            pathChooser.openSelected();
        }
    }

}
