package com.zalvira;

/**
 * Callback receiving the emoticon picked in an EmoticonWindow.
 */
public interface EmoticonWindowEventHandler
{
	/**
	 * Event being fired by the emoticon selector window. This event will be called as soon as the user has had a selection.
	 * @param window - reference to the window which fired the event
	 * @param emoticon - the selected emoticon
	 */
	public abstract void onEmoticonSelected(EmoticonWindow window, String emoticon);
}
