/*
 * A presence state code with an optional status message and a display title built from both.
 * updateTitle() recomputes the title from the constructor that takes arguments and after load();
 * the no-argument constructor leaves the title null until load() runs. store() writes the code, a
 * flag saying whether a message exists, and the message if it does.
 */
package com.zalvira;

import com.zalvira.gui.util.StringLocalizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Presence
{
	private int presence = 0 ;
	private String message ;
	private String title ;

	public Presence()
	{
	}
	
	public Presence( int presence, String message )
	{
		this.presence = presence ;
		this.message = message ;
		
		updateTitle() ;
	}

	public String getTitle()
	{
		return title ;
	}
	
	public int getPresence()
	{
		return presence ;
	}
	
	public String getMessage()
	{
		return message ;
	}
	
	public void store( DataOutputStream  stream ) throws IOException 
	{
		stream.writeInt( presence ) ;
		// The flag lets load() tell a null message from an empty one.
		stream.writeBoolean( message != null ) ;
		
		if( message != null )
		{			
			stream.writeUTF( message ) ;
		}
	}
	
	public void load( DataInputStream  stream ) throws IOException 
	{
		presence = stream.readInt() ;
		
		boolean hasMessage = stream.readBoolean() ;
	
		if( hasMessage )
		{
			message = stream.readUTF() ;
		}
		else
		{
			message = null ;
		}
		
		updateTitle() ;
	}
	
	public final void updateTitle()
	{
		String _title = "Available" ;
	
		// Codes 0 to 4 map to localized labels; any other code keeps the untranslated "Available"
		// set above.
		switch( presence )
		{
		case 0:
			_title = StringLocalizer.translate( "Available" ) ;
			break ;
		case 1:
			_title = StringLocalizer.translate( "Chat" ) ;
			break;
		case 2:
			_title = StringLocalizer.translate( "Away" ) ;
			break;
		case 3:
			_title = StringLocalizer.translate( "DND" ) ;
			break;
		case 4:
			_title = StringLocalizer.translate( "XA" ) ;
			break;
		}
		
		// A non-empty message is appended after a comma, e.g. code 2 with "in a meeting" gives the
		// translated "Away" followed by ", in a meeting".
		if( message != null && !message.equals( "" ) )
		{
			title =  _title + ", " + message ;
		}
		else
		{
			title = _title ;
		}
	}
}
