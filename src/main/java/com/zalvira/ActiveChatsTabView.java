/*
 * Keeps every tab view created in a shared static list, so the static setActiveChat and
 * updateActiveChats reach all views at once by calling each view's _setActiveChat or updateTitles.
 * Tab 0 always holds the translated "Contacts" title, and tab i+1 holds the chat at index i of the
 * active-chats Vector; _setActiveChat depends on that offset.
 */
package com.zalvira;

import com.zalvira.gui.TabView;
import com.zalvira.gui.util.StringLocalizer;

import java.util.Vector;

public class ActiveChatsTabView extends TabView {
	
	/**
	 * The constructor fills this list, and the shown code only adds to it, so views stay reachable
	 * from here after they are no longer shown.
	 */
	public static Vector instances = new Vector();
	
	
    public ActiveChatsTabView(int x, int y, int w, int h)
    {
        super(x, y, w, h);
        
        ActiveChatsTabView.instances.addElement(this);
    }

    
    public static void setActiveChat(int activeChat)
    {
    	ActiveChatsTabView tabView;
    	for(int i=0; i<instances.size(); i++)
    	{
    		tabView = (ActiveChatsTabView)instances.elementAt(i);
    		tabView._setActiveChat(activeChat);
    	}
    }
    

    public static void updateActiveChats(Vector activeChats)
    {
    	ActiveChatsTabView tabView;

    	for(int i=0; i<instances.size(); i++)
    	{
			tabView = (ActiveChatsTabView)instances.elementAt(i);
			tabView.updateTitles(activeChats);
    	}
    }
    
    
    public final void updateTitles(Vector activeChats)
    {
        Vector tabTitles = new Vector();
        tabTitles.addElement(StringLocalizer.translate("Contacts"));

        RosterItem activeChat;
        String title;

        for(int i=0; i<activeChats.size(); i++)
        {
        	activeChat = (RosterItem)activeChats.elementAt(i);
        	title = activeChat.getDisplayName();

        	// Long names are cut. For example, a 12-character name becomes its first 8 characters
        	// plus "...", and then " (3)" is added if that chat has 3 unread messages.
        	if(title.length() > 8)
        		title = title.substring(0, 8) + "...";

        	if(activeChat.getUnreadMsgCount() > 0)
        		title += " (" + new Integer(activeChat.getUnreadMsgCount()).toString() + ")";
        	
            tabTitles.addElement(title);
        }

        setTabTitles(tabTitles);
    }

    
    public  void _setActiveChat(int activeChat)
    {
       	setActiveTabIndex(activeChat+1); // == index in tabTitles
    }


    public final void handleTabIndex(int index)
    {
        // Index 0 or below shows the roster; a positive index shows the chat of that tab.
        if(index == -1 || index <= 0)
        {
            Instango.rosterWindow.show(0);
            return;
        } 
        Instango.rosterWindow.show(index);
    }
}
