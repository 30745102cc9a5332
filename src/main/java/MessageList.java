import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

// Chat window view that renders the messages of the
// currently open chat as styled HTML
//
public final class MessageList extends InputPanel implements ImageLoader2 {

    // Remote user's avatar
    private Image remoteAvatar;

    // Local user's avatar
    private Image localAvatar;

    // A vector containing elements of class "ChatMessage"
    // This list contains all the text messages in the-
    // currently open chat window
    // 
    private Vector messages = null;

    // The previous message sender's name
    // Used for deciding when to show sender name 
    private String lastSender = "";

    // The previous message sender's timestamp
    // Used for deciding when to show the sender's-
    // timestamp again in case 10 minutes has-
    // passed
    // 
    private Date lastTime = new Date();

    // The stylesheet for the styling used-
    // in the PanelEx control
    private StyleSheet styles = new StyleSheet();

    // Constructor
    // 'messages' is a vector containing elements of class "ChatMessage"
    // This list contains all the text messages in the-
    // currently open chat window
    //
    public MessageList(Vector messages) {

        this.messages = messages;

        items.addImageLoader(this); items.addImageLoader(new ImageLoader());

        {

            // Get a global stylesheet
            styles = StyleSheet.getInstance();

            // Create a new style for use in the chat window
            ViewStyle ss = null;

            // Create an empty ViewStyle instance
            ss = new ViewStyle();

            // Set right margin to 3
            ss.marginRight = 3;

            // Set bottom margin to 3
            ss.marginBottom = 3;

            // Add the ViewStyle to the global Stylesheet
            // under the tagname "BODY"
            styles.addRule(ss, "body", null, null);

            // Create another new style
            ss = new ViewStyle();

            // Set the color for "span" tags belonging to "localuser" class
            ss.borderColor = 0xFF3B6BB9;

            // Add the ViewStyle to the global Stylesheet
            // under the tagname "Span" with the class so
            // whenever "Span" tag is used with the class names
            // belonging to "localuser" this style sheet
            // will be used
            styles.addRule(ss, "span", null, "localuser");

            // Create another new style
            ss = new ViewStyle();

            // Set the color to BLACK
            ss.borderColor = 0x000000;

            // Add the ViewStyle to the global Stylesheet
            // under the tagname "Span" with the class so
            // whenever "Span" tag is used with the class names
            // belonging to "remoteuser" this style sheet
            // will be used
            styles.addRule(ss, "span", null, "remoteuser");

            // Create another new style
            ss = new ViewStyle();

            // Set the color to WHITE
            ss.borderColor = 0xFFFFFFFF;

            // Set the shadow to light blue
            ss.shadow = 0xFF5193FF;

            // Set the antialias to 3
            ss.antialias = 3;

            // Set bottom margin to 2
            ss.marginBottom = 2;

            // Set left padding to 1
            ss.paddingLeft = 1;

            // Set right padding to 1
            ss.paddingRight = 1;

            // Add the ViewStyle to the global Stylesheet
            // under the tagname "H1" with the class so
            // whenever "H1" tag is used with the class names
            // belonging to "localuser" this style sheet
            // will be used
            styles.addRule(ss, "h1", null, "localuser");

            // Create another new style
            ss = new ViewStyle();

            // Set the color to white
            ss.borderColor = 0xFFFFFFFF;

            // Set the shadow color to pale blue
            ss.shadow = 0xFFA1C5FF;

            // Set the antialias to 2
            ss.antialias = 2;

            // Set bottom margin to 2
            ss.marginBottom = 2;

            // Set left padding to 1
            ss.paddingLeft = 1;

            // Set right padding to 1
            ss.paddingRight = 1;

            // Add the ViewStyle to the global Stylesheet
            // under the tagname "H1" with the class so
            // whenever "H1" tag is used with the class names
            // belonging to "remoteuser" this style sheet
            // will be used
            styles.addRule(ss, "h1", null, "remoteuser");

            // Create another new style
            ss = new ViewStyle();

            // Set the text color to light blue
            ss.borderColor = 0xFF5193FF;

            // Add the stylesheet to the global stylesheet for-
            // use with the the time for the local user
            styles.addRule(ss, "span", null, "localtime");

            // Create another new style
            ss = new ViewStyle();

            // Set the text color to pale blue
            ss.borderColor = 0xFFA1C5FF;

            // Add the stylesheet to the global stylesheet for-
            // use with the the time for the remote user
            styles.addRule(ss, "span", null, "remotetime");

            // Create another new style
            ss = new ViewStyle();

            // Set the rounding for the avatar image to 2
            ss.rounded = 2;

            // Set the top margin to 3
            ss.marginTop = 3;

            // Add the stylesheet to the global stylesheet
            // Under the tag name "IMG" and with the class
            // name "localavatar"
            // This style is used for the Local User's Avatar Image
            // (see renderMessage)
            styles.addRule(ss, "img", null, "localavatar");

            // Create another new style
            ss = new ViewStyle();

            // Set the rounding for the avatar image to 3
            ss.rounded = 3;

            // Set the bottom margin to 3
            ss.marginBottom = 3;

            // Add the stylesheet to the global stylesheet
            // Under the tag name "IMG" and with the class
            // name "remoteavatar" so all messages from remote
            // user will be shown with the image as specified
            // in the stylesheet
            styles.addRule(ss, "img", null, "remoteavatar");

            // Create another new style
            ss = new ViewStyle();

            // Set the text color to red
            ss.borderColor = 0xFFFF0000;

            // Add the style to the global stylesheet
            // under the name "P" and the class "sysmessage"
            // so system messages are shown in red
            styles.addRule(ss, "p", null, "sysmessage");

            // Create another new style
            ss = new ViewStyle();

            // Set the color to grey
            ss.borderColor = 0xFF7F7F7F;

            // Add the style to the global stylesheet
            // under the name "P" and the class "oldsysmessage"
            styles.addRule(ss, "p", null, "oldsysmessage");

            // Create another new style
            ss = new ViewStyle();

            // Set the color to grey
            ss.borderColor = 0xFF7F7F7F;

            // Add the style to the global stylesheet
            // under the name "SPAN" and the class "oldmessage"
            styles.addRule(ss, "span", null, "oldmessage");

            // Create another new style
            ss = new ViewStyle();

            // Use the configured message color
            ss.borderColor = Fonts.messageColor;

            // Add the style to the global stylesheet
            // under the name "SPAN" and the class "message"
            styles.addRule(ss, "span", null, "message");

            // Create another new style
            ss = new ViewStyle();

            // Set the rounding for the thumbnail image to 2
            ss.rounded = 2;

            // Set the top margin to 3
            ss.marginTop = 3;

            // Add the stylesheet to the global stylesheet
            // Under the tag name "IMG" and with the class
            // name "thumbnail"
            // Whenever an image with class "thumbnail" used
            // the image will be shown using this style
            styles.addRule(ss, "img", null, "thumbnail");
        }

        // Render all messages
        getPageStep();

        updateParent();
    }

