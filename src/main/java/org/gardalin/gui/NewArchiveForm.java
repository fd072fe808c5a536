/*
 * Form that sets up a new archive: a format popup, a file name, a read-only location filled from a
 * FolderChooser, and a password. Changing the format rewrites the file name's extension, and
 * setSelectedFile seeds the name and folder. Callers then read getFileName, getFolder, getPassword
 * and getSelectedMethod. This form listens to both its own items and the chooser's commands: back
 * returns without a change, select copies the chooser's path, and List.SELECT_COMMAND opens the
 * chosen entry.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.FolderChooser;

/**
 * 
 * NewArchiveForm class allows user to set parameters for new archive,
 * like format, location and filename.
 * 
 *
 */
public final class NewArchiveForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener
{
    private Command browseCommand = new Command("Обзор", Command.ITEM, 0);
    private Command selectCommand = new Command("Select", Command.ITEM, 0);
    private Command backCommand = new Command("Назад", Command.BACK, 0);
    /**
     * A SCREEN command attached to the file name field, handled by commandAction(Command, Item).
     */
    private Command deleteCommand = new Command("Del", Command.SCREEN, 1);
    private Command clearCommand = new Command("Очистить", Command.SCREEN, 1);
    /**
     * Has the same label as clearCommand but is a separate instance, so commandAction can tell
     * whether to clear the password or the file name.
     */
    private Command passwordClearCommand = new Command("Очистить", Command.SCREEN, 1);
    
    
    /**
     * Holds the full name with its extension; changing the format rewrites it through
     * getExtension.
     */
    TextField fileNameField = new TextField("Сохранить как", "", 1024, TextField.ANY);
    TextField locationField = new TextField("Расположение", "", 1024, TextField.UNEDITABLE);
    TextField passwordField = new TextField("Пароль", "", 1024, TextField.ANY);
    private StringItem browseItem = new StringItem("", "Обзор...", StringItem.BUTTON);
    
    
    private FolderChooser fileChooser;
    
    private ChoiceGroup compressionChoice;
    
    private ChoiceGroup formatChoice;
    

    

    
    /**
     * Empty until setSelectedFile or the chooser's select command sets it; getFolder returns it.
     */
    String selectedPath = "";
    
    /**
     * Used as the base name when the name field is empty at the moment the format changes.
     */
    String defaultName = "";

    /**
     * Holds the last value computed by getSelectedMethod.
     */
    private int compressionMethod = 0;

