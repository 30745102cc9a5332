/*
 * Paints a strip of text tabs in a single row and maps pointer taps to tab indices. Each tab is
 * its text width in the small font, bold for the selected tab, plus 5 pixels of padding on each
 * side, and a 1-pixel gap follows each tab. getTabOffset, getTabsWidth, paintContent and
 * handlePointer all lay tabs out by that rule. When the tabs are wider than the inner area, the
 * strip shifts so the selected tab sits near the centre. setSelectedTab only stores the index and
 * updates the container, while a tapped tab goes to selectTab, whose body here is empty.
 */
package unnamed;

import java.util.Vector;

/**
 * Tab bar. Leaves the handling of tab selection to subclasses.
 */
public class TabBar extends BaseItem
{
	/** Tab texts. */
	public Vector tabs = new Vector();
	/** Currently selected tab. */
	public int selectedTab = 0;

	private final int[] activeTabColors = {
			-1, -1, 0, 0, 0, 0, -1, -16777216, -1, 0, 0, 0, -1, -16777216, 
			-16777216, -1, 0, 0, -1, -16777216, -16777216, -16777216, 
			-1, 0, -1, -16777216, -16777216, -16777216, -16777216, -1, 
			-1, -16777216, -16777216, -16777216, -1, 0, -1, -16777216, 
			-16777216, -1, 0, 0, -1, -16777216, -1, 0, 0, 0, -1, -1, 
			0, 0, 0, 0
	};

	private final int[] inactiveTabColors = {
			0, 0, 0, 0, -1, -1, 0, 0, 0, -1, -16777216, -1, 0, 0, -1, 
			-16777216, -16777216, -1, 0, -1, -16777216, -16777216, 
			-16777216, -1, -1, -16777216, -16777216, -16777216, -16777216, 
			-1, 0, -1, -16777216, -16777216, -16777216, -1, 0, 0, -1, 
			-16777216, -16777216, -1, 0, 0, 0, -1, -16777216, -1, 0, 0, 
			0, 0, -1, -1 
	};

	/**
	 * Both arrow images are decoded once per instance from the pixel arrays above as 6-by-9
	 * images.
	 */
	private Image leftArrow = ImageDecoder.decode(activeTabColors, 
			6, 9);

	private Image rightArrow = ImageDecoder.decode(inactiveTabColors, 
			6, 9);
	
    
    public TabBar()
    {
    }

	public TabBar(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}

	/**
	 * Set the currently selected tab.
	 */
	public final void setSelectedTab(int tab)
	{
		this.selectedTab = tab;
		
		updateContainer();
	}
	
	public final boolean isEnabled()
	{
		return false;
	}
	
	public final boolean isBordered()
	{
		return false;
	}
	
	public final boolean isHighlighted()
	{
		return false;
	}
	
	public final int getTabsWidth()
	{
		int w = 0;
		for (int i = 0; i < tabs.size(); i++)
		{
			// The added 1 is the separator gap, so the total includes a gap after the last tab
			// too.
			w += getTabWidth(i) + 1;
		}
		
		return w;
	}
	
	public final int getTabOffset(int index)
	{
		int offset = 0;
		
		for (int i = 0; i < tabs.size(); i++)
		{
			if (i == index)
				break;
			
			offset += getTabWidth(i) + 1;
		}
		
		return offset;
	}
	
	public final int getTabWidth(int index)
	{
		String tab = (String) tabs.elementAt(index);
		TextRenderer font = FontSet.smallFont;
		if (index == selectedTab)
			font = FontSet.smallBoldFont;
		
		// For example, tab text measuring 40 pixels gives a tab width of 50.
		return 5 + font.measureWidth(tab) + 5;
	}
	
