/*
 * Builds an editable form from a Settings object and writes the edits back to it. showSettings
 * lays out one caption per group and one control per visible setting, and stores each control in
 * controls at that setting's own index. saveSettings walks the same indices to copy each control's
 * state into its setting. In keyPressed, the save key calls saveSettings and then onSaved, the
 * cancel key calls onCanceled without writing anything, and any other key goes to the base window.
 * showSettings must run before a save, because saving reads currentSettings.
 */
package com.zalvira.gui.util;

import com.zalvira.gui.Caption;
import com.zalvira.gui.CheckBox;
import com.zalvira.gui.ComboBox;
import com.zalvira.gui.DeviceInfo;
import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.Skin;
import com.zalvira.gui.TextField;
import com.zalvira.gui.Theme;
import com.zalvira.gui.Window;

import java.util.Vector;

public class SettingsWindow extends Window
{
	public Vector controls = new Vector(); // Same number of elements as settings.getSettings(); represents screen controls placed according to order in the setings vector
	/**
	 * Set by showSettings and null until then; saveSettings and both callbacks read it.
	 */
	public Settings currentSettings = null;
	/**
	 * Optional: when it is null, saving still writes values back, and only the callbacks are
	 * skipped.
	 */
	public EventHandler eventHandler;

	/**
	 * Both callbacks receive this window and the settings last shown; onSaved runs only after the
	 * values have been written back.
	 */
	public interface EventHandler
	{
		public void onSaved(SettingsWindow settingsWindow, Settings settings);
		public void onCanceled(SettingsWindow settingsWindow, Settings settings);
	}

	// Create an empty settings window
	public SettingsWindow()
	{
		// The title and softkey labels pass through StringLocalizer, which returns the text
		// unchanged when no translation is loaded for it.
		super(StringLocalizer.translate("Settings"));

		setLeftSoftkeyTitle(StringLocalizer.translate("Save"));
		setRightSoftkeyTitle(StringLocalizer.translate("Cancel"));
	}
	
	public void setEventHandler(EventHandler eventHandler)
	{
		this.eventHandler = eventHandler;
	}
	
	public void showNotify()
	{
		super.showNotify();
	}
		
	public void keyPressed(int key)
	{
		// Left softkey saves
		if (KeyMapper.getKeyAction(key) == 32001)
		{
			// Values are written back before onSaved runs, so the handler sees the edited
			// settings.
			saveSettings();
			
			if (eventHandler != null)
				eventHandler.onSaved(this, currentSettings);
		}
		// Right softkey cancels
		else if (KeyMapper.getKeyAction(key) == 32002)
		{
			if (eventHandler != null)
				eventHandler.onCanceled(this, currentSettings);
		}
		else
		{
			super.keyPressed(key);
		}
	}
	
	public void paintViewArea(GraphicsEx g)
	{
	}
	
	// Show a list of controls with current configuration
	public void showSettings(Settings settings)
	{
		// A null group list shows every group that has a visible setting.
		showSettings(settings, null);
	}		
	
