/*
 * Runs a first-start setup wizard in a window that holds a caption and an XHTML page, driven by
 * the step field. Steps 0 and 1 record the left and right softkey codes, step 2 asks whether an
 * account exists, step 3 reports a failed account creation and step 4 finishes. keyPressed changes
 * the step, and each change is followed by update(), which redraws the title, page text and
 * softkey labels for that step. Account details are entered in a SettingsWindow whose onSaved and
 * onCanceled callbacks return here. Creating an account runs an XML-RPC call on a background
 * thread that sets step 3 or 4 when it ends.
 */
package com.zalvira;

import com.zalvira.gui.Caption;
import com.zalvira.gui.DeviceInfo;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.Skin;
import com.zalvira.gui.Theme;
import com.zalvira.gui.Window;
import com.zalvira.gui.XhtmlView;
import com.zalvira.gui.util.Settings;
import com.zalvira.gui.util.SettingsWindow;
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.gui.xhtml.Style;
import com.zalvira.gui.xhtml.Stylesheet;
import com.zalvira.xmlrpc.XmlRpcClient;

import java.util.Hashtable;
import java.util.Vector;

public class SetupWizardWindow extends Window implements SettingsWindow.EventHandler {
	public XhtmlView page = new XhtmlView();
	public Caption caption = new Caption();
	public Stylesheet stylesheet = Stylesheet.createFromDefaultStylesheet();
	/**
	 * Indexed directly by step, so it must keep five entries in step order, matching pageTexts.
	 */
	public final String[] titles;
	public final String[] pageTexts;
	// 0/1: softkey detection, 2: account question, 3: account creation failed, 4: done
	public int step = 0;
	/**
	 * While true, update() shows a wait message instead of the step page and leaves the softkey
	 * titles as they were.
	 */
	public boolean waiting = false;
	
	public SetupWizardWindow() {
		super(StringLocalizer.translate("Welcome"));
		
		pageTexts = new String[] {
			StringLocalizer.translate("<body>"
				+ "<p><strong>Welcome to instango!</strong></p>"
				+ "<p>Instango has to perform a few tests to adapt to your phone.</p>"
				+ "<p>First instango has to detect the softkeys of your phone.<br />"
				+ "Please press the <strong>LEFT</strong> softkey now.</p>"
			+ "</body>"),
			StringLocalizer.translate("<body>"
				+ "<p>Please press the <strong>RIGHT</strong> softkey now.</p>"
			+ "</body>"),
			StringLocalizer.translate("<body>"
				+ "<p>You will need an instango account to connect to instango.</p>"
				+ "<p>Do you already have an instango username and password?</p>"
			+ "</body>"),
			StringLocalizer.translate("<body>"
				+ "<p>Instango failed creating an account.</p>"
				+ "<p>Please also make sure you can connect to the internet and try again.</p>"
				+ "<p>If you keep having difficulties creating the account go to www.instango.com " 
				+ "and create your account on our website.</p>"
			+ "</body>"),
			StringLocalizer.translate("<body>"
				+ "<p>Configuration of instango is now complete. You may connect to "
				+ "instango by selecting <strong>Connect</strong> from the menu.</p>"
				+ "<p>To configure your messaging networks (ICQ, MSN etc) connect and "
				+ "then select <strong>Networks...</strong> from the menu.</p>"
			+ "</body>")
		};
		titles = new String[] { 
			StringLocalizer.translate("Softkey Detection"), 
			StringLocalizer.translate("Softkey Detection"), 
			StringLocalizer.translate("Activation"), 
			StringLocalizer.translate("Activation"), 
			StringLocalizer.translate("Finish") 
		};
		
		// When the device reports both softkey codes, they are stored and detection is skipped. If
		// either code is 0 but the device has softkeys, the wizard stays at step 0 and asks the
		// user to press them.
		if (DeviceInfo.getLeftSoftkeyCode() != 0 && DeviceInfo.getRightSoftkeyCode() != 0) {
			Instango.getSettings().setSettingInteger("internal.leftsoftkey", DeviceInfo.getLeftSoftkeyCode());
			Instango.getSettings().setSettingInteger("internal.rightsoftkey", DeviceInfo.getRightSoftkeyCode());
			step = 2;
		}
		else if (!DeviceInfo.hasSoftkeys())
			step = 2;
		
		// Gives every p element in the wizard pages 5 pixels of bottom padding.
		Style style = new Style();
		style.paddingBottom = 5;
		stylesheet.addStyle(style, "p", null, null);

		caption.setShowUnderline(true);
		caption.setTextFont(Skin.fontControlBold);
		caption.setBackgroundColor(Theme.getDefaultThemeColor("colorWindowCaptionBkgd"));
		caption.setTextColor(Theme.getDefaultThemeColor("colorWindowCaptionText"));
		caption.setShowFocus(false);
		page.setShowBorder(false);
		page.setShowFocus(false);

		// The caption is added first and the page second; showNotify sizes both.
		addView(caption);
		addView(page);
	}
	
