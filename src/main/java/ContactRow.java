/*
 * Renders one line of the roster list for its owning RosterScreen, either a group header or a
 * contact. Each constructor sets one of group and contact. getHeight and paint both consult
 * showDetails, which chooses between a compact one-line row and a taller two-line row, using the
 * contactlist.style setting, focus and unread count. paint draws the background, a status or
 * expand icon, the name and status text, and for detailed rows the avatar at the right edge.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContactRow {
    /**
     * Non-null marks a group header row; the empty string is shown as "ungrouped".
     */
    public String group = null;
    public String statusText = null;
    public Contact contact = null;

	private RosterScreen owner;

    public ContactRow( RosterScreen contactsScreen, String groupName )
    {
		this.owner = contactsScreen;

        this.group = groupName;
    }

    public ContactRow( RosterScreen contactsScreen, Contact contact )
    {
		this.owner = contactsScreen;

        this.contact = contact;
    }

    /**
     * Style "full" always shows details, and "mixed" shows them for the focused row when it has
     * unread messages, a status message or an avatar. Under any style a row with unread messages
     * gets details, so "compact" shows them only then.
     */
    private boolean showDetails( boolean isFocussed )
    {
        if( Instango.getSettingOrDefault( "contactlist.style", "compact" ).equals( "full" ) )
            return true;

        if( Instango.getSettingOrDefault( "contactlist.style", "compact" ).equals( "mixed" ) &&
            isFocussed &&
            ( contact.getUnreadCount() > 0 ||
              contact.getPrimaryStatusMessage().length() > 0 ||
              Instango.getContacts().getOrCreateDataForJID( contact.jid ).getAvatar() != null ) )
        {
            return true;
        }

        if( contact.getUnreadCount() > 0 )
            return true;

        return false;
    }

    /**
     * A group row is max(16, group font height) plus 2, e.g. 18 for a 14 px font. A detailed
     * contact row adds 2 to the taller of the avatar and both text lines, e.g. 34 for a 32 px
     * avatar with 14 and 12 px fonts.
     */
    public final int getHeight( boolean isFocussed )
    {
        int height = 0;

        if( this.group != null )
        {
            height = 0;
            height += Math.max( 16, Fonts.groupFont.getHeight() ) + 1;
            height += 1;
        }

        else if( this.contact != null )
        {
            if( showDetails( isFocussed ) )
            {
                // Without a contact avatar, the cache's default image sets the height, so detailed
                // rows keep their size even though paint then draws no avatar.
                Image avatar = Instango.getContacts().getOrCreateDataForJID( this.contact.jid ).getAvatar();
                if( avatar == null )
                    avatar = Instango.avatarCache.getAvatar();

                height += Math.max( avatar.getHeight(), Fonts.nameFont.getHeight() + Fonts.detailFont.getHeight() ) + 1;
                height += 1;
            }

            else
            {
                height = Math.max( 16, Fonts.nameFont.getHeight() ) + 1;
                height += 1;
            }
        }

        return height;
    }

    public final void paint( Graphics g, int x, int y, int width, int height, boolean isFocussed )
    {
        // gradient backgrounds are cached per row height
        Image fillImg = (Image) this.owner.infoPanel.lookup( height );
        // On a miss, a 32 px wide gradient is built and tiled across the row width; rows of equal
        // height reuse it.
        if( fillImg == null )
        {
            fillImg = DrawUtils.createGradientImage( 32, height, Fonts.gradientTopColor, Fonts.gradientBottomColor );
            this.owner.infoPanel.store( height, fillImg );
        }

        if( this.group != null )
        {
            if( isFocussed )
            {
                DrawUtils.tileImage( g, fillImg, x, y, width, height );

                g.setColor( Fonts.gradientBottomColor );
                g.drawLine( x, y, x + width, y );
            }
            else
            {
                g.setColor( 232, 232, 232 );
                g.fillRect( x, y, width, height );

            }

			// The 16x16 region at source x 32 is drawn for a collapsed group and the one at x 16
			// otherwise, centred vertically with anchor 20 (top-left).
			if( this.owner.isGroupCollapsed( this.group ) )
				g.drawRegion( Instango.iconsImage, 32, 0, 16, 16, 0, 1, y + ((height - 16) / 2), 20 );
			else
				g.drawRegion( Instango.iconsImage, 16, 0, 16, 16, 0, 1, y + ((height - 16) / 2), 20 );

            int statusIcon = 0;

            if( isFocussed )
                g.setColor( Fonts.focusedTextColor );
            else
                g.setColor( Fonts.textColor );

			int innerX = 0;

            String displayGroup = this.group;
            if( this.group.equals( "" ) )
                displayGroup = "ungrouped";

            Fonts.groupFont.drawString( g, displayGroup, x + 16 + 1 + 3, y + 2, 20 );
            innerX += Fonts.groupFont.stringWidth( displayGroup );

            if( this.statusText != null )
            {
                Fonts.nameFont.drawString( g, this.statusText, x + 16 + 1 + 3 + innerX + 3, y + 2, 20 );
                innerX += Fonts.nameFont.stringWidth( this.statusText );
            }

            return;
        }

        if( this.contact != null )
        {
            if( isFocussed )
            {
                DrawUtils.tileImage( g, fillImg, x, y, width, height );

                g.setColor( Fonts.gradientBottomColor );
                g.drawLine( x, y, x + width, y );
            }
            else
            {
                // Unfocused rows get a pink fill for unread messages or a yellow one for a pending
                // subscription, leaving the bottom pixel line unpainted.
                if( this.contact.getUnreadCount() > 0 )
                {
                    g.setColor( 255, 220, 240 );
                    g.fillRect( x, y, width, height - 1 );
                }
                else
                if( this.contact.pendingSubscription )
                {
                    g.setColor( 250, 246, 134 );
                    g.fillRect( x, y, width, height - 1 );
                }
            }

            Image imgIcons = Instango.getStatusIcon( this.contact.jid );

            // index of the 16x16 icon in the status icon strip
            int statusIcon = 0;

            // A pending subscription gives icon 8. Subscription values 0 and 2 to 5 select icon 7,
            // and value 1 reaches icon 8. Any other value uses primary status 0 to 5 as the index,
            // and a status outside that range keeps icon 0.
            if( this.contact.pendingSubscription )
                statusIcon = 8;
            else
            if( this.contact.subscription == 0 ||
                this.contact.subscription == 2 ||
                this.contact.subscription == 3 ||
                this.contact.subscription == 4 ||
                this.contact.subscription == 5 )
            {
                statusIcon = 7;
            }
            else
            if( this.contact.subscription == 0 ||
                this.contact.subscription == 1 ||
                this.contact.subscription == 2 ||
                this.contact.subscription == 3 )
            {
                statusIcon = 8;
            }
            else
            {
                int status = this.contact.getPrimaryStatus();
                if( status == 0 )
                    statusIcon = 0;
                else
                if( status == 1 )
                    statusIcon = 1;
                else
                if( status == 2 )
                    statusIcon = 2;
                else
                if( status == 3 )
                    statusIcon = 3;
                else
                if( status == 4 )
                    statusIcon = 4;
                else
                if( status == 5 )
                    statusIcon = 5;
            }

            int textColor, statusTextColor;

            // A contact with no resources draws both name and status text dim; otherwise only the
            // status text is dim.
            if( isFocussed )
            {
                if( this.contact.hasNoResources() )
                {
                    textColor = Fonts.focusedDimTextColor;
                    statusTextColor = Fonts.focusedDimTextColor;
                }
                else
                {
                    textColor = Fonts.focusedTextColor;
                    statusTextColor = Fonts.focusedDimTextColor;
                }
            }
            else
            {
                if( this.contact.hasNoResources() )
                {
                    textColor = Fonts.dimTextColor;
                    statusTextColor = Fonts.dimTextColor;
                }
                else
                {
                    textColor = Fonts.textColor;
                    statusTextColor = Fonts.dimTextColor;
                }
            }

            // Source x is statusIcon * 16, e.g. 112 for icon 7; anchor 6 (vertical centre, left)
            // centres the icon on the row's middle line.
            g.drawRegion( imgIcons, statusIcon * 16, 0, 16, 16, 0, x + 3, y + (height / 2), 6 );

            if( !showDetails( isFocussed ) )
            {
                int ty;

                // This passes anchor 36, the MIDP bottom-left value. Height 18 with a 14 px font
                // gives ty = y + 16, so the name spans y + 2 to y + 16.
                ty = y + ((height + Fonts.nameFont.getHeight()) / 2);

                g.setColor( textColor );
                Fonts.nameFont.drawString( g, this.contact.getDisplayName(), x + 3 + 16 + 3, ty, 36 );

                if( this.contact.getPrimaryStatusMessage().length() > 0 &&
                    Instango.getBooleanSetting( "contactlist.showpresencemsg", true ) )
                {
                    g.setColor( statusTextColor );

                    String text = this.contact.getPrimaryStatusMessage();

                    Fonts.nameFont.drawString( g, text, x + 3 + 16 + 3 + Fonts.nameFont.stringWidth( this.contact.getDisplayName() ) + 3, ty, 36 );
                }

                return;
            }

            // With unread messages, the last message text replaces the presence message, and the
            // count is appended to the name, e.g. "Name (2)".
            int priority = contact.getUnreadCount();
            String statusMessage = null;

            if( priority > 0 && this.contact.lastMessage != null )
                statusMessage = this.contact.lastMessage;

            if( statusMessage == null &&
                this.contact.getPrimaryStatusMessage().length() > 0 )
            {
                statusMessage = this.contact.getPrimaryStatusMessage();
            }

            if( statusMessage == null )
            {
                g.setColor( textColor );
                Fonts.nameFont.drawString( g, this.contact.getDisplayName(), x + 3 + 16 + 3, y + ((height + Fonts.nameFont.getHeight()) / 2), 36 );
            }

            else
            {
                String displayName = this.contact.getDisplayName();

                if( priority > 0 )
                    displayName = this.contact.getDisplayName() + " (" + priority + ")";

                g.setColor( textColor );
                // Both lines are centred as a block. Height 34 with 14 and 12 px fonts gives a
                // shared bottom of y + 30, so the name ends at y + 18 and the detail line at y +
                // 30.
                Fonts.nameFont.drawString( g, displayName, x + 3 + 16 + 3, y + ((height + Fonts.nameFont.getHeight() + Fonts.detailFont.getHeight()) / 2) - Fonts.detailFont.getHeight(), 36 );

                g.setColor( statusTextColor );
                Fonts.detailFont.drawString( g, statusMessage, x + 3 + 16 + 3, y + ((height + Fonts.nameFont.getHeight() + Fonts.detailFont.getHeight()) / 2), 36 );
            }

            // avatar on the right edge, on a white background with a black frame
            Image avatar = Instango.getContacts().getOrCreateDataForJID( this.contact.jid ).getAvatar();
            if( avatar != null )
            {
                // The avatar sits 3 px from the right edge, centred vertically, on a white fill;
                // its 1 px black frame covers the image's outer pixels.
                int prevColor = g.getColor();

                g.setColor( 255, 255, 255 );
                g.fillRect( x + width - 3 - avatar.getWidth(), y + ((height - avatar.getHeight()) / 2), avatar.getWidth(), avatar.getHeight() );

                g.drawImage( avatar, x + width - 3 - avatar.getWidth(), y + ((height - avatar.getHeight()) / 2), 20 );

                g.setColor( 0, 0, 0 );
                g.drawRect( x + width - 3 - avatar.getWidth(), y + ((height - avatar.getHeight()) / 2), avatar.getWidth() - 1, avatar.getHeight() - 1 );

                g.setColor( prevColor );
            }

            return;
        }
    }
}
