/*
 * Thread that records up to 30 seconds of AMR audio from the capture device into memory, uploads
 * it by HTTP POST, and caches the recording under the key the server returns. It coordinates with
 * its ContactsPanel through shared fields: clearing recording ends the capture loop, clearing
 * pending aborts the upload, and bytesPlayed and totalBytes report upload progress. It always ends
 * by clearing both flags, reporting to the panel's listener and calling playNext.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.RecordControl;

public final class PttRecorder extends Thread {

	private ContactsPanel owner;
	
	protected PttRecorder(ContactsPanel owner) {
		this.owner = owner;
	}

	public final void run() {
		StringBuffer container = new StringBuffer();
		int recordingSize = 0;

    	try {
			System.out.println("Starting PTT recording thread");
			
			// Streams for recording
			owner.recordingPlayer = Manager.createPlayer("capture://audio?encoding=amr");
			// The panel is registered for the player's events.
			owner.recordingPlayer.addPlayerListener(owner);
	        owner.recordingPlayer.realize();
	
	        RecordControl rc = (RecordControl)((Controllable)owner.recordingPlayer).getControl("RecordControl");
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        rc.setRecordStream(output);
	        rc.startRecord();
	        owner.recordingPlayer.start();
	        
	        owner.startTime = (new Date()).getTime();
	
	        owner.recording = true;
	        // Polls every 500 ms; another thread stops recording by clearing owner.recording, and
	        // the loop clears it itself once more than 30000 ms have passed since startTime.
	        while (owner.recording) {
	        	Thread.sleep(500);
	        	System.out.println("Recording...");
	        	if ((new Date()).getTime() - owner.startTime > 30000) owner.recording = false;
	        }
	        
	        owner.recordingPlayer.stop();
	        rc.stopRecord();
	        // commit finishes writing into output, so the size and bytes are read only after it.
	        rc.commit();
	        
	        recordingSize = output.size();
	        System.out.println("Recording captured " + output.size() + " bytes");
	
	        byte[] rawData = output.toByteArray();
	        owner.bytesPlayed = 0;
	        owner.totalBytes = rawData.length;
	        
	        owner.pending = true;
	        
	        HttpConnection con = (HttpConnection)Connector.open("http://media.imclient.example/ptt_upload.php");
	        
	        con.setRequestMethod(HttpConnection.POST);
	        con.setRequestProperty("Content-Type", "audio/amr");
	        con.setRequestProperty("Content-Length", Integer.toString(rawData.length));
	        con.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
	        con.setRequestProperty("Profile", "imclient");
	        
	        DataOutputStream dos = con.openDataOutputStream();
	        
	        int jump = 1024;
	        int cur = 0;
	        
	        // Full 1024-byte chunks are sent while more than a chunk remains, checking pending
	        // after each: for 2500 bytes, chunks at 0 and 1024 go here and the last 452 bytes are
	        // written after the loop.
	        while (cur + jump < rawData.length) {
	        	dos.write(rawData, cur, jump);
	        	owner.bytesPlayed += jump;
	        	cur += jump;
	        	
	        	if (!owner.pending) break; 
	        }
	        
	        if (owner.pending) {
	        	dos.write(rawData, cur, rawData.length - cur);
	        	dos.flush();
	        	
	        	int responseCode = con.getResponseCode();
	            
	            // A non-200 status closes the streams and throws into the catch below, so nothing
	            // is cached but the listener is still called with an empty key.
	            if (responseCode != HttpConnection.HTTP_OK) {
	            	dos.close();
	            	con.close();
	            	throw new IOException("HTTP response code: " + responseCode);
	            } else {
	    	        DataInputStream dis = con.openDataInputStream();
	    	        
	    	        int b = -1;
	    	        // The response body, read as one char per byte, becomes the cache key and the
	    	        // value reported to the listener.
	    	        while ((b = dis.read()) != -1) {
	    	        	System.out.print((char)b);
	    	        	container .append((char)b);
	    	        }
	    	        
	    	        if (dis != null) dis.close();
	            }

	    	    NamedData audio = new NamedData(owner);
	    	    audio.data = rawData;
	    	    audio.name = "audio/amr";
	    	    owner.cache.put(container.toString(), audio);
	        }
	
	        if (dos != null) dos.close();
			if (con != null) con.close();
	
	    } catch (Exception e) {
	    	System.out.println(e.getMessage());
	    }
	    
	    owner.recording = false;
	    owner.pending = false;
	    // The duration is the milliseconds since owner.startTime.
	    if (owner.listener != null) owner.listener.onPttReceived(container.toString(), recordingSize, (int)((new Date()).getTime() - owner.startTime));
	    
	    owner.playNext();
	}

}