	public void showNotify() {
		caption.setPosition(0, 0, getViewAreaWidth() - 0 - 0, Caption.getPreferredHeight());
		// The page starts 10 pixels below the caption and takes the remaining height. For example,
		// with a 300-pixel view area and a caption height of 16, the page sits at y 26 and is 274
		// pixels tall.
		page.setPosition(0, 0 + 10 + Caption.getPreferredHeight(), getViewAreaWidth() - 0 - 0, getViewAreaHeight() - Caption.getPreferredHeight() - 10 - 0);
		// The content is set before the superclass is notified, so the window shows the current
		// step as soon as it appears.
		update();
		super.showNotify();
	}
	
	public void update() {
		// step must stay within 0..4, or this and pageTexts[step] index out of range.
		caption.setText(titles[step]);
		
		if (waiting)
			page.setXHTML("<body><p>" + StringLocalizer.translate("Please wait...") + "</p></body>", stylesheet);
		else {
			page.setXHTML(pageTexts[step], stylesheet);
			
			if (step == 0) {
				setLeftSoftkeyTitle(StringLocalizer.translate("Left Softkey"));
				setRightSoftkeyTitle("");
			}
			else if (step == 1) {
				setLeftSoftkeyTitle("");
				setRightSoftkeyTitle(StringLocalizer.translate("Right Softkey"));
			}
			else if (step == 2) {
				setLeftSoftkeyTitle(StringLocalizer.translate("Yes"));
				setRightSoftkeyTitle(StringLocalizer.translate("No"));
			}
			else if (step == 3)
			{
				setLeftSoftkeyTitle(StringLocalizer.translate("Back"));
				setRightSoftkeyTitle(StringLocalizer.translate("Cancel"));
			}
			else if (step == 4)
			{
				setLeftSoftkeyTitle(StringLocalizer.translate("OK"));
				setRightSoftkeyTitle("");
			}
		}
		
		j();
	}
	
	/**
	 * showProgress and hideProgress toggle waiting together with the progress bar and redraw, so
	 * the wait text and the bar appear and disappear as a pair.
	 */
	public final void showProgress()
	{
		waiting = true;
		showProgressBar(true);
		update();		
	}
	
	public final void hideProgress()
	{
		waiting = false;
		hideProgressBar();
		update();
	}
	
	public void keyPressed(int keyCode) {
		// When a_5 returns true for the key, the wizard steps do not see it.
		if (a_5(keyCode)) return;
			
		if (step == 0) {
			// Whatever key is pressed at this step becomes the left softkey. It is applied to
			// KeyMapper at once and persisted so later starts can reuse it.
			KeyMapper.setLeftSoftkeyCode(keyCode);
			Instango.getSettings().setSettingInteger("internal.leftsoftkey", keyCode);
			step++;
			update();
		}
		else if (step == 1) {
			KeyMapper.setRightSoftkeyCode(keyCode);
			Instango.getSettings().setSettingInteger("internal.rightsoftkey", keyCode);
			step = 2;
			update();
		}
		else if (step == 2) {
			// 32001: left softkey, 32002: right softkey
			if (KeyMapper.getKeyAction(keyCode) == 32001)
			{
				// Left (Yes) opens the form for an existing account. Right (No) opens the account
				// creation form. update() still runs while the settings window is active.
				showSetAccount();
				update();
			}
			else if (KeyMapper.getKeyAction(keyCode) == 32002)
			{
				showCreateAccount();
				update();
			}
		}
		else if (step == 3) {
			// On the failure page, left goes back to the account question and right exits the
			// application.
			if (KeyMapper.getKeyAction(keyCode) == 32001)
			{
				step = 2;
				update();
			}
			else if (KeyMapper.getKeyAction(keyCode) == 32002)
			{
				Instango.instance.exit();
				update();
			}
		}
		else if (step == 4) {
			// On the finish page any key that reaches here switches to the roster window.
			Window.setActiveWindow(Instango.rosterWindow);
		}	
	}
	
	/**
	 * The hidden "action" setting tags the form, so onSaved can tell a new-account submission from
	 * an existing-account one.
	 */
	public final void showCreateAccount() {
		Settings settings = new Settings();
		settings.addStringSetting("action", "account.create");
		settings.addStringSetting("account.username", "");
		settings.setSettingTitle("account.username", "Username");
		settings.setSettingGroup("account.username", StringLocalizer.translate("New Account"));
		settings.addSecretSetting("account.password", "");
		settings.setSettingTitle("account.password", "Password");
		settings.setSettingGroup("account.password", StringLocalizer.translate("New Account"));
		settings.setSettingInfo("account.password", "Choose a username and password to log in to instango and to access your personal account on our website.");
		settings.addStringSetting("account.email", "");
		settings.setSettingTitle("account.email", "E-Mail");
		settings.setSettingGroup("account.email", StringLocalizer.translate("E-Mail"));
		settings.setSettingInfo("account.email", "Enter your e-mail address where you will receive a link to activate your free account balance.");
		// The wizard registers itself as handler so it receives onSaved or onCanceled when the
		// form closes.
		SettingsWindow wnd = new SettingsWindow();
		wnd.setEventHandler(this);
		wnd.showSettings(settings);
		Window.setActiveWindow(wnd);		
	}
	