    // Add the message 'text' from 'sender'
    public final void addMessage(String text, String sender) {

        // Create a new ChatMessage
        ChatMessage message = new ChatMessage(text, sender);

        // Add the the new message to the list
        messages.addElement(message);

        // Render the text of the message
        renderMessage(message);

        // Scroll to the bottom
        scrollTo(getContentHeight() - getHeight());

        updateParent();
    }

    // Clears the view and renders all messages again
    public final void getPageStep() {

        // Reset the content to an empty HTML body
        setHtml("<body></body>", styles);
        lastSender = "";

        // Go through all messages
        for (int i = 0; i < messages.size(); i++) {

            // Show the message
            renderMessage(((ChatMessage) messages.elementAt(i)));
        }

        // Scroll to the bottom
        scrollTo(getContentHeight() - getHeight());

        updateParent();
    }

    // Called each time this window needs to be (rendered)
    // Lets the parent set the bounds of this element
    public final void setBounds(int xpos, int ypos, int width, int height) {

        // Get current width and height
        int oldWidth = getWidth();
        int oldHeight = getHeight();

        // Update the parent object
        super.setBounds(xpos, ypos, width, height);

        // Only re-calculate if the width or height has changed
        if (width != oldWidth || height != oldHeight) {
            getPageStep();
        }
    }

