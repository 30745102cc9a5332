/*
 * Background thread that activates a license key: it requests an activation URL with the key as a
 * query parameter and, on HTTP 200, feeds the response to a StreamDecoder with itself as handler.
 * Only startElement reacts, to a license element whose result attribute selects a success or
 * failure message on the listener; success also stores pro in the internal.license setting.
 * Exceptions in either step are printed and otherwise ignored.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class UnlockTask extends Thread implements ErrorHandler {

	private Account owner;
	private String licenseKey;
	private RosterScreen listener;

	public UnlockTask(Account owner, String key, RosterScreen listener) {
		this.owner = owner;
		this.licenseKey = "";
		this.licenseKey = key;
		this.listener = listener;
	}
	
	public final void run() {
    	try {
    		System.out.println("Activating license key");
        	HttpConnection con = (HttpConnection) Connector.open("http://license.imclient.example/activate.php?key=" + licenseKey);
        	int responseCode = con.getResponseCode();
            
            // A non-200 status throws into the catch below, so no message reaches the listener in
            // that case.
            if (responseCode != HttpConnection.HTTP_OK)
            	throw new IOException("HTTP response code: " + responseCode);
            else {
            	String type = ((ContentConnection)con).getType();
            	System.out.println("Content Type " + type);
    	        DataInputStream dis = ((InputConnection)con).openDataInputStream();
    	        
    	        StreamDecoder decoder = StreamDecoder.create(this);
    	        decoder.read(dis);
    		     
    	        if (dis != null) dis.close();
    			if (con != null) ((Connection)con).close();
            }
        } catch (Exception e) {
        	System.out.println(e.getMessage());
        }
    }

	public final void onStatus(int status) {
	}

	public final void startElement(String namespace, String localName, Hashtable attrs) {
		try {
			
			if (localName.equals("license")) {
				String resultValue = (String)attrs.get("result");
				// A missing result attribute defaults to 600, which takes the generic
				// internal-error branch and shows that number.
				int result = 600;
				if (resultValue != null) result = Integer.parseInt(resultValue);
			
				String expiryValue = (String)attrs.get("expires");
				long expires = 0;
				// expires is read as epoch milliseconds and only printed; a malformed number
				// throws NumberFormatException, caught below, so no message is shown.
				if (expiryValue != null) {
					expires = Long.parseLong(expiryValue);
					Date expiry = new Date(expires);
					System.out.println("License expires " + expiry.toString());
				}
				
				// Without a listener the method returns before the setting is written, so the
				// license is not stored either.
				if (listener == null) return;
				
				if (result == 200) {
					listener.showMessage("prounlocked", Localizer.intern("Pro Unlocked"), Localizer.intern("Your license has been activated. Please restart imclient for changes to take effect."), Localizer.intern("OK"), Localizer.intern(""));
					
					Form2 options = Instango.getSettings();
					options.setValue("internal.license", new String("pro"));
				} else {
					String error = "Internal error occurred (" + String.valueOf(result) + ").";
					// 400 gets its own text; every other code except 200 shows the generic message
					// with the code.
					if (result == 400) error = "The supplied license key is not valid.";
					
					listener.showMessage("prounlockfailed", Localizer.intern("Activation Failed"), error + " " + Localizer.intern("Please contact support@imclient.example for further information."), Localizer.intern("OK"), Localizer.intern(""));
				}
				
			}
						
		} catch (Exception e) {
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		
	}

	public final void endElement(String namespace, String localName) {
	}

	public final void onData(String namespace, String value) {
	}

}
