/*
 * Draws a selectable box that shows the chosen string from items. A mapped key or a tap on the box
 * swaps the display to a full-screen List of those items, and a command from that list swaps back.
 * refresh picks the layout from the label: with no label the box sits on one line (inline mode),
 * and a label too wide for the item is wrapped into filteredItems lines stacked above the box.
 * getHeight, paint and handlePress all place the box from the same inlineMode and filteredItems
 * state, so they must change together. Padding and slice sizes come from theme values looked up on
 * each call.
 */
package unnamed;

import com.zalvira.gui.Application;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ComboBox extends BaseItem implements CommandListener
{

    public String label;
    /**
     * Strings offered for choice. selectedIndex indexes into this list, and -1 means nothing is
     * chosen, which draws an empty box.
     */
    public Vector items;
    public int selectedIndex;
    public List dropdownList;
    public Displayable previousScreen;
    /**
     * Lines of label text drawn above the box in stacked mode; their count sets the box's top
     * offset.
     */
    public Vector filteredItems;
    /**
     * When true, the label, if any, sits left of the box on one line. It starts false and is
     * changed only by updateFilter.
     */
    public boolean inlineMode;

    public ComboBox(String label)
    {
        this.label = "";
        items = new Vector();
        selectedIndex = -1;
        filteredItems = new Vector();
        inlineMode = false;
        this.label = label;
    }

    public ComboBox()
    {
        label = "";
        items = new Vector();
        selectedIndex = -1;
        filteredItems = new Vector();
        inlineMode = false;
    }

    public static int getDefaultHeight()
    {
        return FontSet.textFont.getHeight() + getPaddingTop() + getPaddingBottom();
    }

    public final int getHeight()
    {
        // Stacked mode adds one text line per filteredItems entry above the box. For example,
        // three wrapped label lines with a 14-pixel font give 3*14 + 14 plus top and bottom
        // padding.
        if (inlineMode)
            return FontSet.textFont.getHeight() + getPaddingTop() + getPaddingBottom();
        else
            return (filteredItems.size() * FontSet.textFont.getHeight()) + FontSet.textFont.getHeight() + getPaddingTop() + getPaddingBottom();
    }

    public final void setItems(Vector items)
    {
        // Both setters call invalidate so the box is redrawn with the new contents.
        this.items = items;
        invalidate();
    }

    public final void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public final String getButtonLabel()
    {
        return StringPool.intern("Change");
    }

    public final int getMinimumWidth()
    {
        return 0;
    }

    public final int getMinimumHeight()
    {
        return 0;
    }

    public final void onAttach(Graphics2 g2)
    {
    }

    public final void onDetach(Graphics2 g2)
    {
    }

    public final void paint(Graphics2 g2)
    {
        Theme.applyColor(g2, "colorControlText");
        if (inlineMode)
        {
            int offset = 0;
            if (label.length() > 0)
            {
                // The box starts 5 pixels past the label text and takes the remaining width.
                offset = FontSet.textFont.stringWidth(label) + 5;
                FontSet.textFont.drawString(g2, label, 0, 1, 20);
            }
            drawBox(g2, offset, 0, getWidth() - offset, FontSet.textFont.getHeight() + getPaddingTop() + getPaddingBottom());
        } else
        {
            ListRenderer.draw(g2, FontSet.textFont, filteredItems, 0, 0);
            drawBox(g2, 0, filteredItems.size() * FontSet.textFont.getHeight(), getWidth(), FontSet.textFont.getHeight() + getPaddingTop() + getPaddingBottom());
        }
    }

    private void drawBox(Graphics2 g2, int xPos, int yPos, int comboWidth, int comboHeight)
    {
        Image boxImage;
        if (isFocused() && isSelected())
        {
            boxImage = Theme.imageOf("imgComboBoxSelected");
        } else
        {
            boxImage = Theme.imageOf("imgComboBox");
        }
        Image sample = boxImage;
        // The theme image is stretched over the box with four slice insets. The rectangle is then
        // shrunk by the padding so the text and arrow sit inside the frame.
        g2.drawSlicedImage(sample, xPos, yPos, comboWidth, comboHeight, Theme.valueOf("valueComboBoxSliceTop"), Theme.valueOf("valueComboBoxSliceRight"), Theme.valueOf("valueComboBoxSliceBottom"), Theme.valueOf("valueComboBoxSliceLeft"));
        xPos += getPaddingLeft();
        comboWidth -= getPaddingLeft() + getPaddingRight();
        yPos += getPaddingTop();
        comboHeight -= getPaddingTop() + getPaddingBottom();
        if (isFocused() && isSelected())
        {
            Theme.applyColor(g2, "colorComboBoxTextFocus");
        } else
        {
            Theme.applyColor(g2, "colorComboBoxText");
        }
        // Out-of-range indexes, including -1, draw no text instead of failing.
        if (selectedIndex < items.size() && selectedIndex >= 0)
        {
            String selectedText = (String)items.elementAt(selectedIndex);
            // The text y is half a font height below the vertical centre of the inner area. For
            // example, inner height 20 and font 14 give yPos + 17.
            FontSet.textFont.drawString(g2, selectedText, xPos + 2, yPos + (comboHeight + FontSet.textFont.getHeight()) / 2, 0x20 | 4);
        }
        // The arrow takes a square at the right end, as tall as the inner area.
        int arrowSize = comboHeight;
        int arrowX = (xPos + comboWidth) - arrowSize;
        int arrowY = yPos + 1;
        drawArrow(g2, arrowX, arrowY, arrowSize - 1, arrowSize - 2);
    }

    private void drawArrow(Graphics2 g2, int xPos, int yPos, int width, int height)
    {
        if (isFocused() && isSelected())
        {
            Theme.applyColor(g2, "colorComboBoxTextFocus");
        } else
        {
            Theme.applyColor(g2, "colorComboBoxText");
        }
        // Four rows of 7, 5, 3 and 1 pixels, centred in the given area, form a downward triangle.
        int arrowX = xPos + width / 2;
        int arrowY = yPos + height / 2;
        g2.drawLine(arrowX - 3, arrowY - 1, arrowX + 3, arrowY - 1);
        g2.drawLine(arrowX - 2, arrowY, arrowX + 2, arrowY);
        g2.drawLine(arrowX - 1, arrowY + 1, arrowX + 1, arrowY + 1);
        g2.drawLine(arrowX, arrowY + 2, arrowX, arrowY + 2);
    }

    public final void keyPressed(int keyCode)
    {
        int actionKey = KeyMapper.mapKey(keyCode);
        // Only this mapped action opens the list; every other key goes to the base item's
        // handling.
        if (actionKey == 32007)
        {
            openSelectionList();
            return;
        }
        super.keyPressed(keyCode);
    }

    public final void handleKey(int keyCode)
    {
        keyPressed(keyCode);
    }

    public final boolean handlePress(int startX, int startY)
    {
        int left;
        int top;
        int width;
        int height;
        if (inlineMode)
        {
            int labelWidth = 0;
            if (label.length() > 0)
                labelWidth = FontSet.textFont.stringWidth(label) + 5;
            left = labelWidth;
            top = 0;
            width = getWidth() - labelWidth;
            // The hit area's height is one text line plus 4, independent of the theme padding.
            height = FontSet.textFont.getHeight() + 4;
        } else
        {
            left = 0;
            top = filteredItems.size() * FontSet.textFont.getHeight();
            width = getWidth();
            height = FontSet.textFont.getHeight() + 4;
        }
        if (Callback.hitTest(startX, startY, left, top, width, height))
        {
            // With a listener set, the change is reported and editing is finished before the list
            // opens. Without one, the list still opens.
            if (super.listener != null)
            {
                super.listener.onChanged(this);
                Callback.fire();
                finishEdit();
            }
            openSelectionList();
            return true;
        } else
        {
            return false;
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Any command from the list returns to the screen saved when it opened. Only the list's
        // select command stores its selection, so the back command leaves selectedIndex as it was.
        if (displayable == dropdownList)
        {
            Application.getInstance()._getDisplay().setCurrent(previousScreen);
            if (command == List.SELECT_COMMAND)
            {
                setSelectedIndex(dropdownList.getSelectedIndex());
            }
        }
    }

    public final void refresh()
    {
        updateFilter();
    }

    private void updateFilter()
    {
        // A label at least as wide as the item minus 100 pixels is wrapped into lines and forces
        // stacked mode. A shorter label becomes a single line and leaves inlineMode unchanged.
        // Example: at width 240, a 150-pixel label wraps and a 100-pixel label does not.
        if (label.length() != 0 && FontSet.textFont.stringWidth(label) >= getWidth() - 100)
        {
            inlineMode = false;
            filteredItems = ListRenderer.filter(FontSet.textFont, getWidth(), 0, label);
        } else
        {
            filteredItems.setSize(0);
            filteredItems.addElement(label);
        }

        // This check runs last, so an empty label always ends in inline mode.
        if (label.length() == 0)
            inlineMode = true;
    }

    private void openSelectionList()
    {
        // The list is built once and reused. Its contents are rebuilt from items on every opening,
        // so later setItems calls show up.
        if (dropdownList == null)
        {
            dropdownList = new List(StringPool.intern("Selected"), 3);
            dropdownList.addCommand(new Command(StringPool.intern("Back"), 3, 0));
            dropdownList.setCommandListener(this);
        }
        dropdownList.deleteAll();
        int i = 0, count = items.size();
        while (i < count)
        {
            dropdownList.append((String)items.elementAt(i++), null);
        }
        if (selectedIndex >= 0 && selectedIndex < count)
            dropdownList.setSelectedIndex(selectedIndex, true);
        // The current screen is saved before switching so commandAction can restore it.
        previousScreen = Application.getInstance()._getDisplay().getCurrent();
        Application.getInstance()._getDisplay().setCurrent(dropdownList);
    }

    private static int getPaddingLeft()
    {
        return Theme.valueOf("valueComboBoxPaddingLeft");
    }

    private static int getPaddingRight()
    {
        return Theme.valueOf("valueComboBoxPaddingRight");
    }

    private static int getPaddingBottom()
    {
        return Theme.valueOf("valueComboBoxPaddingBottom");
    }

    private static int getPaddingTop()
    {
        return Theme.valueOf("valueComboBoxPaddingTop");
    }

}
