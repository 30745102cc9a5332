/*
 * Creates a customer account on a background thread and reports the outcome to the sign-up screen.
 * The run method sends the username, password and email as one table argument to the XML-RPC
 * method "createCustomer" and then decides from the reply whether the account was made. On success
 * it stores the username and password in the settings. It then sets the screen's state to 6 on
 * success or 5 on failure, and posts the screen update to the application's UI queue.
 */
package unnamed;

import com.zalvira.Instango;
import com.zalvira.gui.Application;

import java.util.Hashtable;
import java.util.Vector;

public final class CustomerSignupThread extends Thread
{
	private final String username;
	private final String password;
	private final String email;
	private final ConnectionFactory.Listener screen;

	public CustomerSignupThread(ConnectionFactory.Listener screen, String username, String password, String email)
	{
		this.screen = screen;
		this.username = username;
		this.password = password;
		this.email = email;
	}

	public final void run()
	{
		boolean created = false;
        try  
        {
            // Create the parameter.
            Vector params = new java.util.Vector();  
            Hashtable props = new Hashtable();
            
            props.put("username", this.username);
            props.put("password", this.password);
            props.put("email", this.email);
            
            params.addElement(props);  
          
            // Create a new XML-RPC client with specified URL.
            XmlRpcClient client = new XmlRpcClient("https://xmlrpc.signup.example/api.php");
            // Call the specified method with specified parameters.
            Object result = client.execute("createCustomer", params);
          
            // A null reply is a failure. A Hashtable reply is a success only when it has no
            // "error" entry. Any other non-null reply is a success.
            if (result == null)
            	System.out.println("Failed creating account");
            else if (result instanceof Hashtable)
            {
            	System.out.println("Hashtable");
            	String error = (String) ((Hashtable) result).get("error");
            	if (error == null)
            	{
            		created = true;
            	}
            }
            else
            {
            	System.out.println("New account created");
            	created = true;
            }
        }  
	    catch (Exception e)
	    {
	    	// Any exception leaves created false, so the screen still gets state 5 and the UI
	    	// update below still runs.
	    	Callback.instance.showAlert("Exception", e.getMessage());

	    	System.out.println(e.getClass());
	    	System.out.println(e.getMessage());
	    	e.printStackTrace();
	    }

		// The credentials are saved only after the server accepted them, so a failed attempt
		// leaves the stored login unchanged.
		if (created)
		{
			Instango.getSettings().setValue("jabber.username", username);
			Instango.getSettings().setValue("jabber.password", password);
		    screen.state = 6;
		}
		else
		{
			screen.state = 5;
		}
	    // State is set before this point so that handleSignupResult reads the final value when the
	    // posted runnable runs.
	    Application.getInstance().invokeLater(
		new Runnable()
		{
			public final void run()
			{
				screen.hideProgress();
				ConnectionFactory.Listener.handleSignupResult(screen);
				screen.refresh();
			}
		});
	}
}
