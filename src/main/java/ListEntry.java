/*
 * Holds the title, description and icon shown for one list row. The parent passed to the
 * constructor is not kept.
 */
import javax.microedition.lcdui.Image;

public final class ListEntry {
    String title = "";
    String description = "";
    Image icon = null;
    
    public ListEntry(MenuScreen parent,
                             String title, String description, Image icon) {        
        this.title = title;
        this.description = description;
        this.icon = icon;
    }
}
