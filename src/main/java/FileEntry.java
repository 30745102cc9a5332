import javax.microedition.lcdui.Image;

/**
 * One row of a ListModel2 list: icon and name, with the data the screen keeps for it.
 */
public final class FileEntry {
  public Image icon;
  public String name;
  public Object data;
  public int kind = Fonts.fileType;
  public Font font = null;

  public FileEntry(Image icon, String name) {
    this.icon = icon;
    this.name = name;
  }

  public FileEntry(Image icon, String name, Object data) {
    this(icon, name);
    this.data = data;
  }
}
