/*
 * Keeps the three most recent presences, newest first. It saves them as a version number, a count
 * and each Presence's stored fields.
 */
package com.zalvira;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PresenceHistory
{	
	public Vector presences = new Vector() ;
	
	public final int	  size()
	{
		return presences.size() ;
	}
	
	public Presence getPresenceAt(int index )
	{
		return (Presence)presences.elementAt( index ) ;
	}

	public void addPresence( Presence presence )
	{
		// The new entry goes to index 0; a fourth entry pushes out the oldest, at index 3.
		presences.insertElementAt( presence, 0 ) ;
		
		if( presences.size() > 3 )
		{
			presences.removeElementAt( 3 ) ;
		}
	}
	
	public void store( DataOutputStream  stream ) throws IOException 
	{
		stream.writeInt( 1 ) ;
		stream.writeInt( presences.size() ) ;
		
		for( int i=0; i<presences.size(); i++ )
		{
			Presence presence = (Presence)presences.elementAt( i ) ;
			presence.store( stream )  ;
		}
	}
	
	public void load( DataInputStream  stream ) throws IOException 
	{
		// Only version 1 is read. Entries are appended to the current list without the three-entry
		// limit that addPresence() applies.
		int version = stream.readInt() ;
		
		if( version == 1 )
		{
			int nPresences = stream.readInt() ;
		
			for( int i=0; i<nPresences; i++ )
			{
				Presence presence = new Presence() ;
			
				presence.load( stream ) ;
				
				presences.addElement( presence ) ;
			}
		}
	}
}
