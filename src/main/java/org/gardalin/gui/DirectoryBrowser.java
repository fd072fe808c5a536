package org.gardalin.gui;

import unnamed.FileBrowser;

/**
 * Class allow user to select file from file system
 * 
 *
 */
public final class DirectoryBrowser extends FileBrowser
{

    /**
     * Class constructor
     * @see unnamed.FileBrowser
     */
    public DirectoryBrowser()
    {
        super();
        // Files are listed beside folders so that they can be chosen.
        this.showFiles = true;
        
        this.setTitle("mZip");
    }

    
    /**
     * Opens the selected entry if it is a directory or the parent link
     * @see unnamed.FileBrowser  
     */
    public final void traverse()
    {
        System.out.println("In travarse");
        // A negative index means nothing is selected, and nothing happens.
        int index = this.getSelectedIndex();
        if(index >= 0){
            String s = super.getItem(index);
            System.out.println("@Selected item "+s);
            // Only entries ending in a slash or the parent link are opened; plain files are
            // ignored here.
            if(s.endsWith("/") || (s.equals("..")) ){
                System.out.println("@Travarsing directory "+s);
                super.changeDirectory(s);
                System.out.println("@Travarsing directory done");
            }
            
        }
    }
}
