/*
 * Keeps up to ten recent locations, newest first. It saves them as a version number, a count and
 * each Location's stored fields.
 */
package com.zalvira;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class LocationHistory
{	
	public Vector locations = new Vector() ;
	
	public final int	  size()
	{
		return locations.size() ;
	}
	
	public Location getLocationAt(int index )
	{
		return (Location)locations.elementAt( index ) ;
	}

	public void addLocation( Location location )
	{
		// The newest goes to index 0; when that makes 11 entries, the oldest, at index 10, is
		// dropped.
		locations.insertElementAt( location, 0 ) ;
		
		if( locations.size() > 10 )
		{
			locations.removeElementAt( 10 ) ;
		}
	}
	
	public void store( DataOutputStream  stream ) throws IOException 
	{
		stream.writeInt( 1 ) ;
		stream.writeInt( locations.size() ) ;
		
		for( int i=0; i<locations.size(); i++ )
		{
			Location location = (Location)locations.elementAt( i ) ;
			location.store( stream )  ;
		}
	}
	
	public void load( DataInputStream  stream ) throws IOException 
	{
		// Version 1 is the only format read; any other version leaves the list as it is. Loaded
		// entries are appended to whatever the list already holds, without the ten-entry cap that
		// addLocation() applies.
		int version = stream.readInt() ;
		
		if( version == 1 )
		{
			int nLocations = stream.readInt() ;
		
			for( int i=0; i<nLocations; i++ )
			{
				Location location = new Location() ;
				
				location.load( stream ) ;
				
				locations.addElement( location ) ;
			}
		}
	}
}
