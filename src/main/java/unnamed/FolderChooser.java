/*
 * Shows a list of directories for picking a target folder, using the FileConnection API.
 * currentPath is the shared state: "/" stands for the list of filesystem roots, otherwise it is a
 * path ending in '/'. openSelected changes currentPath from the chosen entry and calls
 * loadDirectory to rebuild the list, while getSelectedPath combines it with the current selection.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * List to browse and select the folder where the unzipped files
 * need to be placed.
 */
public final class FolderChooser
	extends List {
	private String currentPath = "/";
	private boolean selectable = false;
	
	private static Image dirIcon, fileIcon;

	public final String getSelectedPath() {
		int idx = getSelectedIndex ();
		if ( idx < 0 )
			return null;
		String selected = getString (idx);
		// Picking ".." selects the folder now shown rather than its parent.
		if ( selected.equals ("..") )
			return currentPath;
		else
			return currentPath + selected;
	}

	
	public FolderChooser() {
		this ( "Select folder to extract" );
	}


	public FolderChooser( String title ) {
		super ( title, List.IMPLICIT );
		try {
			fileIcon = Image.createImage ("/icons/file.png");
			dirIcon = Image.createImage ("/icons/dir.png");
		} catch (Exception e) { e.printStackTrace(); }
		loadDirectory ();
	}


	public final void openSelected () {
		int idx = getSelectedIndex ();
		if ( idx < 0 )
			return;

		String selected = super.getString ( idx );
		if ( currentPath.equals ("/") ) {
			if ( selected.equals ("..") )
				return; // nothing to do at root
			else
				currentPath = selected;
		}
		else if ( selected.equals ("..") ) {
			// Searching from length-2 skips the trailing slash: "root1/dir/" finds '/' at index 5
			// and becomes "root1/", while "root1/" finds none and goes back to the root list.
			int pos = currentPath.lastIndexOf ( '/', currentPath.length ()
			 -2 );
			if ( pos != - 1 )
				currentPath = currentPath.substring ( 0, pos + 1 );
			else
				currentPath = "/";
		}
		else
			currentPath = currentPath + selected;
		loadDirectory ();
	}


	private void loadDirectory () {
		System.out.println ( "ShowCurrDirNow" );
		Enumeration enumeration = null;
		FileConnection fc = null;
		try {
			// The list is cleared only once a listing is obtained, so an IOException while opening
			// leaves the earlier entries shown.
			if ( "/".equals ( currentPath ) ) {
				enumeration = FileSystemRegistry.listRoots ();
				deleteAll ();
			}
			else {
				fc = (FileConnection) Connector.open (
				 "file://localhost/" + currentPath );
				enumeration = fc.list ();
				deleteAll ();
				append ( "..", dirIcon );
			}

			// only directories are listed
			while ( enumeration.hasMoreElements () ) {
				String fileName = (String) enumeration.nextElement ();
				// Directory names from the listing end in '/', which is how plain files are
				// filtered out.
				if ( fileName.charAt ( fileName.length ()-1 ) == '/' )
					append ( fileName, dirIcon );
			}

			if ( fc != null )
				fc.close ();

		}
		catch ( IOException ioe ) {
			ioe.printStackTrace ();
			try {
				if ( fc != null )
					fc.close ();
			}
			catch ( IOException closeFailed ) { }
		}
	}

}
