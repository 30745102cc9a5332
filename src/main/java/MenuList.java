import java.util.Vector;

/**
 * A list of menu items.
 */
public final class MenuList extends Vector
{
	/**
	 * Disable or enable a menu item.
	 * @param tag The tag of the menu item.
	 * @param disabled true to disable the menu item, false to enable it.
	 */
	public final void setItemDisabled(String tag, boolean disabled)
	{
		MenuItem menuItem;

		if ((menuItem = findItem(tag)) != null)
		{
			menuItem.setDisabled(disabled);
		}
	}

	/**
	 * Remove a menu item.
	 * @param tag The tag of the menu item.
	 */
	public final void removeItem(String tag)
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
				menuItem.submenu.removeItem(tag);
			}
			else if (menuItem.tag.equals(tag))
			{
				this.removeElementAt(i);

				if (i < size() && ((MenuItem)this.elementAt(i)).submenu != null)
				{
					((MenuItem)this.elementAt(i)).submenu.removeItem(tag);
				}
			}
		}
	}

	/**
	 * Find a menu item and return it.
	 * @param tag The tag identifying the item.
	 * @return A menu item or null if no item was found.
	 */
	private MenuItem findItem(String tag)
	{
		// Depth-first, so a match inside an earlier submenu comes before one later in this list.
		MenuItem menuItem;

		for (int i = 0; i < size(); ++i)
		{
			menuItem = (MenuItem)this.elementAt(i);

			if (menuItem.submenu != null)
			{
				if ((menuItem = menuItem.submenu.findItem(tag)) != null)
				{
					return menuItem;
				}
			}
			else if (menuItem.tag.equals(tag))
			{
				return menuItem;
			}
		}

		return null;
	}
}
