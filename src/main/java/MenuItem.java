import javax.microedition.lcdui.Command;

/**
 * A menu item, or a menu item with a sub menu.
 */
public final class MenuItem
{
	/**
	 * A plain item keeps an empty tag rather than null, so tag lookups in MenuList can call equals
	 * on it.
	 */
	protected String label = "";
	protected String hint = "";
	protected String value = null;
	protected MenuList submenu = null;
	protected boolean enabled = false;
	protected Command command = null;

	protected MenuItem()
	{
		this.hint = "-";
	}

	public MenuItem(String tag, String taglet)
	{
		this.label = tag;
		this.hint = taglet;
	}

	public MenuItem(MenuList submenu, String taglet)
	{
		// A submenu item is never matched by tag; MenuList searches inside its submenu instead.
		this.label = "%submenu%";
		this.submenu = submenu;
		this.hint = taglet;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final void setCommand(Command command)
	{
		this.command = command;
	}

	public final Command getCommand()
	{
		return this.command;
	}

	private int index;

	/**
	 * The index is set and read only through these static accessors, from code in the same
	 * package.
	 */
	static int getIndex(MenuItem menuItem)
	{
		return menuItem.index;
	}

	static void setIndex(MenuItem menuItem, int i)
	{
		menuItem.index = i;
	}
}
