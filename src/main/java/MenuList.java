import java.util.Vector;

/**
 * A list of menu items.
 */
public final class MenuList extends Vector
{
	/**
	 * Enable or disable a menu item.
	 * @param mtemr The tag of the menu item.
	 * @param enabled true to enable the menu item, false to disable.
	 */
	public final void setItemEnabled(String mtemr, boolean enabled)
	{
		MenuItem menuItem;

		if ((menuItem = findItem(mtemr)) != null)
		{
			menuItem.setEnabled(enabled);
		}
	}

	/**
	 * Remove a menu item.
	 * @param mtemr The tag of the menu item.
	 */
	public final void removeItem(String mtemr)
	{
		MenuItem menuItem;

		// After a removal the following item moves into slot i and is then skipped, so two
		// matching neighbours are not both removed.
		for (int i = 0; i < size(); ++i)
		{
			menuItem = (MenuItem)this.elementAt(i);

			// Items holding a submenu are searched recursively and are never removed by tag
			// themselves.
			if (menuItem.submenu != null)
			{
				menuItem.submenu.removeItem(mtemr);
			}
			else if (menuItem.label.equals(mtemr))
			{
				this.removeElementAt(i);

				if (i < size() && ((MenuItem)this.elementAt(i)).submenu != null)
				{
					((MenuItem)this.elementAt(i)).submenu.removeItem(mtemr);
				}
			}
		}
	}

	/**
	 * Find a menu item and return it.
	 * @param mtemr The tag identifying the item.
	 * @return A menu item or null if no item was found.
	 */
	private MenuItem findItem(String mtemr)
	{
		// Depth-first, so a match inside an earlier submenu comes before one later in this list.
		MenuItem menuItem;

		for (int i = 0; i < size(); ++i)
		{
			menuItem = (MenuItem)this.elementAt(i);

			if (menuItem.submenu != null)
			{
				if ((menuItem = menuItem.submenu.findItem(mtemr)) != null)
				{
					return menuItem;
				}
			}
			else if (menuItem.label.equals(mtemr))
			{
				return menuItem;
			}
		}

		return null;
	}
}