    // Set the remote user's avatar
    public final void setRemoteAvatar(Image avatar) {
        remoteAvatar = avatar;
    }

    // Set the local user's avatar
    public final void setLocalAvatar(Image avatar) {
        localAvatar = avatar;
    }

    // Renders the message specified by "message"
    //
    private void renderMessage(ChatMessage message) {

        // Create the string to be shown
        StringBuffer sb = new StringBuffer();

        // Start by no time
        String time = "";

        String fullName = null;
        String name = null;

        // A sender header is printed unless the same sender
        // keeps sending messages within a 10 minutes window
        // (feed and mail senders always get a header), so
        // messages from the same user are grouped together
        //
        if ((!message.sender.equals(lastSender)) || message.time.getTime() > lastTime.getTime() + 600000 || message.sender.indexOf("@rss.jabber.chatapp.example") != -1 || message.sender.indexOf("@mail.jabber.chatapp.example") != -1) {

            // Format the time for the message
            time = message.formatTime();

            // Set the full name to be the sender
            fullName = message.sender;

            // Strip the domain part of the sender ID
            if (message.sender.indexOf("@") != -1) {

                // Get only the part up to the '@' sign and put
                // that into the "name" varible
                name = escapeHtml(message.sender.substring(0, message.sender.indexOf("@")));
            } else {

                // If there is no "@" sign the name is taken to be-
                // the same as the full name
                name = escapeHtml(fullName);
            }

            // Format the time for the message
            time = message.formatTime();

            if (Instango.getSettingOrDefault("chat.style", (Object) "full").equals("full")) {

                // If this is my message
                if (message.sender.equals("me")) {

                    // Append local user avatar
                    // 'localavatar' corresponds to the class assigned to the style defined-
                    // in the constructor for this class
                    sb.append("<img class='localavatar' src='avatar.local' /><h1 class='localuser'><strong>");

                    // Append the name
                    sb.append(name);

                    // Append the message time output
                    sb.append("</strong> ");
                    sb.append(time);

                    sb.append("</h1>");

                } else {

                    // Append remote user avatar
                    // 'remoteavatar' corresponds to the class assigned to the style defined-
                    // in the constructor for this class
                    sb.append("<img class='remoteavatar' src='avatar.remote' /><h1 class='remoteuser'><strong>");

                    // Append the name
                    sb.append(name);

                    // Append the message time output
                    sb.append("</strong> ");
                    sb.append(time);

                    sb.append("</h1>");

                }
            } else {

                // Compact chat style

                // If this is my message
                if (message.sender.equals("me")) {

                    // Append local user info (class 'localuser')
                    sb.append("<span class='localuser'><strong>");
                    sb.append(name);
                    sb.append("</strong> ");
                    sb.append(time);
                    sb.append("</span> ");

                } else {

                    // Append remote user info (class 'remoteuser')
                    sb.append("<span class='remoteuser'><strong>");
                    sb.append(name);
                    sb.append("</strong> ");
                    sb.append(time);
                    sb.append("</span> ");

                }
            }
        } else if (message.sender.equals("")) {

            // System messages always show their time
            time = message.formatTime();
        }

        // A message without sender is a system message
        if (message.sender.equals("")) {

            // What we are looking at here is a system message 
            // or an old message
            if (message.unread) {

                // class 'oldsysmessage'
                appendHtml(new StringBuffer("<body><p class='oldsysmessage'>[").append(time).append(" ").append(message.text).append("]").append("</p></body>").toString());

            } else {

                // class 'sysmessage'
                appendHtml(new StringBuffer("<body><p class='sysmessage'>[").append(time).append(" ").append(message.text).append("]").append("</p></body>").toString());

            }

        } else {

            boolean isWeb = message.text.indexOf("#pic") != -1;

            long size;
            String previewUrl;

            if (isWeb) {

                try {

                    sb.append("<a href='picture://");
                    sb.append(LinkParser.urlEncode(message.text));
                    sb.append("'>");
                    sb.append("<img src='");

                    String urlForThumbNail = message.text;
                    int thumbWidth = ((Displayable) MenuScreen.displayManager).getWidth() - 10;
                    int thumbHeight = ((Displayable) MenuScreen.displayManager).getWidth() - 10;

                    // Build the thumbnail service URL for the picture
                    String downloadUrl = AccountPanel.toDownloadUrl(urlForThumbNail);
                    if (downloadUrl != null) {
                        StringBuffer urlBuffer = new StringBuffer();
                        urlBuffer.append("http://media.chatapp.example/thumbnail.php?width=");
                        urlBuffer.append(thumbWidth);
                        urlBuffer.append("&height=");
                        urlBuffer.append(thumbHeight);
                        urlBuffer.append("&url=");
                        urlBuffer.append(LinkParser.urlEncode(downloadUrl));
                        previewUrl = urlBuffer.toString();
                    } else {
                        previewUrl = "url.picture";
                    }

                    sb.append(previewUrl);

                    sb.append("' />");
                    sb.append("<br />Picture");

                    size = 0;
                    {
                        String s = message.text;
                        int startIndex = s.indexOf("#pic") + 5;
                        int endIndex = s.indexOf("#", startIndex);

                        if (startIndex != -1 && endIndex != -1) {
                            size = Integer.parseInt(s.substring(startIndex, endIndex));
                        }
                    }
                    if (size != 0) {
                        sb.append(" ");
                        sb.append(size / 1024);
                        sb.append("KB");
                    }

                    sb.append("</a> <img src='url.picture' />");
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                    sb.append("</a>");
                }

                System.out.println(sb.toString());

            } else {

                isWeb = ContactsPanel.isPttMessage(message.text);                                
                if (isWeb) {

                    sb.append("<a href='ptt://");
                    sb.append(LinkParser.urlEncode(message.text));
                    sb.append("'>Audio message");

                    try {
                        int duration = 0;
                        {
                            String s = message.text;
                            int startIndex = s.indexOf("#ptt") + 5;
                            int endIndex = s.indexOf("#", startIndex);

                            System.out.println("GetPttMessageDuration Start Index " + startIndex + " EndIndex " + endIndex);

                            String durationString = "";
                            if (startIndex != -1 && endIndex != -1) {
                                durationString = s.substring(startIndex, endIndex);
                                System.out.println("GetPttMessageDuration durationString " + durationString);
                                duration = Integer.parseInt(durationString);
                            }

                        }

                        size = 0;
                        {
                            String s = message.text;
                            int startIndex = s.indexOf("#ptt") + 5;
                            int startIndex2 = s.indexOf("#", startIndex) + 1;
                            int endIndex = s.indexOf("#", startIndex2 + 1);

                            System.out.println("GetPttMessageSize Start Index " + startIndex2 + " EndIndex " + endIndex);

                            String sizeString = "";
                            if (startIndex2 != -1 && endIndex != -1) {
                                sizeString = s.substring(startIndex2, endIndex);
                                System.out.println("GetPttMessageSize sizeString " + sizeString);
                                size = Integer.parseInt(sizeString);
                            }

                        }

                        if (duration != 0 || size != 0) {
                            sb.append(" (");
                        }

                        if (duration != 0) {
                            sb.append(duration / 1000);
                            sb.append("s");
                        }
                        if (size != 0) {
                            if (duration != 0) {
                                sb.append("/");
                                sb.append(size / 1024);
                                sb.append("KB");
                            } else {
                                sb.append(size / 1024);
                                sb.append("KB");
                            }
                        }
                        if (duration != 0 || size != 0) {
                            sb.append(")");
                        }
                        sb.append("</a> <img src='url.ptt' />");
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                        sb.append("</a>");
                    }

                } else {

                    isWeb = message.text.indexOf("#file") != -1;
                    if (isWeb) {

                        sb.append("<a href='file://");
                        sb.append(LinkParser.urlEncode(message.text));
                        sb.append("'>File ");

                        try {
                            String fileName = "";
                            {
                                String s = message.text;
                                int startIndex = s.indexOf("#file") + 6;
                                int endIndex = s.indexOf("#", startIndex);

                                System.out.println("GetMessageFileName Start Index " + startIndex + " EndIndex " + endIndex);

                                if (startIndex != -1 && endIndex != -1) {
                                    fileName = s.substring(startIndex, endIndex);
                                }
                            }

                            size = 0;
                            {
                                String s = message.text;
                                int startIndex = s.indexOf("#file") + 6;
                                int startIndex2 = s.indexOf("#", startIndex) + 1;
                                int endIndex = s.indexOf("#", startIndex2 + 1);

                                System.out.println("GetMessageFileSize Start Index " + startIndex2 + " EndIndex " + endIndex);

                                String sizeString = "";
                                if (startIndex2 != -1 && endIndex != -1) {
                                    sizeString = s.substring(startIndex2, endIndex);
                                    System.out.println("GetMessageFileSize sizeString " + sizeString);
                                    size = Integer.parseInt(sizeString);
                                }

                            }

                            sb.append(escapeHtml(fileName));
                            sb.append(" ");

                            if (size != 0) {
                                sb.append(size / 1024);
                                sb.append("KB");
                            }

                            sb.append("</a> <img src='url.file' />");

                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }

                    } else {

                        if (message.unread) {

                            sb.append("<span class='oldmessage'>");

                        } else {

                            if (message.sender.equals("me")) {
                                sb.append("<span class='message'>");
                            } else {
                                sb.append("<span class='message'>");
                            }

                        }

                        String from = formatText(message.text);
                        sb.append(from);

                        sb.append("</span>");
                    }
                }
            }

            sb.insert(0, "<body>");
            sb.append("</body>");
            appendHtml(sb.toString());
        }

        // Update global data
        lastSender = message.sender;
        lastTime = message.time;
    }

