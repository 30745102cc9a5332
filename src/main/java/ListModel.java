import javax.microedition.lcdui.Graphics;

public interface ListModel {
    int getCount();
    int getItemWidth(int index);
    void drawItem(Graphics g, int x, int y, int width, int height, int index, boolean selected);
}
