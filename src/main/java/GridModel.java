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
    if (selected) {
      g.setColor(Fonts.focusColor);
      g.fillRect(x, y, w, h);
    }
    ImageTag cell = (ImageTag) items.elementAt(index);
    if (cell.image != null)
      g.drawImage(cell.image, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
  }
}
