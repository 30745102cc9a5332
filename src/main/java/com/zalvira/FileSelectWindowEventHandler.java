package com.zalvira;

/**
 * Callback receiving the path picked in a FileSelectWindow, plus its final element.
 */
public interface FileSelectWindowEventHandler
{
	/**
	 * Event being fired by the file selector window. This event will be called as soon as the user has had a selection.
	 * @param window - reference to the window which fired the event
	 * @param path - path of the selection
	 * @param lastPathElem - last element of the path
	 */
	public abstract void onFileSelected(FileSelectWindow window, String path, String lastPathElem);
}
