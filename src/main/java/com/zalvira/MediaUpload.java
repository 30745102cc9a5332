/*
 * Posts caller-supplied data to a fixed HTTP upload endpoint on a worker thread and reports the
 * server's reply through an EventHandler. upload() starts a thread that writes a header line
 * naming the file, type and jid, then streams the input in 4096-byte chunks while adding to
 * uploadPos. Unless cancelUploads() has cleared uploading, it reads the reply once the server
 * returns HTTP OK. The inner finally closes the connection and the given InputStream, and the
 * outer catch logs any error. The listener is then called on the worker thread, with an empty
 * result after a cancel or failure.
 */
package com.zalvira;

import com.zalvira.util.connection.ConnectionFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public class MediaUpload
{
	public interface EventHandler	
	{ 
		public void onUploadFinished( MediaUpload mediaUpload, String result   ) ;
	}
	
	public volatile boolean uploading = false ;
	
	public long uploadPos  ;
	
	public MediaUpload()
	{
	}
	
	public void upload( final InputStream fileInputStream, final String type, final String fileName, final String jid, final EventHandler eventHandler )
	{		
		System.out.println( "Starting media upload" )  ;
		
		Thread thread = new Thread()
		{
			// Captured when the thread is built, so the callback goes to the handler passed to
			// this upload() call.
			public EventHandler     listener = eventHandler ;
			public String uploadFileName ;
			public String uploadType ;
			public String uploadJid ;
			public InputStream      uploadInput ;
		
			public void run()
			{
				StringBuffer result = new StringBuffer() ;
				
				try
				{
					uploadInput = fileInputStream ;
					uploadFileName = fileName ;
					uploadType = type ;
					uploadJid = jid ;

					DataOutputStream output = null ;
					DataInputStream input = null ;
					HttpConnection connection = null ;
					
					byte [] data = new byte[4096] ;
					
					// Set on the worker thread, so isUploading() reports true only after the
					// thread has begun running.
					uploading = true ;
					
					int nRead  ;
					
				
					try
					{
					connection = ConnectionFactory.createHttpConnection( "http://media.messenger.example/file_upload.php");	

					connection.setRequestMethod( "POST" ) ;
					connection.setRequestProperty( "User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1") ;
					connection.setRequestProperty( "Profile", "instango" ) ;
					
					output = connection.openDataOutputStream() ;
					
					// Header line "filename=<name>,type=<type>,jid=<jid>" ended by '\n', followed
					// directly by the raw bytes.
					output.write( "filename=".getBytes() ) ;
					output.write( uploadFileName.getBytes() ) ;
					output.write( ",type=".getBytes() ) ;
					output.write( uploadType.getBytes() ) ;
					output.write( ",jid=".getBytes() ) ;
					output.write( uploadJid.getBytes() ) ;					
					
					output.write( '\n' ) ;				
				
					while( (nRead = uploadInput.read( data )) != -1 )
					{
						output.write( data, 0, nRead )  ;
						
						System.out.println( "Uploading "+nRead+" bytes" ) ;
						uploadPos += nRead  ;
						
						// Checked after each chunk is written, so a cancel stops at a chunk
						// boundary.
						if( !uploading )
						{
							break ;
						}
					}
					
					if( uploading )
					{		
						output.flush() ;		
				
						int responseCode = connection.getResponseCode() ;
						if( responseCode != HttpConnection.HTTP_OK )
						{
							throw new IOException( "HTTP response code: " + responseCode ) ;
						}
					
						input = connection.openDataInputStream() ;						
					
						int ch ;
					
						while( (ch = input.read()) != -1 )
						{
							System.out.print( (char)ch ) ;
							result.append( (char)ch ) ;
						}

						if( input != null )
						{
							input.close() ;
							// Set to null so the finally block does not close it a second time.
							input = null ;
						}
					}
					
					}
					finally
					{
					if( input != null )
					{
						try { input.close() ; } catch( IOException e ) { }
					}
					if( output != null )
					{
						try { output.close() ; } catch( IOException e ) { }
					}
					if( connection != null )
					{
						try { connection.close() ; } catch( IOException e ) { }
					}
					// The caller's stream is closed here whether or not the upload succeeded.
					if( uploadInput != null )
					{
						try { uploadInput.close()  ; } catch( IOException e ) { }
					}
					}
				}
				catch( Exception e )
				{
					System.out.println( e.getClass() ) ;
  					System.out.println( e.getMessage() ) ;
					e.printStackTrace() ;
				}		
							
				// Cleared on every path before the listener is told.
				uploading = false ;
				
				if( listener != null )
				{
					listener.onUploadFinished( MediaUpload.this, result.toString() ) ;
				}
				
				System.gc() ;
			}
		} ;

		thread.start () ;	
	}
	
	public boolean isUploading()
	{
		return uploading ;
	}
	
	public void cancelUploads()
	{
		uploading = false ;
	}
	
	public long getUploadPos()
	{
		return uploadPos ;
	}
}
