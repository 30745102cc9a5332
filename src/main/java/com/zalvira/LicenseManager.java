/*
 * Activates a license key by an HTTP GET on a worker thread and reports the outcome through an
 * EventHandler. activateLicense() starts a _LicenseActionThread, which requests the activation
 * page with the key appended, checks for HTTP OK and feeds the reply to an XmlParser with itself
 * as the parser's event handler. Only the start of a license element matters: its result and
 * expires attributes decide between onLicenseActivated and onLicenseInvalid, which are called on
 * the worker thread. When the request fails, the error is printed and no callback is made.
 */
package com.zalvira;

import com.zalvira.util.connection.ConnectionFactory;
import com.zalvira.xml.XmlParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public class LicenseManager
{
	public interface EventHandler			
  	{
  		public void onLicenseInvalid( LicenseManager licenseManager, String key, int resultCode ) ;
  		public void onLicenseActivated( LicenseManager licenseManager, String key, long expires ) ;
  	}
  
	protected class _LicenseActionThread extends Thread implements XmlParser.EventHandler
	{  			
  		public String key = "" ;
  			
  		public EventHandler handler ;
  			
  		public _LicenseActionThread( String key, EventHandler handler )
  		{
  			this.key = key ;
  			this.handler = handler ;
  		}
  		
  		public void run()
  		{
  			try
  			{  				  						
  				System.out.println( "Activating license key" ) ;
  				
  				// The key is appended to the query exactly as given.
  				HttpConnection connection = ConnectionFactory.createHttpConnection( "http://license.messenger.example/activate.php?key="+key )  ;
  			
  				int responseCode = connection.getResponseCode() ;
  			
  				if( responseCode != HttpConnection.HTTP_OK )
  				{
  					throw new IOException( "HTTP response code: " + responseCode );
  				}

  				// The content type is only logged.
  				String type = connection.getType() ;
  				System.out.println( "Content Type "+type ) ;
				
  				DataInputStream stream = connection.openDataInputStream() ;

  				// Each license tag met in the reply triggers its own callback through
  				// tagStarted().
  				XmlParser parser = XmlParser.createParserInstance( this )  ;
	
  				parser.parse( stream ) ;
		
  				if( stream != null )
  				{
  					stream.close() ;
  				}		
  			
  				if( connection != null )
   				{
  					connection.close() ;
  				}
  			}
  			catch( Exception e )
  			{
  				System.out.println( e.getClass() ) ;
  				System.out.println( e.getMessage() ) ;
				e.printStackTrace() ;
  			}
  		} 
  		
  		public void bytesParsed( XmlParser parser, int nBytes  )
  		{
  		}
   
  		public void plaintextEncountered( XmlParser parser, String text, String level )
  		{	  			  			
  		}
  
  		public void tagStarted( XmlParser parser, String ns, String tag, Hashtable attr ) 
  		{
  			try
  			{
  				// Do nothing if it is not a license tag
  				if( !tag.equals( "license" ) )
  				{
  					return ;
  				}
  				
  				// Set default result code
  				int resultCode = 600 ;
	
  				// If the result attribute is absent, the code stays at 600, so such a tag is
  				// reported as invalid.
  				String result = (String)attr.get( "result" ) ;
		
  				if( result != null )
  				{
  					resultCode = Integer.parseInt( result ) ;
  				}
  				
  				long    expires = 0 ;	
  			
  				String expiresText = (String)attr.get( "expires" ) ;
	
  				if( expiresText != null )
  				{
  					// Passed on as read; it is 0 when the attribute is absent. The log line treats
  					// it as milliseconds since the epoch, as Date does.
  					expires = Long.parseLong( expiresText ) ;
  					System.out.println( "License expires " + new Date(expires).toString() ) ;
  				}
		
  				if( handler == null )
  				{
  					return ;
  				}
  			
  				// Any code other than 200, e.g. 403 or the default 600, goes to onLicenseInvalid.
  				if( resultCode != 200 )
  				{
 					handler.onLicenseInvalid( LicenseManager.this, key, resultCode ) ;
  				}
  				else
  				{  					    				
  					handler.onLicenseActivated( LicenseManager.this, key, expires ) ;
  				}
  			} 
  			catch( Exception e )
  			{
  				// A bad number in either attribute ends up here, so that tag produces no callback.
  				System.out.println( e.getClass() ) ;
  				System.out.println( e.getMessage() ) ;
				e.printStackTrace() ;
  			}
  		}
  
  		public void tagEnded( XmlParser parser, String ns, String tag ) 
  		{
  		}
  	} 		
    public void activateLicense( String key, EventHandler handler )
    {
    	_LicenseActionThread thread = new _LicenseActionThread( key, handler ) ;
    	
    	thread.start() ;
    }
 }
