/*
 * Lets the user walk the device file systems through JSR-75 and pick a file. path holds the URL of
 * the folder listed, or "" for the list of roots. load fills entries from path and resets the
 * selection; keyPressed changes path and calls load again, or hands a file's URL and name to the
 * handler. Names ending in '/' are treated as folders, as listRoots and list return them.
 */
package com.zalvira;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.ListView;
import com.zalvira.gui.Skin;
import com.zalvira.gui.Theme;
import com.zalvira.gui.Window;
import com.zalvira.gui.util.StringLocalizer;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

/**
 * Browses the phone's file systems (JSR-75): the roots, then folders (ending in '/') and files;
 * ".." goes up. The file picked goes to the handler with its full file:/// URL.
 */
public class FileSelectWindow extends Window implements ListView.DataSource
{
	public ListView list = new ListView();
	/**
	 * The strings shown, in order; inside a folder the first is "..", the rest as the file system
	 * returned them.
	 */
	public Vector entries = new Vector();
	/** The folder listed, "" for the roots. */
	public String path = "";
	public FileSelectWindowEventHandler eventHandler;

	public FileSelectWindow(FileSelectWindowEventHandler eventHandler)
	{
		super(StringLocalizer.translate("Select File"));
		this.eventHandler = eventHandler;
		setScrollable(false);
		setLeftSoftkeyTitle(StringLocalizer.translate("Open"));
		setRightSoftkeyTitle(StringLocalizer.translate("Cancel"));
		list.setDataSource(this);
		list.setShowBorder(false);
		list.setShowFocus(false);
		addView(list);
		// The first listing shows the roots, because path starts empty.
		load();
	}

	public void showNotify()
	{
		list.setPosition(0, 0, getViewAreaWidth(), getViewAreaHeight());
		super.showNotify();
	}

	/** Lists the folder; a folder that cannot be read shows only "..". */
	public final void load()
	{
		entries.removeAllElements();
		try
		{
			Enumeration names;
			if (path.length() == 0)
			{
				names = FileSystemRegistry.listRoots();
			}
			else
			{
				// Added before the folder is opened, so even a folder that fails to open still
				// offers the way back up.
				entries.addElement("..");
				FileConnection folder = (FileConnection) Connector.open(path, Connector.READ);
				try
				{
					names = folder.list("*", false);
				}
				finally
				{
					// The connection is closed whether list succeeds or throws; the names are read
					// after the close.
					folder.close();
				}
			}
			while (names.hasMoreElements())
			{
				entries.addElement(names.nextElement());
			}
		}
		catch (Exception e)
		{
			// A failure, such as a missing permission or a removed card, keeps whatever entries
			// were added before it.
			System.out.println(e.getMessage());
		}
		// Each new listing starts with its first row selected.
		list.setSelectionIndex(0);
		list.invalidate();
	}

	public void keyPressed(int keyCode)
	{
		int action = KeyMapper.getKeyAction(keyCode);
		int index = list.getSelectionIndex();
		if ((action == KeyMapper.LEFTSOFTKEY || action == KeyMapper.SELECT) && index >= 0 && index < entries.size())
		{
			String name = (String) entries.elementAt(index);
			if (name.equals(".."))
			{
				// up one folder; from a root back to the roots
				String parent = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
				path = parent.equals("file:///") ? "" : parent;
				load();
			}
			else if (name.endsWith("/"))
			{
				path = (path.length() == 0 ? "file:///" : path) + name;
				load();
			}
			else if (eventHandler != null)
			{
				// path ends in '/', so path + name is the file's full URL; the bare name is passed
				// as well.
				eventHandler.onFileSelected(this, path + name, name);
			}
		}
		else if (action == KeyMapper.RIGHTSOFTKEY)
		{
			Window.setActiveWindow(Instango.rosterWindow);
		}
		else
		{
			super.keyPressed(keyCode);
		}
	}

	public int getItemHeight(int index)
	{
		// One line of the default font plus 2 pixels above and below, matching the y + 2 offset in
		// paintItem.
		return Skin.fontDefault.getHeight() + 4;
	}

	public int getItemCount()
	{
		return entries.size();
	}

	public void paintItem(GraphicsEx g, int index, int x, int y, int width, int height, boolean focused)
	{
		if (focused)
		{
			g.fillRectWithVerticalGradient(x, y, width, height, Theme.getDefaultThemeColor("colorSelectionBkgdGrTop"), Theme.getDefaultThemeColor("colorSelectionBkgdGrBottom"));
			Theme.setColor(g, "colorSelectionText");
		}
		else
		{
			g.setColor(Theme.getDefaultThemeColor("colorWindowText"));
		}
		Skin.fontDefault.drawString(g, (String) entries.elementAt(index), x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
	}
}
