/*
 * Uploads a picture, from a file path or a byte array, by HTTP POST on a background thread, and
 * parses chat messages that carry uploaded picture links. Both send methods store the handler, set
 * the uploading flag and start an UploadThread. The thread writes a one-line header and then the
 * image bytes, updating the size and position fields read by the progress getters, and takes the
 * response body as the result URL. cancelUploading clears the flag the thread checks after each
 * chunk. When done, the thread clears the flag and calls the handler, with an empty URL after a
 * cancel or a caught exception. The fields hold one upload's state, so a second upload on the same
 * instance shares them.
 */
package com.zalvira;

import com.zalvira.util.StringUtils;
import com.zalvira.util.connection.ConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public class SendPicture
{
	public EventHandler eventHandler;
	/**
	 * Volatile so a cancel from the UI thread is seen by the upload loop.
	 */
	public volatile boolean uploading = false;
	public long uploadSize;
	public long uploadPos;
	
	public interface EventHandler
	{
		public void onUploadFinished(SendPicture sendPicture, String resultUrl, long size);
	}

	/**
	 * A null postUrl makes the thread use the default upload address.
	 */
	public void sendPictureFile(String imagePath, String postUrl, EventHandler eventHandler)
	{
		this.eventHandler = eventHandler;
		System.out.println("Starting picture upload");
		uploading = true;
		new UploadThread(this, imagePath, postUrl).start();
		
	}
	
	/**
	 * The byte-array path always posts to the default upload address.
	 */
	public void sendPicture(byte[] imageData, EventHandler eventHandler)
	{
		this.eventHandler = eventHandler;
		System.out.println("Starting picture upload");
		uploading = true;
		new UploadThread(this, imageData).start();
	}
	
	public boolean isUploading()
	{
		return uploading;
	}
	
	public void cancelUploading()
	{
		uploading = false;
	}
	
	public long getUploadPos()
	{
		return uploadPos;
	}
	
	public long getUploadSize()
	{
		return uploadSize;
	}
	
	public int getUploadProgress()
	{
		if(uploadSize == 0)
			return 0;
		// Multiplies in long before dividing, so large sizes don't overflow; 1024 of 4096 bytes
		// gives 25.
		return (int)(100 * uploadPos / uploadSize);
	}
	
	public boolean isPictureMessage(String msg)
	{
		if(msg.indexOf("#pic") != -1)
			return true;
		else
			return false;
	}
	
	public long getMessagePictureSize(String msg)
	{
		int startIndex, endIndex;
		// Skips "#pic" plus one separator character and reads digits up to the next "#";
		// "#pic:2048#" gives 2048. Non-digit text there makes parseInt throw.
		startIndex = msg.indexOf("#pic");
		if(startIndex != -1)
			startIndex += 5;
		endIndex = msg.indexOf("#", startIndex);
		if(startIndex == -1 || endIndex == -1)
			return 0;
		else
			return Integer.parseInt(msg.substring(startIndex, endIndex));
	}
	
	public String getMessageThumbnailPictureUrl(String msg, int width, int height)
	{
		// Wraps the download URL, URL-encoded, as a query parameter of the thumbnail service.
		String pictureUrl = getMessagePictureUrl(msg);
		if(pictureUrl != null)
			return "http://media.chatapp.example/thumbnail.php?width=" + width + "&height=" + height + "&url=" + StringUtils.urlEncode(pictureUrl);
		else
			return null;
	}
	
	public String getMessagePictureUrl(String msg)
	{
		int startIndex, endIndex;
		startIndex = msg.indexOf("http://");
		if(startIndex == -1)
			return null;
		if((endIndex = msg.indexOf(" ", startIndex)) != -1)
		{
			String pictureUrl = msg.substring(startIndex, endIndex);
			try
			{
				// Append the "action=download" parameter to the URL
				if(pictureUrl.indexOf("?") == -1)
					pictureUrl = pictureUrl + "?action=download";
				else
					pictureUrl = pictureUrl + "&action=download";			
				return pictureUrl;
			}
			catch(Exception ex)
			{
				System.out.println(ex);
				return null;
			}
		}
		else
			return null;
	}
	
	public void showPictureMessage(String msg)
	{
		try
		{
			String pictureUrl = getMessagePictureUrl(msg);
			// Hands the URL to the platform to open; any exception is ignored.
			if(pictureUrl != null)
				Instango.jabmeApp.platformRequest(pictureUrl);
		}
		catch(Exception ex)
		{
		}	
	}
	
	public static class UploadThread extends Thread
	{
		private final SendPicture sendPicture;
		public String path;
		public byte[] data;
		public String postUrl;
		
		public UploadThread(SendPicture sendPicture, String imagePath, String postUrl)
		{
			this.sendPicture = sendPicture;
			this.path = imagePath;
			this.postUrl = postUrl;
		}

		public UploadThread(SendPicture sendPicture, byte[] imageData)
		{
			this.sendPicture = sendPicture;
			this.data = imageData;
		}
		
		public void run()
		{
			StringBuffer resultUrl = new StringBuffer();
			DataOutputStream output = null;
			DataInputStream input = null;
			HttpConnection connect = null;
			InputStream imageInputStream = null;
			FileConnection imageFileConnect = null;
			
		    try
		    {
		    	int c;
		    	// Open the local file
		    	if(data == null)
		    	{
			    	imageFileConnect = (FileConnection)Connector.open(path, Connector.READ);
			    	imageInputStream = imageFileConnect.openInputStream();
			    	sendPicture.uploadSize = imageFileConnect.fileSize();
		    	}
		    	else
		    	{
		    		imageInputStream = new ByteArrayInputStream(data);
		    		sendPicture.uploadSize = data.length;
		    	}
		    		
		    	sendPicture.uploadPos = 0;
		    	byte[] buffer = new byte[4096];
		    	// Connect
		    	connect = ConnectionFactory.createHttpConnection(postUrl != null ? postUrl : "http://media.chatapp.example/fileupload.php");
		    	connect.setRequestMethod(HttpConnection.POST);
		    	connect.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
		    	connect.setRequestProperty("Profile", "chatapp");
		    	// Get an output stream
		    	output = connect.openDataOutputStream();
		    	
		    	// Send headers
		    	output.write("filename=".getBytes());
	    		output.write("picture.jpg".getBytes());
		    	output.write(",type=image".getBytes());
	    		output.write(",jid=".getBytes());
	    		output.write(Instango.getJid().getBytes());
	    		output.write('\n');
		    	
		    	// Send file data
		    	int read;
		    	while((read = imageInputStream.read(buffer)) != -1)
		    	{
		    		output.write(buffer, 0, read);
		    		sendPicture.uploadPos += read;
		    		// Cancel is checked only after each chunk is written, so up to 4096 bytes more
		    		// may be sent.
		    		if(!sendPicture.uploading)
		    			break;
		    	}
		    	
		    	// After a cancel no response is read and the result URL stays empty.
		    	if(sendPicture.uploading)
		    	{
			    	// Get a response code
			    	output.flush();
			    	int responseCode = connect.getResponseCode();
			    	// A non-200 status jumps to the catch block, and the handler still runs with
			    	// an empty URL.
			    	if(responseCode != HttpConnection.HTTP_OK)
			    		throw new IOException("HTTP response code: " + responseCode);
				    	
			    	// Get a returned code data
			    	input = connect.openDataInputStream();
				    	
			    	// Each byte becomes one char, so the result URL reads correctly only for
			    	// single-byte text.
			    	while((c = input.read()) != -1)
			    	{
			    		System.out.print((char) c);
			    		resultUrl.append((char)c);
			    	}
			    	
			    	// Clean up
			    	if(input != null)
			    		input.close();		    	
		    	}
		    	
		    	// Clean up
		    	if(output != null)
		    		output.close();
		    	if(connect != null)
		    		connect.close();
		    	if(imageInputStream != null)
					imageInputStream.close();
		    }
		    catch(Exception e)
		    {
		    	System.out.println(e.getClass());
		    	System.out.println(e.getMessage());
		    	e.printStackTrace();
		    }
		    finally
		    {
		    	// Each close has its own try, so one failure does not skip the rest; only this
		    	// block closes the file connection.
		    	try { if(input != null) input.close(); } catch(IOException e) {}
		    	try { if(output != null) output.close(); } catch(IOException e) {}
		    	try { if(connect != null) connect.close(); } catch(IOException e) {}
		    	try { if(imageInputStream != null) imageInputStream.close(); } catch(IOException e) {}
		    	try { if(imageFileConnect != null) imageFileConnect.close(); } catch(IOException e) {}
		    }
		    // Cleared before the callback, so the handler sees isUploading() as false.
		    sendPicture.uploading = false;
		    if(sendPicture.eventHandler != null)
		    	sendPicture.eventHandler.onUploadFinished(sendPicture, resultUrl.toString(), sendPicture.uploadSize);
		    
		    System.gc();
		        
		}
	}
}
