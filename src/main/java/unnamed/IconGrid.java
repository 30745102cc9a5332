package unnamed;

/**
 * A scrollable grid of icons.
 */
public final class IconGrid extends ScrollView
{
	public Adapter adapter; // Supplies and paints the grid's items.

	public GridListener listener;

	public int selectedIndex = 0;

	public int gap = 0; // Gap between images.
	
	/**
	 * Needs the inner width to fit at least one cell. Otherwise this is 0, and the % and / in the
	 * helpers below throw ArithmeticException.
	 */
	private int getColumns()
	{
		return getInnerWidth() / (adapter.getItemWidth() + gap);
	}
	
	private int getColumnOf(int index)
	{
		return index % getColumns();
	}
	
	private int getRowOf(int index)
	{
		return index / getColumns();
	}
	
	/**
	 * For example, with gap 2, item width 30 and 4 columns, index 5 is in column 1, so x = 2 + 1 *
	 * 32 = 34.
	 */
	private int getXOf(int index)
	{
		return gap + getColumnOf(index) * (adapter.getItemWidth() + gap);
	}
	
	private int getYOf(int index)
	{
		return gap + getRowOf(index) * (adapter.getItemHeight() + gap);
	}
	
	private int getCellWidth()
	{
		return adapter.getItemWidth() + gap;
	}
	
	private int getCellHeight()
	{
		return adapter.getItemHeight() + gap;
	}
	
	public final int getContentHeight()
	{
		int height = 0;
		int last;
		if ((last = adapter.getItemCount() - 1) >= 0)
			height = getYOf(last) + getCellHeight();

		return height;
	}

	public final void paintOverlay(Graphics2 g)
	{
		// Paint all visible items.
		g.getClipX();
		int clipTop    = g.getClipY();
		g.getClipWidth();
		int clipHeight = g.getClipHeight();

		if (adapter != null)
		{
			// -1 marks no selection. The next arrow key then selects item 0.
			int count = adapter.getItemCount();
			// If selection is out of boundaries, then reset it.
			if (selectedIndex < 0 || selectedIndex >= count)
				selectedIndex = -1;

			for (int i = 0; i < count; i++)
			{
				int x = getXOf(i);
				int y = getYOf(i);
				int w = getCellWidth();
				int h = getCellHeight();

				// Paints only cells whose vertical range overlaps the clip.
				if ((clipTop <= y+h) && (clipTop + clipHeight >= y))
					adapter.paintItem(g, i, x, y, w, h, i == selectedIndex);
			}
		}
	}

	public final void handleKey(int key)
	{
		int oldCursor = selectedIndex;
		int dy = 0;

		if (KeyMapper.mapKeyCode(key) == 32003) // Up
			dy = -getColumns();
		else if (KeyMapper.mapKeyCode(key) == 32004) // Down
			dy = getColumns();
		else if (KeyMapper.mapKeyCode(key) == 32006) // Right
			dy = 1;
		else if (KeyMapper.mapKeyCode(key) == 32005) // Left
			dy = -1;
		else
			super.handleKey(key);

		// If any of the arrow keys was pressed handle it.
		if (dy != 0)
		{
			if (adapter != null)
			{
				if (selectedIndex != -1)
				{
					// Adding the count to the remainder keeps the result non-negative for any step, so
					// moves wrap. For example, with 10 items, index 1 and dy -4, the result is 7.
					selectedIndex = ((selectedIndex + dy) % adapter.getItemCount() + adapter.getItemCount()) % adapter.getItemCount();
					
					if (!isCellVisible(selectedIndex))
						setPosition(getYOf(selectedIndex) - 10);
				}
				else
					selectedIndex = 0;
			}

			// If cursor moved, repaint.
			if (oldCursor != -1)
				scrollToCell(oldCursor);
			
			// If cursor moved, repaint.
			scrollToCell(selectedIndex);
		}
	}
	
	private boolean isCellVisible(int index) {
		// A cell counts as visible only if it fits entirely inside the viewport.
		return (adapter != null) && (getYOf(index) >= position) && ((getYOf(index) + getCellHeight()) < (position + getInnerHeight()));
	}
	
	private void scrollToCell(int index) {
		if (adapter != null) {
			setBoundsOffset(getXOf(index), getYOf(index) - position, getCellWidth(), getCellHeight());
		}
	}	
}
