/*
 * Window subclass that records, in a shared static field, the time of the latest key press before
 * passing each key code on to the superclass's a_5.
 */
package com.zalvira;

import com.zalvira.gui.Window;

public class InstangoWindow extends Window
{
	public static long lastKeypressTime = 0 ;
	
	public InstangoWindow( String title )
	{
		super( title ) ;
	}
	
	public static long getLastKeypressTime()
	{
		return lastKeypressTime ;
	}
	
	public final boolean a_5( int keyCode )
	{
		lastKeypressTime = System.currentTimeMillis() ;
		
		return super.a_5( keyCode ) ;
	}
}
