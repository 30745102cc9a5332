/*
 * Supplies the item count, each item's height, and painting of one item with its selection state.
 */
import javax.microedition.lcdui.Graphics;

public interface ListModel {
    int getItemCount();
    int getItemHeight(int index);
    void paintItem(Graphics g, int index, int x, int y, int width, int height, boolean selected);
}
