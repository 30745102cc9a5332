import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Fills the browser's entry list on a background thread and caches each folder's listing by path.
 */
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
    	if (useCache) {
    		// A cached listing is reused as-is, so changes on disk after the first visit are not
    		// picked up.
    		cached = (Vector)state.visited.get(state.currentPath);
    	}

    	if (cached != null) {
    		state.entries = cached;
    	}
    	else {
    		state.entries = new Vector();
    		boolean listFailed = false;
    		// An empty path stands for the top level, which lists the file system roots.
    		if (state.currentPath.equals("")) {
    			Enumeration rootsEnum = FileSystemRegistry.listRoots();
    			while(rootsEnum.hasMoreElements()) {
    				String name = (String)rootsEnum.nextElement();
    				state.entries.addElement(new FileEntry(Instango.secureIcon, name));
    			}
    		}
    		else {
    			// ".." comes first in every non-root folder; this index shift matters for
    			// listIndex.
    			state.entries.addElement(new FileEntry(Instango.secureIcon, ".."));

    			FileConnection fc = null;
    			try {
    				fc = (FileConnection)Connector.open(state.currentPath, Connector.READ);
    				Connection connection = fc;
    				Enumeration contents = fc.list("*", true);
    				while (contents.hasMoreElements()) {
    					String name = (String)contents.nextElement();
    					// FileConnection marks directories with a trailing '/'.
    					if (name.endsWith("/")) {
    						FileEntry folder = new FileEntry(Instango.secureIcon, name);
    						folder.kind = Fonts.directoryType;
    						state.entries.addElement(folder);
    					}
    					else {
    						FileEntry file = new FileEntry(Instango.lockIcon, name);
    						file.kind = Fonts.fileType;
    						state.entries.addElement(file);
    					}
    				}
    				connection.close();
    			}
    			catch (IOException e) {
    				listFailed = true;
    				System.out.println(e.getMessage());
    			}
    			finally {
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

    		if (!listFailed) {
    			state.visited.put(state.currentPath, state.entries);
    		}
    	}

    	state.model.setItems(state.entries);
    	state.menu.setSelectedIndex(listIndex);
    	state.menu.updateParent();
    }
}