    // Return a scroll step value
    public final int getScrollStep() {
        return (getHeight() * 8) / 10;
    }

    // Called to load an image referenced by the 'src'
    // attribute inside the <img /> tag in the HTML
    public final Image loadImage(String url) {

        // Check if the src is a smiley
        //
        for (int i = 0; i < Instango.emoticonList.size(); i++) {

            // Step though and compare each emoticon with the one-
            // we are looking for
            NamedImage emot = ((NamedImage) Instango.emoticonList.elementAt(i));

            if (url.equals(emot.name)) {
                // Return the image if found
                return emot.image;
            }
        }

        // Return the appropriate avatar or icon
        if (url.equals("avatar.local")) {
            return localAvatar;
        } else if (url.equals("avatar.remote")) {
            return remoteAvatar;
        } else if (url.equals("url.web")) {
            return Instango.pendingIcon;
        } else if (url.equals("url.ptt")) {
            return Instango.onlineIcon;
        } else if (url.equals("url.file")) {
            return Instango.awayIcon;
        } else if (url.equals("url.picture")) {
            return Instango.busyIcon;
        } else {
            return null;
        }
    }

    // Escape HTML special characters so the text is shown literally
    private static String escapeHtml(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    // Format the message text that we reference here as-
    // "from" for display as HTML
    private static String formatText(String from) {

        from = LinkParser.linkify(from);

        // Replace instances of emoticon strings in the text
        // with <img> tags
        for (int i = 0; i < Instango.emoticonList.size(); i++) {

            // Get the next emoticon in the list
            NamedImage img = ((NamedImage) Instango.emoticonList.elementAt(i));

            // Loop through all the escape sequences for that-
            // smiley and replace them in the text
            for (int j = 0; j < img.values.size(); j++) {

                from = LinkParser.replace(from, (String) img.values.elementAt(j), "<img src='" + img.name + "' />");

            }
        }

        return BbCodeFormatter.toHtml(from);
    }
}