	public final int getScrollOffset()
	{
		int offset = 0;
		
		int w = getTabsWidth();
		if (w > getInnerWidth())
		{
			int selectedTabOffset = getTabOffset(selectedTab);
			int selectedTabWidth = getTabWidth(selectedTab);
			// Centres the selected tab. For example, with inner width 100, total width 300 and a
			// selected tab at offset 150 that is 40 wide, the offset is 50 - 170 = -120, and the
			// tab is drawn from 30 to 70.
			offset = (getInnerWidth() / 2) - (selectedTabOffset + selectedTabWidth / 2);
			
			// Stops the strip's right end from pulling inside the area. With the selected tab at
			// 260, the raw offset of -230 becomes 100 - 300 = -200.
			if (offset + w < getInnerWidth())
				offset = getInnerWidth() - w;

			// Stops a positive offset, which would leave a gap before the first tab.
			if (offset > 0)
				offset = 0;
		}
		
		return offset;
	}

	public final void paintContent(Graphics2 g)
	{
		// Draw background.
		Theme.applyColor(g, "colorTabsBkgd");
		g.fillRect(0, 0, getInnerWidth(), getInnerHeight());

		// Draw frame.
		Theme.applyColor(g, "colorTabsFrame");
		g.drawLine(0, height - 1, width, height-1);

		int offset = getScrollOffset();
		
		int tabswidth = getTabsWidth();
		for (int i = 0, x = offset; i < tabs.size(); i++)
		{
			String tab = tabs.elementAt(i).toString();
			TextRenderer font = FontSet.smallFont;
			int y = 0;
			if (i == selectedTab)
				font = FontSet.smallBoldFont;

			// Draw tab background.
			if (i == selectedTab)
			{
				Theme.applyColor(g, "colorTabsActiveTabBkgd");

				// The selected tab fills the full height and covers the bottom frame line. Other
				// tabs stop one pixel short, so the line shows under them.
				g.fillRect(x, y, getTabWidth(i), height);
			}
			else
			{
				Theme.applyColor(g, "colorTabsTabBkgd");
				g.fillRect(x, y, getTabWidth(i), height - 1);

				// Draw 3d border around tab.
				Theme.applyColor(g, "colorTabsTab3d");
				g.drawRect(x, y, getTabWidth(i) - 1, height-2);
			}

			// Draw tab's text.
			if (i == selectedTab)
				Theme.applyColor(g, "colorTabsActiveTabText");
			else
				Theme.applyColor(g, "colorTabsTabText");
			font.drawText(g, tab, x + 5, y + height - 2, 36);

			Theme.applyColor(g, "colorTabsFrame");
			// The separator is drawn at the tab's right edge, in the 1-pixel gap counted by the
			// width methods.
			g.drawLine(x + getTabWidth(i), y, x + getTabWidth(i), y + height);
			
			x += getTabWidth(i) + 1;
		}
			
		// offset < 0 means that tabs are scrolled out on the left,
		// so an arrow is drawn on the left of the bar.
		if (offset < 0)
			g.drawImage(rightArrow, 1, getInnerHeight() / 2, 6);
		
		// An arrow is shown at the right edge while tabs extend past the inner width.
		if (offset + tabswidth > getInnerWidth())
			g.drawImage(leftArrow, getInnerWidth() - 1, getInnerHeight() / 2, 10);
	}

	public final boolean handlePointer(int x, int y)
	{
		// This local variable shadows the field, and -1 means no tab was hit.
		int selectedTab = -1;
		
		int offset = getScrollOffset();
		for (int i = 0; i < tabs.size(); i++)
		{
			String tab = tabs.elementAt(i).toString();
			TextRenderer font = FontSet.smallFont;
			if (i == this.selectedTab)
				font = FontSet.smallBoldFont;
			
			int w = 5 + font.measureWidth(tab) + 5;
			// The range includes both ends, so a tap on the separator column after a tab picks
			// that tab.
			if (x >= offset && x <= offset + w)
				selectedTab = i;
			offset += w + 1;
		}

		if (selectedTab != -1)
		{
			selectTab(selectedTab);
			return true;
		}
		
		return false;
	}
	
	public void selectTab(int index)
	{
	}
}
