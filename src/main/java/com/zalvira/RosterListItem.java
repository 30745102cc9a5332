/*
 * One row of the roster list: a group header when groupName is set, or a contact when rosterItem
 * is set. Each constructor fills exactly one of them. The owning view supplies the list style and
 * each group's expanded state. getDrawHeight and draw must agree on layout, and both use
 * isExpanded and getInfoLineCount to size and place the info lines under a contact's name. Contact
 * rows read the small avatar from the shared contacts data, which creates an empty record for a
 * JID that has none.
 */
package com.zalvira;

import com.zalvira.gui.DeviceInfo;
import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.Skin;
import com.zalvira.gui.Theme;
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.util.StringUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RosterListItem
{
	public String groupName;
	public String groupItemCountStr;
	public RosterItem rosterItem;

	private final RosterView view;

	public RosterListItem(RosterView view, String groupName)
	{
		this.view = view;
		this.groupName = null;
		this.groupItemCountStr = null;
		this.rosterItem = null;
		this.groupName = groupName;
	}

	public RosterListItem(RosterView view, RosterItem rosterItem)
	{
		this.view = view;
		this.groupName = null;
		this.groupItemCountStr = null;
		this.rosterItem = null;
		this.rosterItem = rosterItem;
	}

	/**
	 * Group rows only, since groupName is dereferenced. Names are compared after translation, so
	 * they match the localized labels. Status groups get no count, channel groups show the total
	 * as "(5)", and every other group shows "(available/total)"; for example, 3 of 7 online gives
	 * "(3/7)".
	 */
	public void setSubItemCount(int itemsInGroup, int availItemsInGroup)
	{
		if (this.groupName.equals(StringLocalizer.translate("Pending Authorizations")) || this.groupName.equals(StringLocalizer.translate("Conversations"))||
		this.groupName.equals(StringLocalizer.translate("Unread"))||this.groupName.equals(StringLocalizer.translate("Offline")))
		{
			this.groupItemCountStr = null;
		}
		else if (this.groupName.equals(StringLocalizer.translate("SMS"))||this.groupName.equals(StringLocalizer.translate("E-Mail"))||
		this.groupName.equals(StringLocalizer.translate("RSS"))|| this.groupName.equals(StringLocalizer.translate("Phone")))
		{
			this.groupItemCountStr = new StringBuffer().append("(").append(Integer.toString(itemsInGroup)).append(")").toString();
		}
		else
		{
			this.groupItemCountStr = new StringBuffer().append("(").append(Integer.toString(availItemsInGroup)).append("/").append(Integer.toString(itemsInGroup)).append(")").toString();
		}
	}

	/**
	 * Contact rows delegate to the roster item, and group rows match their name with the keypad
	 * filter. A row with neither set never matches.
	 */
	public boolean matchesFilter(String filter)
	{
		if (this.rosterItem != null)
		{
			return this.rosterItem.matchesFilter(filter);
		}
		else if (this.groupName != null)
		{
			return StringUtils.matchesKeypadFilter(this.groupName, filter);
		}
		return false;
	}

	/**
	 * Style 0 expands every row. Style 1 also expands the selected contact when it has an active
	 * chat, a status message or a small avatar. Under any style, a contact with active chats is
	 * expanded. Outside style 0 this dereferences rosterItem, so it holds only for contact rows.
	 */
	public boolean isExpanded(boolean isSelected)
	{
		if (this.view.getRosterListStyle() == 0)
		{
			return true;
		}
		else if (this.view.getRosterListStyle() == 1)
		{
			if (isSelected && (this.rosterItem.activeChatCount > 0 || this.rosterItem.getHighestPrioStatusMsg().length() > 0 || Instango.getContactsData().getOrCreateDataForJID(this.rosterItem.jid).getAvatarSmall() != null))
			{
				return true;
			}
		}
		if (this.rosterItem.activeChatCount > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Counts the lines drawn under the name in the expanded layout, from 0 to 4: last message
	 * (only while a chat is active), status message, location and activity.
	 */
	public int getInfoLineCount()
	{
		int infoLines = 0;
		if (this.rosterItem.activeChatCount > 0 && this.rosterItem.getLastMsg() != null)
		{
			infoLines++;
		}
		if (this.rosterItem.getHighestPrioStatusMsg().length() > 0)
		{
			infoLines++;
		}
		if (this.rosterItem.getLocation() != null && this.rosterItem.getLocation().getDescription() != null)
		{
			infoLines++;
		}
		if (this.rosterItem.getActivity() != null && this.rosterItem.getActivity().getTitle() != null)
		{
			infoLines++;
		}
		return infoLines;
	}

	public int getDrawHeight(int itemIndex, boolean isItemSelected)
	{
		int start;
		// The small-font line is at least 11px, the same rule draw uses for lineHeightSmall, so
		// the computed heights and the drawn positions stay in step.
		int low = Math.max(11, Skin.fontSmall.getHeight());
		if (this.groupName != null)
		{
			start = Math.max(16, Skin.fontRosterGroup.getHeight());
			return start + 2;
		}
		else if (this.rosterItem != null)
		{
			// Expanded height is the larger of the avatar and text stacks plus 1px borders. For
			// example, a 14px name font, two 11px info lines and a 24px avatar give text 36 and
			// avatar 30, so the method returns 38. Collapsed rows and group rows use max(16,
			// font)+2, and a row with neither field set gets 0.
			if (isExpanded(isItemSelected))
			{
				Image avatarSmall = Instango.getContactsData().getOrCreateDataForJID(rosterItem.jid).getAvatarSmall();
				// The extra 6px leaves room for the white backing and grey frame that draw paints
				// around the avatar.
				int avatarHeight = (avatarSmall == null) ? 18 : avatarSmall.getHeight() + 6;
				int textHeight = Skin.fontRosterItem.getHeight() + low * getInfoLineCount();
				if (avatarHeight > textHeight)
				{
					return avatarHeight + 1 /* top border */ + 1 /* bottom border */;
				}
				else
				{
					return textHeight + 1 /* top border */ + 1 /* bottom border */;
				}
			}
			else
			{
				start = Math.max(16, Skin.fontRosterItem.getHeight());
				return start + 2;
			}
		}
		else
		{
			return 0;
		}
	}

	/**
	 * x and y are the row's left and top edges; width and height are its size.
	 */
	public void draw(GraphicsEx g, int x, int y, int width, int height, int itemIndex, boolean isItemSelected)
	{
		int t;
		if (this.groupName != null)
		{
			if (isItemSelected)
			{
				g.fillRectWithVerticalGradient(x, y, width, height, Theme.activeTheme.getColor("colorSelectionBkgdGrTop"), Theme.activeTheme.getColor("colorSelectionBkgdGrBottom"));
			}
			else
			{
				Theme.setColor(g, "colorRosterGroupGrBottom");
				g.fillRectWithGloss(x, y, width, height);
			}
			// The expand arrow is taken from strip column 32 when expanded and 16 when collapsed.
			// It is right-aligned 1px from the edge and centred vertically.
			if (this.view.isGroupExpanded(this.groupName))
			{
				g.drawRegion(Theme.getDefaultThemeImage("imgIcons"), 32, 0, 16, 16, 0, x + width - 1 - 16, y + (height - 16) / 2, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawRegion(Theme.getDefaultThemeImage("imgIcons"), 16, 0, 16, 16, 0, x + width - 1 - 16, y + (height - 16) / 2, Graphics.TOP | Graphics.LEFT);
			}
			if (isItemSelected)
			{
				Theme.setColor(g, "colorSelectionText");
			}
			else
			{
				Theme.setColor(g, "colorRosterGroupText");
			}
			String groupLabel = this.groupName;
			if (this.groupName.equals(""))
			{
				groupLabel = StringLocalizer.translate("ungrouped");
			}
			// On touch devices the label is centred vertically by anchoring its bottom at
			// (height+fontHeight)/2; otherwise it hangs 2px below the row top.
			if (DeviceInfo.hasTouchpad())
			{
				Skin.fontRosterGroup.drawString(g, groupLabel, x + 3, y + (height + Skin.fontRosterGroup.getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
			}
			else
			{
				Skin.fontRosterGroup.drawString(g, groupLabel, x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
			}
			t = Skin.fontRosterGroup.stringWidth(groupLabel);
			// The count label appears only on expanded groups that have one, placed 3px after the
			// group label's width t.
			if (this.view.isGroupExpanded(this.groupName) && this.groupItemCountStr != null)
			{
				if (DeviceInfo.hasTouchpad())
				{
					Skin.fontRosterItem.drawString(g, this.groupItemCountStr, x + 3 + t + 3, y + (height + Skin.fontRosterGroup.getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
				}
				else
				{
					Skin.fontRosterItem.drawString(g, this.groupItemCountStr, x + 3 + t + 3, y + 2, Graphics.TOP | Graphics.LEFT);
				}
				Skin.fontRosterItem.stringWidth(this.groupItemCountStr);
			}
		}
		else if (this.rosterItem != null)
		{
			if (isItemSelected)
			{
				g.fillRectWithVerticalGradient(x, y, width, height, Theme.activeTheme.getColor("colorSelectionBkgdGrTop"), Theme.activeTheme.getColor("colorSelectionBkgdGrBottom"));
			}
			else if (this.view.getRosterListStyle() == 0 && itemIndex % 2 == 0)
			{
				Theme.setColor(g, "colorWindowHiliteBkgd");
				g.fillRect(x, y, width, height - 1);
			}
			Image img = Instango.getServiceIconForJid(this.rosterItem.jid);
			// index of the presence icon within the service icon strip
			int iconId = 0;
			// Unavailable contacts use icon 5, and presence values 0 to 4 use the icon of the same
			// index. Any other value keeps icon 0. Icons are 16px wide, so icon n starts at x =
			// 16n in the service strip.
			if (this.rosterItem.isUnavailable())
			{
				iconId = 5;
			}
			else
			{
				int status = this.rosterItem.getHighestPrioPresence();
				if (status == 0)
				{
					iconId = 0;
				}
				else if (status == 1)
				{
					iconId = 1;
				}
				else if (status == 2)
				{
					iconId = 2;
				}
				else if (status == 3)
				{
					iconId = 3;
				}
				else if (status == 4)
				{
					iconId = 4;
				}
			}
			int iconsWidth = 0;
			int color;
			int statusColor;
			// The name colour follows selection and availability, while the status text is always
			// drawn with a dim colour.
			if (isItemSelected)
			{
				if (this.rosterItem.isUnavailable())
				{
					color = Theme.getDefaultThemeColor("colorSelectionTextDim");
					statusColor = Theme.getDefaultThemeColor("colorSelectionTextDim");
				}
				else
				{
					color = Theme.getDefaultThemeColor("colorSelectionText");
					statusColor = Theme.getDefaultThemeColor("colorSelectionTextDim");
				}
			}
			else if (this.rosterItem.isUnavailable())
			{
				color = Theme.getDefaultThemeColor("colorWindowTextDim");
				statusColor = Theme.getDefaultThemeColor("colorWindowTextDim");
			}
			else
			{
				color = Theme.getDefaultThemeColor("colorWindowText");
				statusColor = Theme.getDefaultThemeColor("colorWindowTextDim");
			}
			// The icon is centred on the row's middle.
			g.drawRegion(img, iconId * 16, 0, 16, 16, 0, x + 3 + iconsWidth, y + height / 2, Graphics.VCENTER | Graphics.LEFT);
			iconsWidth += 16;
			// Collapsed layout puts the name, an optional unread or chat indicator, and the status
			// message on one line sharing the bottom edge t.
			if (!isExpanded(isItemSelected))
			{
				t = y + (height + Skin.fontRosterItem.getHeight()) / 2;
				g.setColor(color);
				Skin.fontRosterItem.drawString(g, this.rosterItem.getDisplayName(), x + 3 + 16 + 3, t, Graphics.BOTTOM | Graphics.LEFT);
				if (this.rosterItem.getUnreadMsgCount() > 0)
				{
					// Setting 35 pushes the status text past the indicator. With a name of width
					// w, the indicator spans x+22+w+3 to x+41+w, and the status then starts 3px
					// after it. Without an indicator, iconsWidth stays 16 and the status starts
					// 3px after the name.
					iconsWidth = 35;
					g.drawRegion(Theme.getDefaultThemeImage("imgIcons"), 192, 0, 16, 16, 0, x + 3 + 16 + 3 + Skin.fontRosterItem.stringWidth(this.rosterItem.getDisplayName()) + 3, y + height / 2, Graphics.VCENTER | Graphics.LEFT);
				}
				else if (this.rosterItem.activeChatCount > 0)
				{
					iconsWidth = 35;
					g.drawRegion(Theme.getDefaultThemeImage("imgIcons"), 64, 0, 16, 16, 0, x + 3 + 16 + 3 + Skin.fontRosterItem.stringWidth(this.rosterItem.getDisplayName()) + 3, y + height / 2, Graphics.VCENTER | Graphics.LEFT);
				}
				if (this.rosterItem.getHighestPrioStatusMsg().length() > 0 && Instango.getSettingBoolean("contactlist.showpresencemsg", true))
				{
					g.setColor(statusColor);
					String statusText = this.rosterItem.getHighestPrioStatusMsg();
					Skin.fontRosterItem.drawString(g, statusText, x + 3 + iconsWidth + 3 + Skin.fontRosterItem.stringWidth(this.rosterItem.getDisplayName()) + 3, t, Graphics.BOTTOM | Graphics.LEFT);
				}
				// Returning here means collapsed rows never draw the avatar.
				return;
			}
			else
			{
				int lineHeightSmall;
				int unreadMsgCount = this.rosterItem.getUnreadMsgCount();
				lineHeightSmall = Math.max(11, Skin.fontSmall.getHeight());
				String displayName = this.rosterItem.getDisplayName();
				if (unreadMsgCount > 0)
				{
					// Shows the unread count after the name, e.g. "Alice (2)".
					displayName = new StringBuffer().append(this.rosterItem.getDisplayName()).append(" (").append(unreadMsgCount).append(")").toString();
				}
				g.setColor(color);
				// Centres the block formed by the name and n info lines of height L. For height
				// 38, font 14, L 11 and n 2: (38+14+22)/2 = 37, and 37−22 puts the name's bottom
				// at y+15.
				Skin.fontRosterItem.drawString(g, displayName, x + 3 + 16 + 3, y + (height + Skin.fontRosterItem.getHeight() + lineHeightSmall * getInfoLineCount()) / 2 - lineHeightSmall * getInfoLineCount(), Graphics.BOTTOM | Graphics.LEFT);
				if (this.rosterItem.getUnreadMsgCount() > 0)
				{
					g.drawRegion(Theme.getDefaultThemeImage("imgIcons"), 192, 0, 16, 16, 0, x + 3 + 16 + 3 + Skin.fontRosterItem.stringWidth(displayName) + 3, y + Skin.fontRosterItem.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
				}
				else if (this.rosterItem.activeChatCount > 0)
				{
					g.drawRegion(Theme.getDefaultThemeImage("imgIcons"), 64, 0, 16, 16, 0, x + 3 + 16 + 3 + Skin.fontRosterItem.stringWidth(displayName) + 3, y + Skin.fontRosterItem.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
				}
				g.setColor(statusColor);
				int xText = x + 3 + 16 + 3;
				// The first info line's bottom sits one line below the name. In the same example,
				// 37−11 gives y+26, and the next line lands at y+37.
				int yText = y + (height + Skin.fontRosterItem.getHeight() + lineHeightSmall * getInfoLineCount()) / 2 - lineHeightSmall * (getInfoLineCount() - 1);
				if (this.rosterItem.activeChatCount > 0 && this.rosterItem.getLastMsg() != null)
				{
					Skin.fontSmall.drawString(g, this.rosterItem.getLastMsg(), xText, yText, Graphics.BOTTOM | Graphics.LEFT);
					yText += lineHeightSmall;
				}
				if (this.rosterItem.getHighestPrioStatusMsg().length() > 0)
				{
					Skin.fontSmall.drawString(g, this.rosterItem.getHighestPrioStatusMsg(), xText, yText, Graphics.BOTTOM | Graphics.LEFT);
					yText += lineHeightSmall;
				}
				if (this.rosterItem.getActivity() != null && this.rosterItem.getActivity().getTitle() != null)
				{
					// Each 12x10 glyph is drawn 12px above the text bottom. Source row 0 is used
					// when selected and row 10 otherwise; the activity glyph is at column 24 and
					// the location glyph at column 0.
					g.drawRegion(Theme.getDefaultThemeImage("imgRosterIcons"), 24, isItemSelected ? 0 : 10, 12, 10, 0, xText, yText - 12, Graphics.TOP | Graphics.LEFT);
					Skin.fontSmall.drawString(g, this.rosterItem.getActivity().getTitle(), xText + 12 + 3, yText, Graphics.BOTTOM | Graphics.LEFT);
					yText += lineHeightSmall;
				}
				if (this.rosterItem.getLocation() != null && this.rosterItem.getLocation().getDescription() != null)
				{
					g.drawRegion(Theme.getDefaultThemeImage("imgRosterIcons"), 0, isItemSelected ? 0 : 10, 12, 10, 0, xText, yText - 12, Graphics.TOP | Graphics.LEFT);
					Skin.fontSmall.drawString(g, this.rosterItem.getLocation().getDescription(), xText + 12 + 3, yText, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			// The avatar is right-aligned 3px from the edge and centred vertically. It gets a 1px
			// white backing and a light grey frame 2px out, and the previous colour is restored
			// afterwards.
			Image image = Instango.getContactsData().getOrCreateDataForJID(this.rosterItem.jid).getAvatarSmall();
			if (image != null)
			{
				int oldcolor = g.getColor();
				int imgW = image.getWidth();
				int imgH = image.getHeight();
				int avatarX = x + width - 3 - imgW;
				int avatarY = y + (height - image.getHeight()) / 2;
				g.setColor(255, 255, 255);
				g.fillRect(avatarX - 1 /* left border */, avatarY - 1 /* top border */, imgW + 2, imgH + 2);
				g.drawImage(image, avatarX, avatarY, Graphics.TOP | Graphics.LEFT);
				g.setColor(231, 231, 231);
				g.drawRect(avatarX - 2 /* left side */, avatarY - 2 /* top side */, imgW - 1 + 4, imgH - 1 + 4);
				g.setColor(oldcolor);
			}
		}
	}
}