	public final void showSetAccount() {
		Settings settings = new Settings();
		settings.addStringSetting("action", "account.set");
		settings.addStringSetting("account.username", "");
		settings.setSettingTitle("account.username", "Username");
		settings.setSettingGroup("account.username", StringLocalizer.translate("Your Account"));
		settings.addSecretSetting("account.password", "");
		settings.setSettingTitle("account.password", "Password");
		settings.setSettingGroup("account.password", StringLocalizer.translate("Your Account"));
		SettingsWindow wnd = new SettingsWindow();
		wnd.setEventHandler(this);
		wnd.showSettings(settings);
		Window.setActiveWindow(wnd);		
	}
	
	/**
	 * All three fields are read with an empty default. The existing-account form has no email
	 * entry, so email is "" there.
	 */
	public void onSaved(SettingsWindow wnd, final Settings settings) {
		String username = settings.getSettingString("account.username", "");
		String password = settings.getSettingString("account.password", "");
		String email = settings.getSettingString("account.email", "");
		
		if (settings.getSettingString("action", "").equals("account.create")) {
			// The wait page is shown before the thread starts, so the user sees progress while the
			// server call runs.
			showProgress();
			
			try {
				// Creates the account on the server in the background
				new Thread() {
					// Copies the submitted values into fields of the thread object for use inside
					// run().
					private final String newUsername = username;
					private final String newPassword = password;
					private final String newEmail = email;
					
					public final void run() {
						boolean createdAccount = false;
						
						try {
							Vector params = new Vector();
							Hashtable hashtable = new Hashtable();
							hashtable.put("username", newUsername);
							hashtable.put("password", newPassword);
							hashtable.put("email", newEmail);
							params.addElement(hashtable);
							
							XmlRpcClient xmlRpcClient = new XmlRpcClient("https://xmlrpc.service.example/api.php");
							// A null result counts as failure. A Hashtable counts as success only
							// when it has no "error" entry. Any other non-null result counts as
							// success.
							Object result = xmlRpcClient.execute("createCustomer", params);
							
							if (result == null) {
								System.out.println("Failed creating account");
							}
							else if (result instanceof Hashtable) {
								System.out.println("Hashtable");
								// For example, a reply of {"error": "..."} leaves createdAccount
								// false and leads to step 3.
								String error = (String)((Hashtable)result).get("error");
								
								if (error == null)
									createdAccount = true;
							}
							else {
								System.out.println("New account created");
								createdAccount = true;
							}
						}
						catch (Exception ex) {
							alert("Exception", ex.getMessage());
							System.out.println(ex.getClass());
							System.out.println(ex.getMessage());
							ex.printStackTrace();			
						}
						
						// Reached on every path through the call, so the wait state is always
						// cleared before the new step is chosen.
						hideProgress();
						
						if (createdAccount) {
							// The new credentials are stored under the jabber keys only when
							// creation succeeded.
							Instango.getSettings().setSettingString("jabber.username", newUsername);
							Instango.getSettings().setSettingString("jabber.password", newPassword);
							step = 4;
						}
						else {
							step = 3;
						}
						
						// Reactivates the wizard, since the settings window may still be active,
						// then redraws for step 3 or 4.
						SetupWizardWindow.setActiveWindow(SetupWizardWindow.this);
						SetupWizardWindow.this.update();
					}
				}.start();
			}
			catch (Exception ex) {
				alert("Exception", ex.getMessage());
				System.out.println(ex.getClass());
				System.out.println(ex.getMessage());
				ex.printStackTrace();			
			}			
		}
		else if (settings.getSettingString("action", "").equals("account.set")) {
			// Existing credentials are stored as entered, with no server check, and the wizard
			// moves straight to the finish page.
			Instango.getSettings().setSettingString("jabber.username", settings.getSettingString("account.username", ""));
			Instango.getSettings().setSettingString("jabber.password", settings.getSettingString("account.password", ""));
			step = 4;
			setActiveWindow(this);
			update();
		}
	}
		
	/**
	 * Cancelling returns to the wizard with step unchanged, so the account question is shown
	 * again.
	 */
	public void onCanceled(SettingsWindow wnd, Settings settings) {
		Window.setActiveWindow(this);
	}
}
