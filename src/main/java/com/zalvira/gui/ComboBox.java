/*
 * A drop-down control that draws an optional caption plus a skinned box showing the selected
 * item's text and a down arrow. Picking a value happens on a full-screen LCDUI List that replaces
 * the current Displayable and is swapped back when a command arrives. updateCaptionLayout, run on
 * resize, fills wrappedLines and may change captionBeside. Painting, height fitting and pointer
 * hit-testing all read those two fields, so they agree on where the box sits. The selection is a
 * plain index into items.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.gui.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ComboBox extends View implements CommandListener {    
    public String caption = "";
    /**
     * Elements are cast to String when drawn and when the list is filled. setItems stores the
     * given Vector itself, so later edits to it show on the next paint or list opening.
     */
    public Vector items = new Vector();
    /**
     * -1 means nothing is selected. Any value outside 0..items.size()-1 draws no text and
     * preselects no list row.
     */
    public int selectedIndex = -1;
    public List selectionList;
    /**
     * Stored by showSelectionList just before the List takes the screen, and restored by
     * commandAction.
     */
    public Displayable previousDisplayable;
    /**
     * Caption text split into display lines. When the caption sits above the box, the line count
     * sets how far down the box starts.
     */
    public Vector wrappedLines = new Vector();
    /**
     * True draws the caption on the same row as the box. updateCaptionLayout sets it true only for
     * an empty caption, and false only when the caption has to wrap.
     */
    public boolean captionBeside = false;

    public ComboBox() {
    }
    public ComboBox(String text){
        this.caption = text;
    }
    public ComboBox(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Height of the box alone, with no caption lines counted.
     */
    public static int getPreferredHeight() {
        return Skin.fontControl.getHeight() + paddingTop() + paddingBottom();
    }

    public int getHeightToFit() {
        if (captionBeside) {
            return Skin.fontControl.getHeight() + paddingTop() + paddingBottom();
        } else {
            // Caption above adds one font height per wrapped line. Example: 2 lines, font 12 and
            // padding 3+3 give 24 + 12 + 6 = 42.
            return wrappedLines.size() * Skin.fontControl.getHeight() + Skin.fontControl.getHeight() + paddingTop() +
                    paddingBottom();
        }
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setItems(Vector items) {
        this.items = items;
        invalidate();
    }  

    public void selectItemIndex(int index) {
        // No range check is done here; drawBox and showSelectionList skip indexes outside the item
        // range.
        this.selectedIndex = index;
        invalidate();
    }

    public int getSelectedItem(){
        return selectedIndex;
    }

    public String getCenterSoftkeyTitle() {
        return (StringLocalizer.translate("Change"));
    }


    public final int getLabelOffsetX() {
        return 0;
    }

    public final int getLabelOffsetY() {
        return 0;
    }

    public final void paintBackground(GraphicsEx graphics) {
        // Do nothing.
    }

    public final void paintOverlay(GraphicsEx graphics) {
        // Do nothing.
    }

    public void onPaintClient(GraphicsEx graphics) {
        // draw caption (beside or above the control)
        Theme.setColor(graphics, "colorControlText");
        int w = 0;
        if (captionBeside) {
            // With an empty caption w stays 0, so the box spans the whole client width. The extra
            // 5 px is the gap between the caption and the box.
            if (caption.length() > 0) {
                w = Skin.fontControl.stringWidth(caption) + 5;
                Skin.fontControl.drawString(graphics, caption, 0, 1, Graphics.TOP | Graphics.LEFT);
            }
            drawBox(graphics, w, 0, getClientWidth() - w, Skin.fontControl.getHeight() + paddingTop() + paddingBottom());
        } else {
            Utils.drawStringLines(graphics, Skin.fontControl, wrappedLines, 0, 0);
            // The box starts directly below the last caption line.
            drawBox(graphics, 0, wrappedLines.size() * Skin.fontControl.getHeight(), getClientWidth(),
                    Skin.fontControl.getHeight() + paddingTop() + paddingBottom());
        }
    }

    // drawing methods    
    public final void drawBox(GraphicsEx graphics, int x, int y, int w, int h) {
        // draw background
        Image background;
        // The focused image is used only when the view both has focus and shows it.
        if (hasFocus() && hasShowFocus()) {
            background = Theme.getDefaultThemeImage("imgComboBoxSelected");
        } else {
            background = Theme.getDefaultThemeImage("imgComboBox");
        }
        // The four slice values keep the image corners at their own size while edges and centre
        // are repeated to fill w by h.
        graphics.fillRectWithImageScale(background, x, y, w, h, Theme.getDefaultThemeValue("valueComboBoxSliceTop"),
                Theme.getDefaultThemeValue("valueComboBoxSliceRight"),
                Theme.getDefaultThemeValue("valueComboBoxSliceBottom"),
                Theme.getDefaultThemeValue("valueComboBoxSliceLeft"));
        // adjust size for padding
        x = x + paddingLeft();
        // Padding is applied only after the background, so the image still covers the full
        // rectangle and only the text and arrow are inset.
        w = w - (paddingLeft() + paddingRight());
        y = y + paddingTop();
        h = h - (paddingTop() + paddingBottom());

        //draw text
        if (hasFocus() && hasShowFocus()) {
            Theme.setColor(graphics, "colorComboBoxTextFocus");
        } else {
            Theme.setColor(graphics, "colorComboBoxText");
        }
        
	if(selectedIndex < items.size() && selectedIndex >= 0){
            String text = (String) items.elementAt(selectedIndex);
            // With BOTTOM anchoring this centres the text vertically. Example: h 16 and font 12
            // put the bottom at y+14, so the text spans y+2..y+14.
            Skin.fontControl.drawString(graphics, text, x + 2, y + (h + Skin.fontControl.getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);            
	}
        // draw arrow on the right
        drawArrow(graphics, x + w - h, y + 1, h - 1, h - 2);
    }

    public final void drawArrow(GraphicsEx graphics, int x, int y, int w, int h) {
        // draw arrow
        if (hasFocus() && hasShowFocus()) {
            Theme.setColor(graphics, "colorComboBoxTextFocus");
        } else {
            Theme.setColor(graphics, "colorComboBoxText");
        }
        // Moves to the centre of the area, then draws rows 7, 5, 3 and 1 px wide, making a
        // downward triangle whose tip is at y+2.
        x = x + w / 2;
        y = y + h / 2;
        graphics.drawLine(x - 3, y - 1, x + 3, y - 1);
        graphics.drawLine(x - 2, y, x + 2, y);
        graphics.drawLine(x - 1, y + 1, x + 1, y + 1);
        graphics.drawLine(x, y + 2, x, y + 2);
    }

    public void onKeyPressed(int key) {
        // this key action opens the selection list
        if (KeyMapper.getKeyAction(key) == 32007) {
            showSelectionList();
        } else {
            // Any other key falls through to the View handling.
            super.onKeyPressed(key);
        }
    }

    public void onKeyRepeated(int key) {
        // Held keys act like repeated presses.
        onKeyPressed(key);
    }

    public boolean onPointerPressed(int x, int y) {
        int hX, hY, hW, hH;
        if (captionBeside) {
            int w = 0;
            if (caption.length() > 0) {
                w = Skin.fontControl.stringWidth(caption) + 5;
            }
            // The hit area matches where drawBox puts the box: right of the caption in beside
            // mode, below the caption lines otherwise. Taps on the caption itself return false.
            hX = w;
            hY = 0;
            hW = getClientWidth() - w;
            hH = Skin.fontControl.getHeight() + 4;
        } else {
            hX = 0;
            hY = wrappedLines.size() * Skin.fontControl.getHeight();
            hW = getClientWidth();
            hH = Skin.fontControl.getHeight() + 4;
        }
        if (Window.isPointInRect(x, y, hX, hY, hW, hH)) {
            // Focus is moved to this control before the list opens. Without a parent window the
            // list still opens.
            if (getParentWindow() != null) {
                getParentWindow().setFocusView(this);
                getParentWindow().j();
                forceRepaint();
            }
            showSelectionList();
            return true;
        } else {
            return false;
        }
    }

    public void commandAction(Command command, Displayable displ) {
        // Ignores commands from any Displayable other than this control's own list.
        if (displ == selectionList) {
            // The previous screen comes back for every command, including Back.
            Window.display.setCurrent(previousDisplayable);
            // Back is a separate Command object, so only the implicit List selection changes the
            // index.
            if (command == List.SELECT_COMMAND) {
                selectItemIndex(selectionList.getSelectedIndex());
            }
        }
    }

    public void onSizeChanged() {
        updateCaptionLayout();
    }

    public final void updateCaptionLayout() {
        // A caption narrower than the client width minus 100 stays one line. Example: width 240
        // keeps a 120 px caption whole, while a 150 px caption wraps to the full width and forces
        // captionBeside false. A short non-empty caption leaves captionBeside as it was.
        if ((caption.length() == 0) || (Skin.fontControl.stringWidth(caption) < getClientWidth() - 100)) {
            wrappedLines.setSize(0);
            wrappedLines.addElement(caption);
        } else {
            captionBeside = false;
            wrappedLines = Utils.wrapString(Skin.fontControl, getClientWidth(), 0, caption);
        }
        if (caption.length() == 0) {
            captionBeside = true;
        }
    }

    public final void showSelectionList() {
        // The List is built once and reused; this control is set as its command listener so
        // commandAction sees its events.
        if (selectionList == null) {
            selectionList = new List(StringLocalizer.translate("Selected"), List.IMPLICIT);
            selectionList.addCommand(new Command(StringLocalizer.translate("Back"), Command.CANCEL, 0));
            selectionList.setCommandListener(this);
        }
        // Rows are rebuilt on every opening, so changes to items since the last opening show up.
        selectionList.deleteAll();
        for (int i = 0; i < items.size(); i++) {
            selectionList.append((String) items.elementAt(i), null);
        }
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            selectionList.setSelectedIndex(selectedIndex, true);
        }
        // Must be captured before setCurrent, or the screen to return to would be the list itself.
        previousDisplayable = Window.display.getCurrent();
        Window.display.setCurrent(selectionList);
    }   

    public static int paddingLeft() {
        // Padding is read from the theme on every call rather than stored.
        return Theme.getDefaultThemeValue("valueComboBoxPaddingLeft");
    }

    public static int paddingRight() {
        return Theme.getDefaultThemeValue("valueComboBoxPaddingRight");
    }

    public static int paddingBottom() {
        return Theme.getDefaultThemeValue("valueComboBoxPaddingBottom");
    }

    public static int paddingTop() {
        return Theme.getDefaultThemeValue("valueComboBoxPaddingTop");
    }
    
}
