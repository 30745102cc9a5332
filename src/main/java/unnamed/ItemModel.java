/*
 * Supplies a list's row count, each row's height, and the painting of one row.
 */
package unnamed;

public interface ItemModel {
    public int getItemCount();
    public int getItemHeight(int index);
    public void paintItem(Graphics2 g, int index, int x, int y, int viewTop, int viewHeight, boolean isSelected);
}
