/*
 * Supplies row count, row height and row painting to a list widget from a vector of FileEntry
 * objects. Each row's height and text use the entry's own font, or Fonts.normal when it has none,
 * so rows may differ in height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * List model over a vector of FileEntry rows: icon and name, in the entry's font.
 */
public final class ListModel2 implements ListModel {
  private Vector items = new Vector();

  public final void setItems(Vector items) {
    this.items = items;
  }

  public final int getItemCount() {
    return items.size();
  }

  public final int getItemHeight(int index) {
    // 16 pixels leave room for the icon and 4 more pad the row; a 12-pixel font gives max(16, 12)
    // + 4 = 20.
    return Math.max(16, fontOf((FileEntry) items.elementAt(index)).getHeight()) + 4;
  }

  public final void paintItem(Graphics g, int index, int x, int y, int width, int height, boolean selected) {
    FileEntry entry = (FileEntry) items.elementAt(index);
    if (selected) {
      // The selection background is a 32-pixel-wide gradient, built again on each paint and tiled
      // across the row.
      DrawUtils.tileImage(g, DrawUtils.createGradientImage(32, height, Fonts.selectionGradientTop, Fonts.selectionGradientBottom), x, y, width, height);
      g.setColor(Fonts.selectedTextColor);
    } else
      g.setColor(Fonts.textColor);
    if (entry.icon != null)
      g.drawImage(entry.icon, x + 2, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
    Font font = fontOf(entry);
    // The name starts at x + 22, right of the icon drawn at x + 2, and is centred vertically in
    // the row.
    font.drawString(g, entry.name, x + 22, y + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
  }

  private static Font fontOf(FileEntry entry) {
    return entry.font != null ? entry.font : Fonts.normal;
  }
}
