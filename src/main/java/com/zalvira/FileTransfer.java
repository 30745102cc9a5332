/*
 * Uploads one file from the device file system to a fixed HTTP endpoint on a background thread,
 * and parses the text of file-transfer chat messages. upload() sets uploading and starts a worker
 * that sends a one-line header and then the file bytes. As it goes, the worker updates uploadPos
 * and uploadFileSize, so other threads can poll getUploadProgress() or stop the upload with
 * cancelUploading(). When the worker ends, whether by success, cancel or error, it clears
 * uploading and passes the server reply to the stored EventHandler on the worker thread; the reply
 * is empty unless a full upload got HTTP OK. The remaining methods pick the name, size and link
 * out of a message in the form noted below.
 */
package com.zalvira;

import com.zalvira.util.connection.ConnectionFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public class FileTransfer
{
	public interface EventHandler	
	{ 
		public void onUploadFinished( FileTransfer fileTransfer, String result, String fileName, long fileSize ) ;
	}
	
	/**
	 * Replaced on each upload() call; the worker reads this field, not its argument, when it
	 * reports.
	 */
	public EventHandler eventHandler ;
	
	/**
	 * Volatile because the worker polls it after every chunk while another thread may clear it.
	 */
	public volatile boolean uploading = false ;
	
	public long uploadPos  ;
	

	public long uploadFileSize  ;
	
	public FileTransfer()
	{
	}
	
	public void upload( final String filePath, final String fileName, EventHandler eventHandler )
	{		
		this.eventHandler = eventHandler ;
		System.out.println( "Starting file upload" )  ;
	
		Thread thread = new Thread()
		{
			String path = filePath ;
			String name = fileName ;
			
			public void run()
			{
				StringBuffer result = new StringBuffer() ;
				FileConnection fileConnection = null ;
				DataOutputStream output = null ;
				DataInputStream input = null ;
				HttpConnection connection = null ;
				InputStream fileInputStream = null ;
				
				try
				{
					// Opened read-only; fileSize() gives the total used for progress before any
					// byte is sent.
					fileConnection = (FileConnection) Connector.open( path, Connector.READ ) ;
					fileInputStream = fileConnection.openInputStream() ;
											
					uploadFileSize = fileConnection.fileSize()  ;
					uploadPos = 0 ;
					
					byte [] data = new byte[4096] ;
					
					int nRead  ;
					
				
					connection = ConnectionFactory.createHttpConnection( "http://media.messenger.example/fileupload.php");	

					connection.setRequestMethod( "POST" ) ;
					connection.setRequestProperty( "User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1") ;
					connection.setRequestProperty( "Profile", "instango" ) ;
					
					output = connection.openDataOutputStream() ;
						
					// The body begins with one header line, e.g.
					// "filename=a.jpg,type=file,jid=<jid>" ended by '\n'; the raw file bytes
					// follow with no length or separator.
					output.write( "filename=".getBytes() ) ;
					output.write( name.getBytes() ) ;
					output.write( ",type=file".getBytes() ) ;
					output.write( ",jid=".getBytes() ) ;
					output.write( Instango.getJid().getBytes() ) ;
					
					
					output.write( '\n' ) ;
				
					// Copies in chunks of at most 4096 bytes; a cancel takes effect after the
					// chunk in flight has been written.
					while( (nRead = fileInputStream.read( data )) != -1 )
					{
						output.write( data, 0, nRead )  ;
						
						System.out.println( "Uploading "+nRead+" bytes" ) ;
						uploadPos += nRead  ;
						
						if( !uploading )
						{
							break ;
						}
					}
					
					// After a cancel the response is never requested, so result stays empty and
					// the handler receives "".
					if( uploading )
					{		
						output.flush() ;		
				
						int responseCode = connection.getResponseCode() ;
						// Any status other than 200 becomes an exception, which lands in the catch
						// below and leaves result empty.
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
						}
					}
					
					if( output != null )
					{
						output.close() ;
					}
					if( connection != null )
					{
						connection.close() ;
					}
					if( fileInputStream != null )
					{
						fileInputStream.close()  ;
					}
				}
				catch( Exception e )
				{
					System.out.println( e.getMessage() ) ;
				}
				finally
				{
					// Each close has its own try, so one failing close does not stop the others.
					try { if( input != null ) input.close() ; } catch( IOException e ) {}
					try { if( output != null ) output.close() ; } catch( IOException e ) {}
					try { if( connection != null ) connection.close() ; } catch( IOException e ) {}
					try { if( fileInputStream != null ) fileInputStream.close() ; } catch( IOException e ) {}
					try { if( fileConnection != null ) fileConnection.close() ; } catch( IOException e ) {}
				}
							
				// Cleared here as well as in cancelUploading(), so isUploading() turns false once
				// the worker is done, whatever the outcome.
				uploading = false ;
				
				if( FileTransfer.this.eventHandler != null )
				{
					// Runs on the worker thread, not on the thread that called upload().
					FileTransfer.this.eventHandler.onUploadFinished( FileTransfer.this, result.toString(), name, uploadFileSize ) ;
				}
				
				System.gc() ;
			}
		} ;

		// Set before start() so the copy loop sees true unless a cancel follows.
		uploading = true ;
		thread.start () ;	
	}
	
	public boolean isUploading()
	{
		return uploading ;
	}
	
	public void cancelUploading()
	{
		uploading = false ;
	}
	
	public long getUploadPos()
	{
		return uploadPos ;
	}

	public long getUploadFileSize()
	{
		return uploadFileSize ;
	}	
	
	/**
	 * Whole percent of the file sent, computed in long; e.g. 2048 of 8192 bytes gives 204800/8192
	 * = 25.
	 */
	public int getUploadProgress()
	{
		int progress = (int)( (uploadPos*100)/uploadFileSize ) ;
		
		return progress ;
	}
	
	// Message format: "<text> <url> #file#<name>#<size>#"
	
	public boolean isFileTransferMessage( String message )
	{
		// True for any message that contains "#file" anywhere.
		if( message.indexOf( "#file") != -1 )
		{
			return true ;
		}
		
		return false ;
	}
	
	public String getMessageFileName( String message )
	{
		String fileName = "" ;
		
		// Skips the six characters of "#file#", then takes the text up to the next space;
		// "#file#pic.jpg rest" gives "pic.jpg", and with no space after it the result is "".
		int startIndex = message.indexOf( "#file" ) + 6 ;
		int endIndex = message.indexOf( " ", startIndex ) ;
		
		System.out.println( "GetMessageFileName Start Index "+startIndex+" EndIndex "+endIndex) ;
		
		if( startIndex != -1 && endIndex != -1 )
		{
			fileName = message.substring( startIndex, endIndex ) ;
		}
		
		return fileName  ;
	}
	
	public long getMessageFileSize( String message )
	{
		long fileSize = 0 ;
		
		int startIndex = message.indexOf( "#file" ) + 6;
		// Moves past the '#' that ends the name; for "#file#a.jpg#1234#", "#file" is at 0, the
		// search starts at 6 and finds '#' at 11, so startIndex is 12 and endIndex is the '#' at
		// 16, giving "1234".
		startIndex = message.indexOf( "#", startIndex  ) + 1 ;		
		int endIndex = message.indexOf( "#", startIndex + 1 ) ;
	
		System.out.println( "GetMessageFileSize Start Index "+startIndex+" EndIndex "+endIndex) ;
		
		if( startIndex != -1 && endIndex != -1 )
		{		
			String sizeString = message.substring( startIndex, endIndex ) ;
			
			System.out.println( "GetMessageFileSize sizeString " + sizeString ) ;
			
			// Parsed as an int, so text that is not a number, or is beyond the int range, throws
			// NumberFormatException to the caller.
			fileSize = Integer.parseInt( sizeString ) ;
		}
		
		return fileSize ;
	}	
	
	public void openFileTransferMessage( String message )
	{	
		int startIndex = message.indexOf( "http://" ) ;
		
		if( startIndex != -1 )
		{
			int endIndex = message.indexOf( " ", startIndex ) ;	
				
			if( endIndex != -1 )
			{
				String pureUrl = message.substring( startIndex, endIndex ) ;
		
				try
				{	
					String url ;
					// Adds action=download as the first or an extra query parameter, e.g.
					// "page?id=7" becomes "page?id=7&action=download".
					if( pureUrl.indexOf( "?" ) == -1 )
					{
						url = pureUrl + "?action=download" ;
					}
					else
					{
						url = pureUrl + "&action=download" ;
					}
					
					System.out.println( "Opening URL " + url ) ;
				
					// Errors raised by the platform request are printed and not passed on.
					Instango.jabmeApp.platformRequest( url ) ;
				}
				catch( Exception e )
				{
					System.out.println( e ) ;
				}
			}
		}
	}
}