	// Show a list of controls with current configuration
	public void showSettings(Settings settings, Vector showGroups)
	{
		Setting setting;
		Caption caption;
		
		currentSettings = settings;
		
		Vector settingList = currentSettings.getSettings();
		
		int y = 0, margin = 3;
		int captionMargin = 4;
		
		removeViews();
		
		// setSize pads with nulls, so a setting that gets no control below keeps a null entry, and
		// saveSettings skips it.
		controls.setSize(settingList.size());
		
		// Get the list of groups that have visible settings
		Vector groups = new Vector();
		
		// Groups are collected in order of first appearance among titled, non-hidden settings; for
		// settings in groups Net, UI, Net, the form shows Net and then UI, with both Net settings
		// under the first caption.
		for (int i = 0; i < settingList.size(); i++)
		{
			// Skip if no label included
			if ((setting = (Setting)settingList.elementAt(i)).getTitle().length() == 0)
				continue;
			// Skip hidden
			else if (setting.isHidden())
				continue;
			// Skip if we're not in a group we want to show
			if (groups.indexOf(setting.getGroup()) == -1)
				if (showGroups == null || showGroups.indexOf(setting.getGroup()) != -1)
					groups.addElement(setting.getGroup());
		}
		
		for (int i = 0; i < groups.size(); i++)
		{
			String group = (String)groups.elementAt(i);
			
			// Add a caption
			caption = new Caption(group); caption.setShowUnderline(true);
			caption.setTextFont(Skin.fontControlBold);
			caption.setBackgroundColor(Theme.getDefaultThemeColor("colorWindowCaptionBkgd"));
			caption.setTextColor (Theme.getDefaultThemeColor("colorWindowCaptionText"));
			// The caption is first placed inset with its preferred height, then reset to full
			// width at x 0 with its fitted height.
			addView(caption); caption.setPosition(captionMargin, y, c_3()-captionMargin-captionMargin, Caption.getPreferredHeight()); caption.setPosition(0, y, c_3(), caption.getHeightToFit());
			y += caption.getHeightToFit() + margin;
			
			for (int j = 0; j < settingList.size(); j++)
			{
				// Skip if no label included
				if ((setting = (Setting)settingList.elementAt(j)).getTitle().length() == 0)
					continue;
				// Skip hidden
				else if (setting.isHidden())
					continue;
				// Skip if we're not in this group
				else if (!setting.getGroup().equals(group))
					continue;
				
				// Boolean
				if (setting.type == 0)
				{
					CheckBox checkBox;
					
					checkBox = new CheckBox(setting.getTitle());
					addView(checkBox); checkBox.setPosition(4, y, c_3()-4-4, CheckBox.getPreferredHeight());
					checkBox.setChecked((Boolean)setting.getValue());
					// The control is stored at j, the setting's index in the full list rather than
					// a count of shown controls, so saveSettings can pair it with its setting by
					// index.
					controls.setElementAt(checkBox, j);

					// Each control is placed twice: first with the class's preferred height, then
					// again with getHeightToFit once its content is set.
					checkBox.setPosition(4, y, c_3()-4-4, checkBox.getHeightToFit());
					y += checkBox.getHeightToFit();
				}
				// String or password
				else if (setting.type == 1 || setting.type == 2)
				{
					TextField textField;
						
					textField = new TextField(setting.getTitle());
					addView(textField); textField.setPosition(4, y, c_3()-4-4, TextField.getPreferredHeight());
					// Type 2 differs from type 1 only by the password style on the same text
					// field.
					if (setting.type == 2)
						textField.setPasswordStyle(true);
					textField.setText((String)setting.getValue());
					controls.setElementAt(textField, j);
					
					textField.setPosition(4, y, c_3()-4-4, textField.getHeightToFit());
					y += textField.getHeightToFit();
				}
				// Integer
				else if (setting.type == 4)
				{
					TextField textField;
						
					textField = new TextField(setting.getTitle());
					addView(textField); textField.setPosition(4, y, c_3()-4-4, TextField.getPreferredHeight());
					textField.setNumberStyle(true);
					// The stored Integer is shown as decimal text in a numeric field.
					textField.setText(((Integer)setting.getValue()).toString());
					controls.setElementAt(textField, j);
					
					textField.setPosition(4, y, c_3()-4-4, textField.getHeightToFit());
					y += textField.getHeightToFit();
				}
				// Enumeration
				else if (setting.type == 3)
				{
					ComboBox comboBox;
					
					comboBox = new ComboBox(setting.getTitle());
					addView(comboBox); comboBox.setPosition(4, y, c_3()-4-4, ComboBox.getPreferredHeight());
					comboBox.setItems(((Setting.Enum)setting.getValue()).getItemLabels());
					comboBox.selectItemIndex(((Setting.Enum)setting.getValue()).getSelectedItemIndex());
					controls.setElementAt(comboBox, j);
					
					comboBox.setPosition(4, y, c_3()-4-4, comboBox.getHeightToFit());
					y += comboBox.getHeightToFit();
				}
				
				// Add an info label if present
				if (setting.getInfo().length() > 0)
				{
					caption = new Caption(setting.getInfo());
					addView(caption); caption.setPosition(4, y, c_3()-4-4, Caption.getPreferredHeight());
					caption.setTextColor(128, 128, 128);
					caption.setPosition(4, y, c_3()-4-4, caption.getHeightToFit());
					y += caption.getHeightToFit();
				}
				
				// For a caption 20 high and a checkbox 18 high, with no info and no touchpad, the
				// caption sits at y 0, the checkbox at 23, the next control at 44, and the group
				// ends at 49 after the extra margin + 2.
				y += margin;
				
				// Touch devices get 10 extra pixels between settings.
				if (DeviceInfo.hasTouchpad())
					y += 10;
			}
			
			y += margin + 2;
		}
	}

	// Save settings back to vector
	public void saveSettings()
	{
		// Save current settings back
		Vector settingList = currentSettings.getSettings();
		
		// The loop covers the full list, so i matches the indices used for controls in
		// showSettings.
		for (int i = 0; i < settingList.size(); i++)
		{
			Setting setting;
			
			// Save info for each settings
			if ((setting = (Setting)settingList.elementAt(i)) != null && controls.elementAt(i) != null)
			{
				if (setting.type == 0)
				{
					CheckBox checkBox;
					checkBox = (CheckBox)controls.elementAt(i);
					
					setting.setValue(new Boolean(checkBox.isChecked()));
				}
				else if (setting.type == 1 || setting.type == 2)
				{
					TextField textField;
					textField = (TextField)controls.elementAt(i);
					
					setting.setValue(new String(textField.getText()));
				}
				else if (setting.type == 4)
				{
					TextField textField;
					textField = (TextField)controls.elementAt(i);
					
					try
					{
						setting.setValue(Integer.valueOf(textField.getText()));
					}
					catch (NumberFormatException e)
					{
						// keep the previous value when the text is not a number
					}
				}
				else if (setting.type == 3)
				{
					ComboBox comboBox;
					// The enum inside the setting is updated in place rather than replaced.
					comboBox = (ComboBox)controls.elementAt(i);
					
					((Setting.Enum)setting.getValue()).selectItemIndex(comboBox.getSelectedItem());
				}
			}			
		}
	}			
}
