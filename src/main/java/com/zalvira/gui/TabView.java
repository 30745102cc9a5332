/*
 * Draws a horizontal row of text tabs and turns a tap into a tab index. Each tab's width is its
 * title measured in Skin.fontBold if it is the active tab, or Skin.fontDefault otherwise, plus 5
 * pixels on each side. Tabs are separated by a 1-pixel gap. getTabOffset and getTabsTotalWidth add
 * these widths up, and getScrollOffset shifts the row when it is wider than the client area. Both
 * painting and hit testing walk the tabs from that offset. A tap only calls onTabSelected, which
 * is empty here; activeTabIndex is changed only through setActiveTabIndex or the public field.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.Font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabView extends View {
	/**
	 * getTabWidth casts each element to String, so a non-String element throws there, even though
	 * painting only calls toString.
	 */
	public Vector tabTitles = new Vector();
	/**
	 * Changing this value changes layout as well as colour, because the active tab is measured in
	 * the bold font.
	 */
	public int activeTabIndex = 0;
	/**
	 * Pixels are stored row by row, 6 wide and 9 high, as createRGBImage reads them with alpha
	 * processing turned on.
	 */
	private final int[] rightArrowPixels = {-1, -1, 0, 0, 0, 0,
	                                        -1, -16777216, -1, 0, 0, 0,
	                                        -1, -16777216, -16777216, -1, 0, 0,
	                                        -1, -16777216, -16777216, -16777216, -1, 0,
	                                        -1, -16777216, -16777216, -16777216, -16777216, -1,
	                                        -1, -16777216, -16777216, -16777216, -1, 0,
	                                        -1, -16777216, -16777216, -1, 0, 0,
	                                        -1, -16777216, -1, 0, 0, 0,
	                                        -1, -1, 0, 0, 0, 0};
	private final int[] leftArrowPixels = {0, 0, 0, 0, -1, -1,
	                                       0, 0, 0, -1, -16777216, -1,
	                                       0, 0, -1, -16777216, -16777216, -1,
	                                       0, -1, -16777216, -16777216, -16777216, -1,
	                                       -1, -16777216, -16777216, -16777216, -16777216, -1,
	                                       0, -1, -16777216, -16777216, -16777216, -1,
	                                       0, 0, -1, -16777216, -16777216, -1,
	                                       0, 0, 0, -1, -16777216, -1,
	                                       0, 0, 0, 0, -1, -1};
	private Image rightArrowImage = Image.createRGBImage(rightArrowPixels, 6, 9, true);
	private Image leftArrowImage = Image.createRGBImage(leftArrowPixels, 6, 9, true);

	public TabView() {
	}

	public TabView(final int x, final int y, final int width, final int height) {
		super(x, y, width, height);
	}

	/**
	 * Unlike setActiveTabIndex, this does not call invalidate, so the caller must trigger a
	 * repaint.
	 */
	public void setTabTitles(final Vector vector) {
		this.tabTitles = vector;
	}

	/**
	 * When the tabs overflow the view, the index must lie within tabTitles, because
	 * getScrollOffset then measures that tab through Vector.elementAt.
	 */
	public void setActiveTabIndex(final int selectedTabIndex) {
		this.activeTabIndex = selectedTabIndex;
		invalidate();
	}

	public boolean hasAcceptFocus() {
		return false;
	}

	public boolean hasShowBorder() {
		return false;
	}

	public boolean hasShowFocus() {
		return false;
	}

	/**
	 * Each tab adds its width plus a 1-pixel separator, so the total includes a trailing pixel.
	 * For example, widths 30 and 40 give 72.
	 */
	public final int getTabsTotalWidth() {
		int totalSize = 0;
		for (int i = 0; i < tabTitles.size(); i++) {
			totalSize += getTabWidth(i) + 1;
		}
		return totalSize;
	}

	/**
	 * Sums the widths and separators of the tabs before tabIndex. For example, tab 2 after widths
	 * 30 and 40 starts at 72. An index at or past the end returns the full total.
	 */
	public final int getTabOffset(final int tabIndex) {
		int offset = 0;

		for (int index = 0; index < tabTitles.size(); index++) {
			if (index == tabIndex)
				break;
			offset += getTabWidth(index) + 1;
		}

		return offset;
	}

	public final int getTabWidth(final int tabIndex) {
		final String title = (String)tabTitles.elementAt(tabIndex);

		Font font = Skin.fontDefault;
		if (tabIndex == activeTabIndex)
			font = Skin.fontBold;

		// For example, a title 20 pixels wide gives 30. onPointerPressed repeats this formula, so
		// both must change together.
		return 5 + font.stringWidth(title) + 5;
	}

	// Keeps the active tab centred when the tabs are wider than the view.
	public final int getScrollOffset() {
		// For example, client width 100, three tabs 50 wide (total 153) and tab 2 active: left
		// 102, so xOffset = 50 - 127 = -77. Since -77 + 153 < 100, it becomes 100 - 153 = -53,
		// which puts the last tab flush right. With tab 0 active, 50 - 25 = 25 is clamped to 0.
		int xOffset = 0;
		int totalWidth = getTabsTotalWidth();

		if (totalWidth > getClientWidth()) {
			final int activeTabLeft = getTabOffset(activeTabIndex);
			final int activeTabWidth = getTabWidth(activeTabIndex);
			xOffset = (getClientWidth() / 2) - (activeTabLeft + (activeTabWidth / 2));
			if (xOffset + totalWidth < getClientWidth())
				xOffset = getClientWidth() - totalWidth;
			if (xOffset > 0)
				xOffset = 0;
		}

		return xOffset;
	}

	public void onPaintClient(final GraphicsEx g) {
		Theme.setColor(g, "colorTabsBkgd");
		g.fillRect(0, 0, getClientWidth(), getClientHeight());
		Theme.setColor(g, "colorTabsFrame");
		// This frame line runs along the bottom pixel row of the full view width.
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);

		final int scrollOffset = getScrollOffset();
		final int totalWidth = getTabsTotalWidth();
		int currentTabX = scrollOffset;

		for (int i = 0; i < tabTitles.size(); i++) {
			final String title = tabTitles.elementAt(i).toString();

			Font font = Skin.fontDefault;
			if (i == activeTabIndex)
				font = Skin.fontBold;

			final int tabWidth = getTabWidth(i);

			// The active tab is filled to the full height, over the bottom frame line. Inactive
			// tabs stop one pixel above it and get a 3D outline.
			if (i == activeTabIndex) {
				Theme.setColor(g, "colorTabsActiveTabBkgd");
				g.fillRect(currentTabX, 0, tabWidth, getHeight());
				Theme.setColor(g, "colorTabsActiveTabText");
			}
			else {
				Theme.setColor(g, "colorTabsTabBkgd");
				g.fillRect(currentTabX, 0, tabWidth, getHeight() - 1);
				Theme.setColor(g, "colorTabsTab3d");
				g.drawRect(currentTabX, 0, tabWidth - 1, getHeight() - 2);
				Theme.setColor(g, "colorTabsTabText");
			}
			// The x position of +5 matches the left padding counted in getTabWidth.
			font.drawString(g, title, currentTabX + 5, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);

			Theme.setColor(g, "colorTabsFrame");
			// The separator sits in the 1-pixel gap that the width sums count after each tab.
			g.drawLine(currentTabX + tabWidth, 0, currentTabX + tabWidth, getHeight());

			currentTabX += tabWidth + 1;
		}

		// An arrow appears on each side where tabs are scrolled out of view.
		if (scrollOffset < 0)
			g.drawImage(leftArrowImage, 1, getClientHeight() / 2, Graphics.VCENTER | Graphics.LEFT);

		if (scrollOffset + totalWidth > getClientWidth())
			g.drawImage(rightArrowImage, getClientWidth() - 1, getClientHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
	}

	public boolean onPointerPressed(final int x, final int y) {
		// Despite its name, this holds the index of the hit tab, with -1 meaning no tab was hit. y
		// is never tested.
		int currentTabX = -1;

		final int scrollOffset = getScrollOffset();

		int currentLocation = scrollOffset;

		for (int i = 0; i < tabTitles.size(); i++) {
			final String title = tabTitles.elementAt(i).toString();

			Font font = Skin.fontDefault;
			if (i == activeTabIndex)
				font = Skin.fontBold;

			final int tabWidth = 5 + font.stringWidth(title) + 5;

			// The inclusive right bound covers the separator pixel, and the next tab starts one
			// pixel later, so no x matches two tabs.
			if (x >= currentLocation && x <= currentLocation + tabWidth)
				currentTabX = i;

			currentLocation += tabWidth + 1;
		}

		if (currentTabX != -1) {
			onTabSelected(currentTabX);
			return true;
		}
		return false;
	}

	public void onTabSelected(final int index) {
	}

}
