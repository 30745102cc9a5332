import com.zalvira.gui.util.StringLocalizer;
import java.util.Vector;

import unnamed.SelectionListener;

/**
 * A screen with a grid of emoticons to pick from.
 */
public final class EmoticonPicker extends MenuScreen implements SelectionListener
{
	private GridList emoticonGrid = new GridList();
	private GridModel grid = new GridModel(20, 20);
	private Vector emoticons = new Vector();
	private MenuScreen previousScreen;
	private ChatScreen2 listener;

	/**
	 * Construct the screen.
	 */
	public EmoticonPicker()
	{
		super(StringLocalizer.translate("Select Emoticon"));
		
		MenuList leftMenuList = new MenuList();
		previousScreen = null;
		listener = null;
		
		// Hands the argument straight through; its meaning comes from MenuScreen.
		setScrollable(false);

		setLeftLabel(StringLocalizer.translate("Close"));
		setRightLabel("");

		grid.setItems(emoticons);
		emoticonGrid.setModel(grid);
		emoticonGrid.setSelectionListener(this);
		emoticonGrid.removeFocusFrame(false);

		// build smileys-emoticons mapping
		for (int i = 0; i < Instango.emoticonList.size(); i++)
		{
			NamedImage grup = (NamedImage) Instango.emoticonList.elementAt(i);

			if (grup.values.size() > 0 && grup.image != null)
			{
				String emo1 = (String) grup.values.firstElement();

				this.emoticons.addElement(new ImageTag(grup.image, emo1));
			}
		}

		addComponent(this.emoticonGrid);
	}
	
	/**
	 * Display the picker.
	 * @param listener Listener that is supposed to handle text.
	 */
	public final void show(ChatScreen2 listener)
	{
		this.listener = listener;
		// The screen is saved so that OK and back can return to it.
		this.previousScreen = MenuScreen.getCurrent();
		MenuScreen.showScreen(this);
	}


	public final void onSelectionChanged()
	{
	}

	public final void onItemSelected(int index, String text)
	{
	}

	/**
	 * Called when this screen is shown.
	 */
	public final void onShown()
	{
		emoticonGrid.setBounds(0, 0, getScreenWidth(), getContentHeight());
		emoticonGrid.removeBorder(false);
		super.onShown();
	}

	/**
	 * Key.
	 * @param keyCode Key code.
	 */
	public final void dispatchKeyPressed(int keyCode)
	{
		if (handleKey(keyCode) == true)
		{
			return;
		}
		
		// if ok ...
		else if (KeyCodes.mapKey(keyCode) == 7)
		{
			// if an emoticon is selected ...
			if (emoticonGrid.getPageStep() != -1)
			{
				ImageTag tag = (ImageTag)emoticons.elementAt(emoticonGrid.getPageStep());
				
				String marker = (String)tag.tag;
				
				if (listener != null)
				{
					listener.setInputText(marker);
				}

				MenuScreen.showScreen(previousScreen);
			}
		}
		// if back ...
		else if (KeyCodes.mapKey(keyCode) == 1)
		{
			MenuScreen.showScreen(previousScreen);
		}
		else
		{
			super.dispatchKeyPressed(keyCode);
		}
	}
}
