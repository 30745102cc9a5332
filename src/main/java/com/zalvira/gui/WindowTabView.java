package com.zalvira.gui;

import java.util.Hashtable;
import java.util.Vector;

// --------------------------------------------------------------------------

/**
 * 
 * A WindowTabView allows switching between windows based on a group. Windows
 * that are part of a group show all tabs of the group, and cycling between
 * windows switches the active tab as well as the active window.
 * 
 * Each group is specified by a name; the groups are kept track of in a static
 * table by name.
 * 
 */
public class WindowTabView extends TabView
{
	/**
	 * Hashtable where the key is the group name and the object is a Vector
	 * containing all of the tabs of that group.
	 */
	public static Hashtable groups = new Hashtable();

	/** The window that this tab is associated with. */
	public Window window = null;

	/** The name of the group that this tab is part of. */
	public String group = null;

	// --------------------------------------------------------------------------
	/**
	 * Constructs a WindowTabView for the given window.
	 */
	public WindowTabView(Window window, int x, int y, int width, int height)
	{
		super(x, y, width, height);
		this.window = window;
	}

	// --------------------------------------------------------------------------
	/**
	 * Changes the group that this window is part of. When changing groups this
	 * window is removed from its old group and added to the new group.
	 */
	public void setGroup(String newGroup)
	{
		// Remove this window from the old group if we currently have one.
		if (group != null)
		{
			// Get the old group vector.
			Vector groupVector = (Vector) groups.get(group);

			// Remove this tab from it.
			if (groupVector != null)
			{
				// The remaining tabs of the old group are refreshed next, so they stop showing
				// this tab's title.
				groupVector.removeElement(this);
			}

			// Update the remaining tabs of the old group.
			refreshGroup(group);
		}

		// Add ourselves to the new group.
		group = newGroup;

		// Null leaves the tab ungrouped. Setting the current group again removes and re-adds the
		// tab, moving it to the end: [A, B, C] with A re-set becomes [B, C, A].
		if (group != null)
		{
			// Get the new group vector. Create it if we have to.
			Vector groupVector = (Vector) groups.get(newGroup);

			// Empty group vectors are never removed from groups, so a name keeps its entry once
			// created.
			if (groupVector == null)
			{
				groupVector = new Vector();
				groups.put(newGroup, groupVector);
			}

			// Add this tab to it.
			groupVector.addElement(this);

			// Update the entire group to show the new group.
			refreshGroup(newGroup);
		}
	}

	// --------------------------------------------------------------------------
	/**
	 * Switches to the next window, and makes it the active window. If no window
	 * exists after this window, then the first window is made active.
	 */
	public void showNextWindow()
	{
		if (group != null)
		{
			// Get the group vector.
			Vector groupVector = (Vector) groups.get(group);

			if (groupVector != null)
			{
				// Calculate the next window (cycles).
				WindowTabView nextTab = (WindowTabView) groupVector
						.elementAt((indexInGroup() + 1) % groupVector.size());

				// Wraps to the first tab, e.g. index 2 of 3 gives 0. An index of -1 also gives 0.
				Window.setActiveWindow(nextTab.window);
			}
		}
	}

	/**
	 * Switches to the previous window, and makes it the active window. If no
	 * window exists prior to this window, then the last window is made
	 * active.
	 */
	public void showPreviousWindow()
	{
		if (group != null)
		{
			// Get the group vector.
			Vector groupVector = (Vector) groups.get(group);

			if (groupVector != null)
			{
				// Calculate the previous window (cycles).
				WindowTabView nextTab = (WindowTabView) groupVector
						.elementAt((indexInGroup() + groupVector.size() - 1)
								% groupVector.size());

				// Adding the size before subtracting keeps the operand non-negative, since % keeps
				// the sign of its left side. Index 0 of 3 gives 2.
				Window.setActiveWindow(nextTab.window);
			}
		}
	}

	// --------------------------------------------------------------------------

	/**
	 * Forces the entire group to have all of its tabs updated. Can be called by
	 * the window if the title of one of the tabs changes.
	 */
	public static void refreshGroup(String group)
	{
		if (group == null)
		{
			return;
		}

		Vector groupVector = (Vector) groups.get(group);

		// The group must already have a vector. setGroup creates it before refreshing.
		for (int i = 0; i < groupVector.size(); i++)
		{
			WindowTabView tab = (WindowTabView) groupVector.elementAt(i);
			tab.refreshTabs();
		}
	}

	// --------------------------------------------------------------------------

	/**
	 * Returns the index of the window in the group or -1 if not in a group.
	 */
	public final int indexInGroup()
	{
		if (group != null)
		{
			// Get the vector.
			Vector groupVector = (Vector) groups.get(group);

			if (groupVector != null)
			{
				// Find the index of this tab within the group.
				for (int i = 0; i < groupVector.size(); i++)
				{
					WindowTabView tab = (WindowTabView) groupVector
							.elementAt(i);

					if (tab == this)
					{
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Updates the tab titles of this tab view from its group, showing this
	 * tab as the active one.
	 */
	public final void refreshTabs()
	{
		// Get a vector of all of the windows that are part of this group.
		if (group != null)
		{
			// Get the vector.
			Vector groupVector = (Vector) groups.get(group);

			// Go through the vector and find ourself in the group.
			if (groupVector != null)
			{
				// Create a list of titles to go with these tabs.
				int currentTab = -1;
				Vector tabText = new Vector();
				for (int i = 0; i < groupVector.size(); i++)
				{
					WindowTabView tab = (WindowTabView) groupVector
							.elementAt(i);
					String tabTitle = "n/a";

					if (tab.window != null)
					{
						tabTitle = tab.window.getWindowTabViewTitle();
					}

					// Titles over 8 characters are cut to 8 plus "...", e.g. "Messages1" becomes
					// "Messages...". Titles of exactly 8 stay as they are.
					if (tabTitle.length() > 8)
					{
						tabTitle = tabTitle.substring(0, 8) + "...";
					}
					tabText.addElement(tabTitle);

					// Determine if we are the tab to highlight.
					if (tab == this)
					{
						// currentTab stays -1 if this tab is not in its own group's vector.
						currentTab = i;
					}
				}

				// Set the list of titles in this tab.
				this.setTabTitles(tabText);

				// Set the active tab for the tabview.
				this.setActiveTabIndex(currentTab);
			}
		}
	}

	/**
	 * Switches the active window to the window of the tab at the given index,
	 * wrapping around the group, if that tab has a window.
	 */
	public final void activateTab(int newTab)
	{
		if (group != null)
		{
			// Get the vector.
			Vector groupVector = (Vector) groups.get(group);

			if (groupVector != null)
			{
				// The newTab index can wrap around the vector.
				newTab = newTab % groupVector.size();
				WindowTabView newWindowTabView = (WindowTabView) groupVector
						.elementAt(newTab);

				// Tabs without a window are skipped silently.
				if (newWindowTabView.window != null)
				{
					Window.setActiveWindow(newWindowTabView.window);
				}
			}
		}
	}

	// --------------------------------------------------------------------------
}
// --------------------------------------------------------------------------
