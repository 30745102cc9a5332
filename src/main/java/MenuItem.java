/*
 * Holds a menu entry's tag, text, optional submenu, disabled flag and command.
 */
import javax.microedition.lcdui.Command;

/**
 * A menu item, or a menu item with a sub menu.
 */
public final class MenuItem
{
	protected String tag = "";
	protected String text = "";
	protected String value = null;
	protected MenuList submenu = null;
	protected boolean disabled = false;
	protected Command command = null;

	/**
	 * An item built this way has text "-" and an empty tag.
	 */
	protected MenuItem()
	{
		this.text = "-";
	}

	public MenuItem(String tag, String text)
	{
		this.tag = tag;
		this.text = text;
	}

	public MenuItem(MenuList submenu, String text)
	{
		// MenuList tells submenus apart by a non-null submenu, not by this tag.
		this.tag = "%submenu%";
		this.submenu = submenu;
		this.text = text;
	}

	public final void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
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
	 * The index is reached only through these static accessors.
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
