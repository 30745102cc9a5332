import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tabbed folder-style tab bar.
 */
public class TabBar extends Widget
{
	private Vector items = new Vector();
	private int selected = 0;

	public TabBar()
	{
		super();
	}

	public TabBar(int x, int y, int width, int height)
	{
		super(x, y, width, height);
	}

	public final void setItems(Vector items)
	{
		this.items = items;
	}

	public final void setSelected(int index)
	{
		this.selected = index;
		updateParent();
	}

	public final boolean isSelectable()
	{
		return false;
	}

	public final boolean hasBorder()
	{
		return (false);
	}

	public final boolean hasFocusFrame()
	{
		return (false);
	}

	private int totalWidth()
	{
		int total = 0;

		for (int i = 0; i < items.size(); i++)
		{
			// Each tab takes one extra pixel for the spacer line drawn to its right.
			total += itemWidth(i) + 1;
		}

		return total;
	}

	private int itemWidth(int index)
	{
		String title = (String) items.elementAt(index);
		Font font = Fonts.plain;

		// if selected ...
		if (index == selected)
		{
			font = Fonts.bold;
		}

		// tab width
		return 5 + font.stringWidth(title) + 5;
	}

	/**
	 * Returns zero or a negative shift that brings the selected tab as close to the center as the
	 * strip allows.
	 */
	private int scrollOffset()
	{
		int total = totalWidth();
		int dx = 0;

		// a scroll offset is only needed if the tabs don't fit into the inner width
		if (total > getInnerWidth())
		{
			// the offset from the start to the middle of the selected tab
			int tabCenterX = 0;

			for (int i = 0; i < items.size(); i++)
			{
				if (i == selected)
				{
					break;
				}

				tabCenterX += itemWidth(i) + 1;
			}

			// the center of the selected tab
			tabCenterX += itemWidth(selected) / 2;
			// adjust scroll offset to center selected tab
			dx = this.getInnerWidth() / 2 - tabCenterX;

			// don't scroll too far - check that we are not scrolling out of bounds:
			if (dx + total < this.getInnerWidth())
			{
				dx = getInnerWidth() - total;
			}

			// Stops the left end from moving right of the origin, so an early tab never leaves a
			// gap on the left.
			if (dx > 0)
			{
				dx = 0;
			}
		}

		return dx;
	}

	protected final void paintContent(Graphics g)
	{
		// fill background
		g.setColor(Theme.TAB_BACKGROUND);
		// The background is cleared first because tabs only paint their own width, and a narrow
		// strip leaves the rest uncovered.
		g.fillRect(0, 0, getInnerWidth(), this.getInnerHeight());

		g.setColor(Theme.SELECTED_TAB_SIDES);
		g.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);

		// the scroll offset of the first tab
		int scroll = scrollOffset();
		// the width of all tabs together
		int total = totalWidth();
		int dx = scroll;
		
		// draw the tabs
		for (int i = 0; i < this.items.size(); i++)
		{
			String title = this.items.elementAt(i).toString();
			Font font = Fonts.plain;

			// if selected ...
			if (i == this.selected)
			{
				font = Fonts.bold;
			}

			// tab width
			int mtemWidth = itemWidth(i);

			// if selected ...
			if (i == this.selected)
			{
				// fill background
				g.setColor(Theme.TAB_SELECTED_BACKGROUND);
				g.fillRect(dx, 0, mtemWidth, getHeight());

				// text color of the selected tab
				g.setColor(Theme.SELECTED_TAB_BORDER);
			}
			else
			{
				g.setColor(Theme.TAB_STEP);
				g.fillRect(dx, 0, mtemWidth, getHeight() - 1);

				g.setColor(Theme.TAB_BORDER);
				g.drawRect(dx, 0, mtemWidth - 1, getHeight() - 2);

				g.setColor(Theme.TAB_TEXT);
			}

			// draw title
			font.drawString(g, title, dx + 5, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);

			// draw right spacer line
			g.setColor(Theme.SELECTED_TAB_SIDES);
			g.drawLine(dx + mtemWidth, 0, dx + mtemWidth, this.getHeight());

			dx += mtemWidth + 1;
		}

		// A negative scroll means some tabs lie past the left edge.
		if (scroll < 0)
		{
			g.drawImage(this.rightArrowImage, 1, getInnerHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
		}

		// True when part of the strip lies past the right edge.
		if (scroll + total > this.getInnerWidth())
		{
			g.drawImage(this.leftArrowImage, this.getInnerWidth() - 1, this.getInnerHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
		}
	}

	/**
	 * Handle a touch event.
	 * @param x The screen touch x position.
	 * @param y The screen touch y position.
	 * @return true if the touch event has been handled.
	 */
	public final boolean handleTouch(int x, int y)
	{
		int new_selected = -1;
		int dx = scrollOffset();

		for (int i = 0; i < this.items.size(); i++)
		{
			String title = this.items.elementAt(i).toString();
			Font font = Fonts.plain;

			// if selected ...
			if (i == this.selected)
			{
				font = Fonts.bold;
			}

			// tab width
			int tabWidth = 5 + font.stringWidth(title) + 5;

			// Both ends are inclusive, so a touch on the spacer pixel can match two tabs; the
			// later tab wins.
			if (x >= dx && x <= dx + tabWidth)
			{
				new_selected = i;
			}

			dx += tabWidth + 1;
		}

		// if a new tab has been selected
		if (new_selected != -1)
		{
			// The selection is only reported here; the subclass decides whether to call
			// setSelected.
			onItemSelected(new_selected);
			return true;
		}

		return false;
	}

	protected void onItemSelected(int index)
	{
	}

	private final int[] leftArrowPixels =
	{
		-1, -1, 0, 0, 0, 0,
		-1, -16777216, -1, 0, 0, 0,
		-1, -16777216, -16777216, -1, 0, 0,
		-1, -16777216, -16777216, -16777216, -1, 0,
		-1, -16777216, -16777216, -16777216, -16777216, -1,
		-1, -16777216, -16777216, -16777216, -1, 0,
		-1, -16777216, -16777216, -1, 0, 0,
		-1, -16777216, -1, 0, 0, 0,
		-1, -1, 0, 0, 0, 0
	};

	private final int[] rightArrowPixels =
	{
		0, 0, 0, 0, -1, -1,
		0, 0, 0, -1, -16777216, -1,
		0, 0, -1, -16777216, -16777216, -1,
		0, -1, -16777216, -16777216, -16777216, -1,
		-1, -16777216, -16777216, -16777216, -16777216, -1,
		0, -1, -16777216, -16777216, -16777216, -1,
		0, 0, -1, -16777216, -16777216, -1,
		0, 0, 0, -1, -16777216, -1,
		0, 0, 0, 0, -1, -1
	};

	/**
	 * The arrays are declared before these fields, so they are already filled when the images are
	 * built.
	 */
	private Image leftArrowImage = Image.createRGBImage(this.leftArrowPixels, 6, 9, true);
	private Image rightArrowImage = Image.createRGBImage(this.rightArrowPixels, 6, 9, true);
}