    /**
     * Class constructor
     */
    public NewArchiveForm()
    {
        super("Новый архив");
        //unused command instance
        new Command("Del", Command.SCREEN, 1);

        // The index order must match getExtension and getSelectedMethod: 0 ZIP, 1 TAR+GZIP, 2
        // TAR+BZIP2, 3 TAR.
        String[] list = {"ZIP", "TAR+GZIP", "TAR+BZIP2", "TAR"};
        this.formatChoice = new ChoiceGroup("Формат архива", Choice.POPUP, list, null);
        append(this.formatChoice);
        append(new Spacer(10, 10));
        this.setItemStateListener(this);
        this.formatChoice.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        //add filename field
        this.fileNameField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        // Asks the device to start text entry in lowercase Latin.
        this.fileNameField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        this.fileNameField.addCommand(this.deleteCommand);
        this.fileNameField.addCommand(this.clearCommand);
        this.fileNameField.setItemCommandListener(this);
        append(this.fileNameField);
        append(new Spacer(10, 10));
        //add location choice item
        append(this.locationField);
        this.locationField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        // Activating the button fires browseCommand, which opens the folder chooser.
        this.browseItem.setDefaultCommand(browseCommand);
        this.browseItem.setItemCommandListener(this);
        append(this.browseItem);
        append(new Spacer(10, 10));
        this.browseItem.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        
        //create file browser
        this.fileChooser = new FolderChooser("Сохранить в");
        //set comman listener ot the directory browser
        this.fileChooser.setCommandListener(this);
        // Chooser commands are routed to commandAction(Command, Displayable) on this form.
        this.fileChooser.addCommand(this.backCommand);
        this.fileChooser.addCommand(this.selectCommand);
        
        
        String[] list2 = {"Best", "good", "Normal", "Fast", "Fastest", "Store"};
        this.compressionChoice = new ChoiceGroup("Compression level", Choice.POPUP, list2, null);
        this.compressionChoice.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        this.append(new Spacer(10, 10));
        //add password field
        this.passwordField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        this.passwordField.addCommand(this.passwordClearCommand);
        this.passwordField.setItemCommandListener(this);
        append(this.passwordField);
        this.setItemStateListener(this);
        
        this.formatChoice.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Item)
     */
    public final void commandAction(Command command, Item item)
    {
        if(command == this.browseCommand){
            Display.getDisplay(mZipMidlet.me).setCurrent(this.fileChooser);
            return;
        }
        if(command == this.deleteCommand){
            int i = this.fileNameField.getCaretPosition();
            // Removes the character before the caret, but never the last one: "ab" with the caret
            // at 2 becomes "a".
            if(this.fileNameField.getString().length() > 1 && i > 0){
                this.fileNameField.delete(i-1, 1);
            }
            return;
        }
        if(command == this.clearCommand){
            this.fileNameField.setString("");
            return;
        }
        
        if(command == this.passwordClearCommand){
            this.passwordField.setString("");
            return;
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.ItemStateListener#itemStateChanged(javax.microedition.lcdui.Item)
     */
    public final void itemStateChanged(Item item)
    {
        // Only format changes are acted on; edits to the text fields pass through.
        if(item == this.formatChoice){
            int i = this.formatChoice.getSelectedIndex();
            String name = this.fileNameField.getString();
            if(name.length() < 1){
                // For example, an empty field with defaultName "photos.jpg" and TAR selected
                // becomes "photos.tar".
                name = this.defaultName;
            }
            // For example, "data.zip" becomes "data.tgz" when TAR+GZIP (index 1) is chosen.
            this.fileNameField.setString(this.getExtension(name, i));
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable d)
    {
        System.out.println(c.getLabel());
        if (c == this.backCommand)
        {
            Display.getDisplay(mZipMidlet.me).setCurrent(this);
        }
        else if (c == this.selectCommand)
        {
            // Field and stored folder are updated together, so getFolder matches what is shown.
            this.selectedPath = this.fileChooser.getSelectedPath();
            
            this.locationField.setString(this.selectedPath);
            Display.getDisplay(mZipMidlet.me).setCurrent(this);
            return;
        }
        else if (c == List.SELECT_COMMAND)
        {
            // Opens the chosen entry and keeps the chooser on screen, so the user can navigate
            // before selecting.
            this.fileChooser.openSelected();
        }
    }
    
    /**
     * Proposes the archive name, with the selected format's extension, and the folder.
     */
    public final void setSelectedFile(String name, String folder)
    {
        this.defaultName = name;
        this.selectedPath = folder;
        // The extension follows the format selected now, e.g. "report.txt" with ZIP selected
        // becomes "report.zip".
        this.fileNameField.setString(this.getExtension(name, this.formatChoice.getSelectedIndex()));
        this.locationField.setString(folder);
    }

    public final void setPassword(String password)
    {
        this.passwordField.setString(password);
    }

    public final String getFolder()
    {
        return this.selectedPath;
    }

    public final String getFileName()
    {
        return this.fileNameField.getString();
    }

    public final String getPassword()
    {
        return this.passwordField.getString();
    }

    /**
     * Returns selected compression method
     * @return int compression method
     */
    public final int getSelectedMethod(){
        System.out.println("Method Selected index: "+this.formatChoice.getSelectedIndex());
        // Maps the format index to a method code: ZIP and no selection (-1) give 0, TAR+GZIP gives
        // 1, TAR+BZIP2 gives 3, and TAR gives 4. No index yields 2.
        switch(this.formatChoice.getSelectedIndex()){
        case -1:
            this.compressionMethod = 0;
            break;
        case 1: //TAR+GZIP
            this.compressionMethod = 1;
            break;
        case 2: //TAR+BZIP2
            this.compressionMethod = 3;
            break;
        case 3: //TAR
            this.compressionMethod = 4;
            break;
        default:
            this.compressionMethod = 0;
        }
        return this.compressionMethod;
    }
    
    /**
     * Creates full filename from the current short filename and 
     * selected archive format
     * @param rawFile short filename without extension
     * @param method selected archive format index
     * @return String full filename with extension
     */
    private String getExtension(String rawFile, int method){
        int pos = -1;
        // Cuts at the last dot only, so "a.b.c" becomes "a.b" and then "a.b.zip"; a name without a
        // dot is kept whole.
        if((pos = rawFile.lastIndexOf('.')) != -1){
            if(rawFile.length() > 0){
                rawFile = rawFile.substring(0, pos);
            }
        }
        switch(method){
        case 0:
            rawFile += ".zip";
            break;
        case 1:
            rawFile += ".tgz";
            break;
        case 2:
            rawFile += ".tbz2";
            break;
        case 3:
            rawFile += ".tar";
            break;
        // An index outside 0-3 adds nothing, so "data.zip" with index -1 comes back as "data".
        default:
        }
        return rawFile;
        
    }

}
