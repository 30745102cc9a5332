/*
 * Lets the user pick an avatar from a grid of 64-pixel images and publish it as the user's own
 * vCard photo. Images come from two sources. Downloads start AvatarLoader threads, and their
 * base64 text arrives through the XML callbacks startElement, onData and endElement. Camera shots
 * arrive through onCaptured. Both paths insert an ImageTag holding the image and its encoded bytes
 * at the front of the avatars vector. That vector is the one the grid model shows, so each insert
 * is followed by updateParent to repaint the grid. Choosing an entry with mapped key 7 sends its
 * bytes to the connection and returns to the roster.
 */
import com.zalvira.ContactData;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.SelectionListener;

@SuppressWarnings("unchecked")
public final class AlertScreen
    extends BaseScreen
    implements SelectionListener, ErrorHandler, ChatEventListener, PlayerListener, Callback
{
    private GridList avatarList;
    private GridModel avatarPreview;
    /**
     * Shared with avatarPreview through setItems in the constructor, so inserting here changes
     * what the grid shows. Each element is an ImageTag whose tag holds the encoded image bytes.
     */
    protected Vector avatars;
    private MenuList menu = new MenuList();
    /**
     * True only inside a data element that is itself inside an avatar element; onData ignores text
     * while this is false.
     */
    private boolean dataPending = false;
    /**
     * True between the start and end of an avatar element, so a data element outside one never
     * sets dataPending.
     */
    private boolean inAvatarElement;

    public AlertScreen()
    {
        super(Localizer.intern("Select Avatar"));

        avatarList = new GridList();
        avatarPreview = new GridModel(64,64);
        avatars = new Vector();
        inAvatarElement = false;

        setScrollable(false);
        setLeftLabel(Localizer.intern("Menu"));
        setRightLabel(Localizer.intern("Cancel"));
        MenuItem download5 = new MenuItem("avatar.downloadmore5",
                                          Localizer.intern("Download 5 more..."));

        MenuItem download10 = new MenuItem("avatar.downloadmore10",
                                          Localizer.intern("Download 10 more..."));

        MenuItem download20 = new MenuItem("avatar.downloadmore20",
                                           Localizer.intern("Download 20 more..."));

        MenuItem capture = new MenuItem("avatar.capture",
                                        Localizer.intern("Capture using built-in camera..."));

        menu.addElement(download5);
        menu.addElement(download10);
        menu.addElement(download20);
        menu.addElement(MenuScreen.separator);
        menu.addElement(capture);
        // On devices without video capture, the capture item stays in the menu but is disabled.
        if (Platform.supportsVideoCapture() == false)
        {
            menu.setItemDisabled("avatar.capture", true);
        }
        setDefaultCommand(menu);
        avatarPreview.setItems(this.avatars);
        avatarList.setModel(avatarPreview);
        avatarList.setSelectionListener(this);
        avatarList.removeFocusFrame(false);
        this.addComponent(avatarList);
        // Nothing is downloaded until the user confirms. onMessageAction answers the OK action of
        // this loadavatars message by fetching 5 avatars, the count stated in the text.
        this.showMessage("loadavatars",Localizer.intern("Avatar Images"),Localizer.intern("Avatar images have to be downloaded. On average every avatar needs about 5KB of data. 5 avatars will be downloaded. Do you want to continue?"), 
                        Localizer.intern("OK"), Localizer.intern("Cancel") );

    }

    public final void onShown()
    {
        // Bounds are set each time the screen is shown, using the content height at that moment.
        avatarList.setBounds(0, 0, getScreenWidth(), getContentHeight());
        avatarList.removeBorder(false);
        super.onShown();
    }

    public final void dispatchKeyPressed(int keyCode)
    {
        if (handleKey(keyCode) == true)
            return;

        // getPageStep serves as the selected grid index here, with -1 meaning no selection. The
        // entry's tag bytes become the vCard photo, and its image becomes the own contact's
        // avatar, before the roster is shown.
        if (KeyCodes.mapKey(keyCode) == 7 && avatarList.getPageStep() != -1)
        {
            ImageTag current = (ImageTag)avatars.elementAt(avatarList.getPageStep());
            byte[] data = (byte[])current.tag;
            System.out.println("Setting avatar of size " + data.length);
            new Hashtable();
            Instango.connection.setVCardPhoto(data);
            ContactData avatar = Instango.getContacts().getOrCreateDataForJID(Instango.getJabberId());
            avatar.setAvatar(current.image, null);
            MenuScreen.showScreen(Instango.rosterScreen);
        }

        // Mapped key 2 leaves for the roster without choosing an avatar.
        if (KeyCodes.mapKey(keyCode) == 2)
        {
            MenuScreen.showScreen(Instango.rosterScreen);
            return;
        }

        super.dispatchKeyPressed(keyCode);
    }

    public final void onMenuItemSelected(String menuItemName)
    {
        if (menuItemName.equals("avatar.capture"))
        {
            Instango.cameraCapture.startCapture(this);
        } 
        else if (menuItemName.equals("avatar.file"))
        {
            // The file item only does something when a menu manager exists.
            if (Instango.menuManager != null)
            {
                Instango.menuManager.setListener((ChatEventListener) this);
                MenuScreen.showScreen(Instango.menuManager);
            }
        } 
        else if (menuItemName.equals("avatar.downloadmore5"))
        {
            downloadAvatars(5);
        } 
        else if (menuItemName.equals("avatar.downloadmore10"))
        {
            downloadAvatars(10);
        } 
        else if (menuItemName.equals("avatar.downloadmore20"))
        {
            downloadAvatars(20);
        }
    }
    
    public final void onMessageAction(String id, String action)
    {
        // Any other action, such as Cancel, leaves the grid empty until a download or capture is
        // chosen from the menu.
        if (id.equals("loadavatars") && action.equals("OK"))
        {
            downloadAvatars(5);
        }
    }

    private void downloadAvatars(int count)
    {
        // Each request starts its own thread, so choosing a download again while one is running
        // gives two loaders at once.
        Thread avatarLoader = new AvatarLoader(this, count);
        avatarLoader.start();
    }

    public final void onCaptured(javax.microedition.lcdui.Image image, byte[] data)
    {
        // The capture is scaled to fit the model's 64 by 64 size and then encoded by Context with
        // argument 100. The stored bytes therefore match the shown image, not the camera's
        // original data.
        javax.microedition.lcdui.Image resized = DrawUtils.scaleToFit(image, 64, 64, 1);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Context ctx = new Context(resized, 100, output);
        ctx.encode();
        byte[] image_data = output.toByteArray();
        avatars.insertElementAt(new ImageTag(resized, image_data), 0);
        avatarList.updateParent();
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {}

    public final void onSelectionChanged()
    {}

    public final void onItemSelected(int index, String text)
    {}

    public final void startElement(String uri, String name, Hashtable atts)
    {
        try
        {
            // The catch only logs, so a failure here leaves both flags as they were.
            if (name.equals("avatar"))
            {
                System.out.println("Avatar encountered");
                inAvatarElement = true;
            } 
            else if (name.equals("data"))
            {
                if (inAvatarElement)
                    dataPending = true;
            }
        } 
        catch (java.lang.Exception exc)
        {
            System.out.println(exc.getClass());
            System.out.println(exc.getMessage());
            exc.printStackTrace();
        }
    }

    public final void onData(String name, String data)
    {
        if (dataPending)
        {
            try
            {
                // The text is base64. A decode or image-creation failure is caught below, and the
                // entry is skipped without advancing the progress.
                byte[] avbytes = Base64Util.decode(data);
                javax.microedition.lcdui.Image myimage = javax.microedition.lcdui.Image.createImage(
                        avbytes, 0, avbytes.length);
                System.out.println("Avatar data encountered");
                // New avatars go to index 0, so the latest download appears first in the grid.
                avatars.insertElementAt(new ImageTag(myimage, avbytes), 0);
                this.incrementProgress();
                avatarList.updateParent();
            } 
            catch (java.lang.Exception ex)
            {
                System.out.println(ex.getMessage());
            }
        }
    }

    public final void endElement(String uri, String name)
    {
        // Clearing the flags on end tags keeps later text outside a data or avatar element from
        // being decoded.
        if (name.equals("data"))
        {
            dataPending = false;
        }
        if (name.equals("avatar"))
        {
            inAvatarElement = false;
        }
    }

    public final void onStatus(int status)
    {}

    public final void onFileSelected(String text1, String text2)
    {

        // Whatever file is chosen, control comes back to this screen.
        MenuScreen.showScreen(this);
    }

}
