/*
 * Implements a check box item that holds a label, a checked flag and the label wrapped into lines.
 * onLayout wraps the label to the item's width, and paintCheckBox then draws the box image, the
 * optional shared check mark and the wrapped lines to its right. The select action toggles the
 * flag and notifies the owner on key press. On touch, a release toggles only at the exact point of
 * the press, and the owner is notified and the screen repainted only when an owner is set.
 */
package unnamed;

import java.util.Vector;

public final class CheckBox extends BaseItem {

    public String label;
    public boolean checked;
    /**
     * Empty until onLayout runs, so a check box painted before layout shows no label.
     */
    public Vector wrappedLabel;
    /**
     * Shared by every check box; while it is null no check mark is drawn, even when checked.
     */
    public static Image sharedIcon;

    public CheckBox() {

        label = "";
        checked = false;
        wrappedLabel = new Vector();
    }

    public CheckBox(String label) {

        this.label = "";
        checked = false;
        wrappedLabel = new Vector();
        this.label = label;
    }

    public final void setChecked(boolean state) {

        checked = state;
        invalidate();
    }

    public static int defaultWidth() {

        // Returns the larger of one text line step and the box image height, so it does not depend
        // on the label.
        return Math.max(Fonts.textFont.getCount(), Theme.imageOf("imgCheckBox").getHeight());
    }

    public final int preferredWidth() {

        // Example: a label wrapped to 3 lines with a 12-pixel step gives 36, and a 16-pixel box
        // image cannot raise that.
        return Math.max(wrappedLabel.size() * Fonts.textFont.getCount(), Theme.imageOf("imgCheckBox").getHeight());
    }

    public static void setSharedIcon(Image icon) {
        sharedIcon = icon;
    }

    public static Image getSharedIcon() {
        return sharedIcon;
    }

    public final int minWidth() {
        return 0;
    }

    public final int minHeight() {
        return 0;
    }

    public final void paintBackground(Painter painter) {
    }

    public final void paintForeground(Painter painter) {
    }

    public final void paintCheckBox(Painter painter) {

        Image checkImage;

        // The selected image is used only while the item is both focused and pressed.
        if (isFocused() && isPressed()) {

            checkImage = Theme.imageOf("imgCheckBoxSelected");

        } else {

            checkImage = Theme.imageOf("imgCheckBox");
        }

        painter.drawImage(checkImage, 0, itemHeight / 2, 6);

        // The check mark is centred on the box
        if (checked && sharedIcon != null) {

            painter.drawImageRegion(sharedIcon, 0, 0, sharedIcon.getWidth(), sharedIcon.getHeight(), 0, checkImage.getWidth() / 2, getHeight() / 2, 3);
        }

        Theme.applyColor(painter, "colorControlText");
        // The label starts 4 pixels right of the box, the same gap that rebuildLabel takes off the
        // wrap width.
        ListRenderer.drawLines(painter, Fonts.textFont, wrappedLabel, checkImage.getWidth() + 4, 0);
    }

    public final void onKeyPressed(int i) {

        if (KeyCodes.toAction(i) == 32007) {

            checked = !checked;
            invalidate();

            if (super.owner != null) {

                super.owner.itemStateChanged(this);
            }

        } else {

            super.onKeyPressed(i);
        }
    }

    public final void onKeyReleased(int i) {
        // Releasing a key runs the press handler again, except for the select action, which
        // toggles only on press.
        if (KeyCodes.toAction(i) != 32007) {

            onKeyPressed(i);
        }
    }

    /**
     * Pointer position from the last press, compared on release to decide whether to toggle.
     */
    private int touchX;
    private int touchY;

    public final boolean onPointerPressed(int x, int y) {

        touchX = x;
        touchY = y;

        if (super.owner != null) {

            // A press only moves the owner's focus here and returns false; the toggle waits for
            // the release.
            super.owner.focusedItem = this;
        }

        return false;
    }

    public final void onPointerReleased(int x, int y) {

        // Toggle only when released where it was pressed
        if (touchX == x && touchY == y) {

            checked = !checked;

            if (super.owner != null) {

                super.owner.itemStateChanged(this);
                Screen.repaintCurrent();
            }
        }
    }

    public final void onLayout() {
        rebuildLabel();
    }

    private void rebuildLabel() {

        // Wrap width is the item width minus the box image width and the 4-pixel gap; e.g. 120 -
        // 16 - 4 leaves 100 pixels per line.
        wrappedLabel = ListRenderer.wrapText(Fonts.textFont, getWidth() - Theme.imageOf("imgCheckBox").getWidth() - 4, 0, label);
    }
}
