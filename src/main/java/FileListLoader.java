/*
 * Lists one folder of a file browser on a background thread: the file system roots when the path
 * is empty, otherwise a ".." entry followed by the folder's entries, with names ending in "/"
 * marked as folders. A finished list is stored in the browser's visited map by path unless listing
 * failed, and is reused when the loader is built with caching on. The result replaces the
 * browser's entries and model and restores the given selection, but only if the browser still
 * shows the same path.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileListLoader extends Thread {

	private boolean useCache = false;
	private int listIndex = 0;
	private FileBrowser state;

	public FileListLoader(FileBrowser browser, int index, boolean useVisitedCache) {
		state = browser;
		useCache = useVisitedCache;
		listIndex = index;
	}

    public final void run() {
    	Vector cached = null;
    	// The list is built apart and swapped in at the end, for the folder that was asked for.
    	Vector entries;
    	// The path is read once so the check at the end can tell whether the user moved on while
    	// listing ran.
    	String path = state.currentPath;
    	if (useCache) {
    		cached = (Vector)state.visited.get(path);
    	}

    	if (cached != null) {
    		entries = cached;
    	}
    	else {
    		entries = new Vector();
    		boolean listFailed = false;
    		if (path.equals("")) {
    			Enumeration rootsEnum = FileSystemRegistry.listRoots();
    			while(rootsEnum.hasMoreElements()) {
    				String name = (String)rootsEnum.nextElement();
    				entries.addElement(new FileEntry(Instango.secureIcon, name));
    			}
    		}
    		else {
    			entries.addElement(new FileEntry(Instango.secureIcon, ".."));

    			FileConnection fc = null;
    			try {
    				fc = (FileConnection)Connector.open(path, Connector.READ);
    				Connection connection = fc;
    				// The second argument asks the file API to include hidden entries.
    				Enumeration contents = fc.list("*", true);
    				while (contents.hasMoreElements()) {
    					String name = (String)contents.nextElement();
    					if (name.endsWith("/")) {
    						FileEntry folder = new FileEntry(Instango.secureIcon, name);
    						folder.kind = Fonts.directoryType;
    						entries.addElement(folder);
    					}
    					else {
    						FileEntry file = new FileEntry(Instango.lockIcon, name);
    						file.kind = Fonts.fileType;
    						entries.addElement(file);
    					}
    				}
    				connection.close();
    			}
    			catch (IOException e) {
    				listFailed = true;
    				System.out.println(e.getMessage());
    			}
    			finally {
    				// Closes the connection if an exception left it open.
    				if (fc != null && fc.isOpen()) {
    					try {
    						fc.close();
    					}
    					catch (IOException e) {
    						System.out.println(e.getMessage());
    					}
    				}
    			}
    		}

    		// A failed listing is not cached, so the next visit tries again.
    		if (!listFailed) {
    			state.visited.put(path, entries);
    		}
    	}

    	// Keys are handled under the same lock, so they never see a list without its selection;
    	// a load that the user has since left is dropped.
    	synchronized (state) {
    		if (!path.equals(state.currentPath))
    			return;
    		state.entries = entries;
    		state.model.setItems(entries);
    		state.menu.setSelectedIndex(listIndex);
    	}
    	// The parent is updated outside the lock.
    	state.menu.updateParent();
    }
}
