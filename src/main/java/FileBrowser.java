/*
 * Lets the user walk the file system and pick a file, which is passed to the listener as a full
 * path and a name. currentPath is the empty string at the root and otherwise a file URL ending in
 * a slash. Entries whose name ends in "/" are directories and ".." goes up. Each navigation
 * rebuilds currentPath and starts a FileListLoader. The selected row is remembered per directory
 * so that going back up can restore it.
 */
import com.zalvira.gui.util.StringLocalizer;
import java.util.Hashtable;
import java.util.Vector;

public final class FileBrowser extends BaseScreen implements ActionHandler {
  protected ListView menu = new ListView();
  protected ListModel2 model = new ListModel2();
  protected Vector entries = new Vector();

  protected String currentPath = "";
  protected Hashtable visited = new Hashtable();
  private Hashtable scrollPositions = new Hashtable();
  private MenuList commands = new MenuList();
  private ChatEventListener listener = null;

  public FileBrowser() {
    super(StringLocalizer.translate("Select File"));

    this.setScrollable(false);
    this.setLeftLabel(StringLocalizer.translate("Menu"));
    this.setRightLabel(StringLocalizer.translate("Cancel"));

    commands.addElement(new MenuItem("file.open",
      StringLocalizer.translate("Open selected file")));

    this.model.setItems(entries);
    this.menu.setModel(model);

    this.menu.setActionHandler(this);
    this.menu.removeFocusFrame(false);

    this.addComponent(menu);
  }
  public final void setListener(ChatEventListener aListener) {
    this.listener = aListener;
  }

  public final void onShown() {
    this.menu.setBounds(0, 0, getScreenWidth(), getContentHeight());
    this.menu.removeBorder(false);

    visited.clear();
    loadDirectory(0, false);
    super.onShown();
  }

  /**
   * Keys are compared as mapped codes. 7 or 6 with a selected row opens that entry, 5 goes up and
   * restores the remembered row, 2 returns to the roster screen and 1 opens the command popup.
   * Every key except 2 and 1 also reaches the base class after this handling.
   */
  public final synchronized void dispatchKeyPressed(int key) {
    if (handleKey(key)) {
      return;
    }
    int scrollPosition = 0;
    if ((KeyCodes.mapKey(key) == 7  ||
         KeyCodes.mapKey(key) == 6)  &&
         menu.getSelectedIndex() != -1) {
      FileEntry le = (FileEntry)entries.elementAt(menu.getSelectedIndex());
      if(le.name.equals("..") ) {
        goUp();
        loadDirectory(0, true);
      } else if(le.name.endsWith("/")) {
        if(KeyCodes.mapKey(key) == 6)
        {
          scrollPositions.get(this.currentPath);
        }
        // The selected row is saved under the parent path, so pressing key 5 from the child
        // restores it. The child itself opens at row 0.
        scrollPositions.put(this.currentPath, new Integer(menu.getSelectedIndex()));
        System.out.println(menu.getSelectedIndex()+" in directory "+this.currentPath);
        
        String partialName = le.name;
        if(currentPath.equals("")) {
          currentPath = "file:///" + partialName;
        } else {
          currentPath += partialName;
        }
        loadDirectory(scrollPosition, true);
      }
    } else if(KeyCodes.mapKey(key) == 5) {
      goUp();
      Integer position = (Integer)scrollPositions.get(this.currentPath);
      if (position != null) {
        scrollPosition = position.intValue();
      }
      loadDirectory(scrollPosition, true);
    }
    if (KeyCodes.mapKey(key) == 2) {
      MenuScreen.showScreen(Instango.rosterScreen);
    } else if(KeyCodes.mapKey(key) == 1) {
      showBottomPopup(commands);
    } else {
      super.dispatchKeyPressed(key);
    }
  }

  public final void onAction() {
  }

  public final synchronized void onMenuItemSelected(String command) {
    System.out.println("Selected menu item "+command);
    if(command.equals("file.open")) {
      System.out.println("File selected");
      int index = menu.getSelectedIndex();
      if(index != -1) {
        FileEntry entry =
          (FileEntry)entries.elementAt(index);

        if(entry != null) {
          if(listener != null) {
            System.out.println("File selected: "+entry.name);
            System.out.println("File path: "+currentPath+entry.name);
            listener.onFileSelected(currentPath+entry.name, entry.name);
          }
        }
      }
    }
  }


  public final void onCommand(String command, String payload) {
    if(command.equals("loadavatars")) {
      payload.equals("OK");
    }
  }

  
  private void goUp() {
    if (currentPath.length() > 2) {
      int lastSlash = currentPath.lastIndexOf('/', currentPath.length()-2);

      if ( lastSlash != -1 ) {
        currentPath = currentPath.substring(0, lastSlash+1);
      }      

      if (currentPath.equals("file:///")) {
        currentPath = "";
      }
    }
  }

  /**
   * Each call starts a new FileListLoader thread for the current path.
   */
  private void loadDirectory(int scrollTo, boolean showProgress) {
      new FileListLoader(this, scrollTo, showProgress).start();
  }
}
