import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Grid model over a vector of ImageTag cells of one fixed size; each image is drawn centred in
 * its cell.
 */
public final class GridModel {
  private int cellWidth;
  private int cellHeight;
  private Vector items = new Vector();

  public GridModel(int cellWidth, int cellHeight) {
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
  }

  public final void setItems(Vector items) {
    this.items = items;
  }

  public final int getCount() {
    return items.size();
  }

  public final int getCellWidth() {
    return cellWidth;
  }

  public final int getCellHeight() {
    return cellHeight;
  }

  public final void paintCell(Graphics g, int index, int x, int y, int w, int h, boolean selected) {
    ImageTag cell = (ImageTag) items.elementAt(index);
    if (cell.image != null)
      g.drawImage(cell.image, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
    // the selection is a frame over the image, which fills its cell
    if (selected) {
      g.setColor(Fonts.focusColor);
      g.drawRect(x, y, w - 1, h - 1);
      g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }
  }
}
