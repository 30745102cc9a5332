/*
 * Holds a named place with locality, country and coordinates, and writes and reads itself on data
 * streams. Only the title and the two coordinates are stored, so a loaded Location has an empty
 * locality and country.
 */
package com.zalvira;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Location
{
	private String title = "" ;
	private String locality = "" ;
	private String country = "" ;
	private double latitude ;
	private double longitude ;

	public Location()
	{
	}
		
	public Location( String title, String locality, String country, double latitude, double longitude )
	{
		this.title = title ;
		this.locality = locality ;
		this.country = country ;
		this.latitude = latitude ;
		this.longitude = longitude ;
	}
	
	public String getTitle()
	{
		return title ;
	}
	
	/**
	 * Returns the title; there is no separate description field.
	 */
	public String getDescription()
	{
		return title ;
	}
	
	public String getLocality()
	{
		return locality ;
	}
	
	public String getCountry()
	{
		return country ;
	}
	
	public double getLatitued()
	{
		return latitude ;
	}
	
	public double getLongitude()
	{
		return longitude ;
	}
	
	/**
	 * Writes title, then latitude, then longitude; load() must read them back in the same order.
	 */
	public void store( DataOutputStream  stream ) throws IOException 
	{
		stream.writeUTF( title ) ;
		stream.writeDouble( latitude ) ;
		stream.writeDouble( longitude ) ;
	}
	
	public void load( DataInputStream  stream ) throws IOException 
	{
		title = stream.readUTF() ;
		latitude =  stream.readDouble() ;
		longitude = stream.readDouble() ;
	}	
}
