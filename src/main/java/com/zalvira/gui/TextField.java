package com.zalvira.gui;

import com.zalvira.gui.util.Font;
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.gui.util.Utils;

import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class TextField extends View implements CommandListener
{
	/**
	 * Receives change notifications from a TextField
	 */
	public interface EventHandler
	{
		/**
		 * Called when the textfield changes
		 * 
		 * @param source The source textfield that changed
		 */
		public void onChanged(TextField source);
	}
	
	/** The event handler */
	public EventHandler eventHandler;	
	
	/** The caption */
	public String caption = "";
	
	/** The text */
	public StringBuffer text = new StringBuffer("");
	
	/** If true, this textfield can be directly edited in-line */
	public boolean inlineEdit = false;
	
	/** The cursor position */
	public int cursorPos = 0;
	
	/** Caret blink state */
	private int caretPhase = 0;
	
	/** The native textbox used for commiting a modal edit */
	public TextBox textBox;
	
	/** Saved previous displayable */
	public Displayable previousDisplayable;
	
	/** If true, the text is displayed masked with asterisks */
	public boolean passwordStyle = false;

	/** If true, the native editor is in number entry only mode */
	public boolean numberStyle = false;
	
	/** The x scroll value */
	public int scrollX = 0;
	
	/** The caption lines */
	public Vector lines = new Vector();
	
	/** If true, the caption is on the same line to the left of the client area */
	public boolean inlineCaption = false;
	
	/** The current map in use */
	public Hashtable currentMap = new Hashtable();
	
	/** The keycode->character (lowercase) map */
	public Hashtable lowerCaseMap = new Hashtable();
	
	/** The keycode->character (uppercase) map */
	public Hashtable upperCaseMap = new Hashtable();
	
	/** If true, multi-tap is active */
	public boolean multiTapActive = false;
	
	/** The last keycode */
	public int lastKey = 0;
	
	/** The current tap index for the last keycode */
	public int tapIndex = 0;
	
	/**
	 * Accepts the pending multi-tap character once its deadline has passed
	 */
	public class DigitMapAcceptTimerTask extends TimerTask {
		
		/** Time in ms when this auto-expires */
		public long deadline = 0;
		
		/**
		 * Arms the task so run() commits the pending character on the first poll after msPeriod
		 * has passed. The task is polled every 500 ms, so start(1000) commits about 1000 to 1500
		 * ms after the last tap.
		 */
		public void start(long msPeriod)
		{
			deadline = System.currentTimeMillis() + msPeriod;
		}
		
		/**
		 * A zero deadline marks the task idle, and run() then does nothing.
		 */
		public void stop()
		{
			deadline = 0;
		}
		
		public void run()
		{
			// Any throwable is caught here because an exception escaping a java.util.Timer task
			// ends the timer thread. That would stop every task scheduled on it.
			try {
				synchronized (TextField.this) {
				if (deadline != 0 && System.currentTimeMillis() > deadline)
				{
					stopMultiTap();
					// Cleared after stopMultiTap so the same deadline does not fire again on the
					// next poll.
					deadline = 0;
				}
				}
			} catch (Throwable e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	
	/** The accept timer */
	public DigitMapAcceptTimerTask acceptTimer = new DigitMapAcceptTimerTask();
	
	/** The case indicator image */
	public static Image caseIndicatorImg;
	
	/** If true, direct mode is active */
	public boolean directMode = false;
	
	/** If true, shows the character count */
	public boolean showCharCount = false;
	
	/** If greater than zero, the character count also shows the 160-character segment number */
	public int maxChars = 0;
	
	/**
	 * Constructor 
	 */
	public TextField()
	{
		initMaps();
	}
	
	/**
	 * Constructor with caption
	 * @param caption The caption
	 */
	public TextField(String caption)
	{
		this.caption = caption;
		initMaps();
	}
	
	/**
	 * Constructor
	 * @param x The X location
	 * @param y The Y location
	 * @param width The width
	 * @param height The height
	 */
	public TextField(int x, int y, int width, int height)
	{
		super(x, y, width, height);
		initMaps();
	}
	
	/**
	 * Sets the "case indicator" image
	 * 
	 * @param image The image
	 */
	public static void setCaseIndicatorImage(Image image)
	{
		caseIndicatorImg = image;
	}
	
	/**
	 * Sets the event handler
	 * @param handler The handler
	 */
	public void setEventHandler(EventHandler handler)
	{
		eventHandler = handler;
	}
	
	/**
	 * Retrieves the preferred height
	 * @return The preferred height
	 */
	public static int getPreferredHeight()
	{
		// One text line plus frame padding, with no caption lines counted.
		return Skin.fontControl.getHeight() + paddingTop() + paddingBottom();
	}
	
	/**
	 * @see Widget#getHeightToFit
	 */
	public int getHeightToFit()
	{
		if (inlineCaption)
		{
			// Without a border the frame uses the fixed 2-pixel inset on each side, hence 4.
			if (hasShowBorder())
				return Skin.fontControl.getHeight() + paddingTop() + paddingBottom();
			else
				return Skin.fontControl.getHeight() + 4;
		}
		else
		{
			// Caption lines, plus one line for the text, plus frame padding. For example, 2
			// caption lines, font height 16 and padding 4+4 give 56.
			return (lines.size() * Skin.fontControl.getHeight()) + Skin.fontControl.getHeight() + paddingTop() + paddingBottom();
		}
	}	
	
	/**
	 * Retrieves the caption
	 * @return The caption
	 */
	public String getCaption()
	{
		return caption;
	}
	
	/**
	 * Sets the caption
	 * @param caption The caption
	 */
	public void setCaption(String caption)
	{
		this.caption = caption;
	}
	
	/**
	 * Retrieves the text
	 * @return The text 
	 */
	public String getText()
	{
		return text.toString();
	}
	
	/**
	 * Sets the text
	 * @param newText The text
	 */
	public void setText(String newText)
	{
		// The cursor returns to the start of the new text.
		text = new StringBuffer(newText);
		cursorPos = 0;
		invalidate();
		if (eventHandler!=null) eventHandler.onChanged(this);
	}
	
	/**
	 * Appends text
	 * @param newText The text to append to this textField's text
	 */
	public void appendText(String newText)
	{
		text.append(newText);
		// The cursor moves forward by the appended length from where it was, so it lands at the
		// end only if it was already there.
		cursorPos+=newText.length();
		invalidate();
		if (eventHandler!=null) eventHandler.onChanged(this);
	}
	
	/**
	 * Backspaces the textfield 
	 */
	public void backspace()
	{
		// Does nothing at the start of the text, and then reports no change.
		if (cursorPos > 0)
		{
			text.deleteCharAt(cursorPos-1);
			cursorPos--;
			updateScroll();
			invalidate();
			forceRepaint();
			if (eventHandler!=null) eventHandler.onChanged(this);
		}		
	}
	
	/**
	 * Sets the password style
	 * @param passwordStyle If true, the string will be rendered as a password (***)
	 */
	public void setPasswordStyle(boolean passwordStyle)
	{
		this.passwordStyle = passwordStyle;
		invalidate();
	}

	/**
	 * Retrieves the password style
	 * @return If true, this TextField renders its text in password style (***)
	 */
	public boolean getPasswordStyle()
	{
		return passwordStyle;
	}
	
	/**
	 * Sets the "number pad" style
	 * @param numberStyle If true, the native editor of this TextField accepts only numbers
	 */
	public void setNumberStyle(boolean numberStyle)
	{
		this.numberStyle = numberStyle;
		invalidate();
	}

	/**
	 * Retrieves the "number pad" style
	 * @return If true, the native editor of this TextField accepts only numbers
	 */
	public boolean getNumberStyle()
	{
		return numberStyle;
	}

	/**
	 * Sets whether this textField has inline edit
	 * @param inlineEdit If true, this TextField can be directly edited
	 */
	public void setInlineEdit(boolean inlineEdit)
	{
		this.inlineEdit = inlineEdit;
		invalidate();
	}
	
	/**
	 * Sets whether this textField shows character count
	 * @param showCharCount If true, this TextField shows character count
	 */
	public void setShowCharCount(boolean showCharCount)
	{
		this.showCharCount = showCharCount;
	}

	/**
	 * Sets whether this textField shows character count and segment number
	 * @param showCharCount If true, this TextField shows character count
	 * @param maxChars If greater than zero, the 160-character segment number is shown too
	 */
	public void setShowCharCount(boolean showCharCount,int maxChars)
	{
		this.showCharCount = showCharCount;
		this.maxChars = maxChars;
	}
	
	/**
	 * @see Widget#hasInlineEdit
	 */
	public boolean hasInlineEdit()
	{
		return inlineEdit;
	}	
	
	/**
	 * @see Widget#getCenterSoftkeyTitle
	 */
	public String getCenterSoftkeyTitle()
	{
		return StringLocalizer.translate("Edit");
	}	
	
	/**
	 * @see View#getExtraWidth
	 */
	public final int getExtraWidth()
	{
		return 0;
	}	
	
	/**
	 * @see Widget#getExtraHeight
	 */
	public final int getExtraHeight()
	{
		return 0;
	}	
	
	/**
	 * @see Widget#paintBackground
	 */
	public final void paintBackground(GraphicsEx g)
	{
	}
	
	/**
	 * @see Widget#paintForeground
	 */
	public final void paintForeground(GraphicsEx g)
	{
	}

	/**
	 * @see View#onPaintClient
	 */
	public void onPaintClient(GraphicsEx g)
	{
		Theme.setColor(g, "colorControlText");
		
		int cX = 0;
		
		if (inlineCaption)
		{
			// draw the inline caption on the left and render the frame to the right
			if (caption.length() > 0)
			{
				cX = Skin.fontControl.stringWidth(caption)+5;
				Skin.fontControl.drawString(g, caption, 0, 1, Graphics.TOP | Graphics.LEFT);
			}
			paintFrame(g, cX, 0, getClientWidth()-cX, Skin.fontControl.getHeight()+paddingTop()+paddingBottom());
		}
		else
		{
			// draw the caption first
			Utils.drawStringLines(g, Skin.fontControl, lines, 0, 0);
			
			// render the frame below the caption
			paintFrame(g, 0, lines.size() * Skin.fontControl.getHeight(), getClientWidth(), Skin.fontControl.getHeight()+paddingTop()+paddingBottom());
		}
	}
	
	/**
	 * Paints the textfield frame
	 * @param g The graphics context
	 * @param cX The x position of the frame rectangle
	 * @param cY The y position of the frame rectangle
	 * @param cWidth The width of the frame rectangle
	 * @param cHeight The height of the frame rectangle
	 */
	public final void paintFrame(GraphicsEx g, int cX, int cY, int cWidth, int cHeight)
	{
		int fX = cX,fY = cY,fWidth = cWidth,fHeight = cHeight; // frame co-ordinates
		
		if (hasShowBorder())
		{
			// draw frame image
			Image frameImg = null;
			if (hasFocus() && hasShowFocus())
				frameImg = Theme.getDefaultThemeImage("imgTextFieldSelected");
			else
				frameImg = Theme.getDefaultThemeImage("imgTextField");
			
			g.fillRectWithImageScale(frameImg, cX, cY, cWidth, cHeight, 
					Theme.getDefaultThemeValue("valueTextFieldSliceTop"), 
					Theme.getDefaultThemeValue("valueTextFieldSliceRight"), 
					Theme.getDefaultThemeValue("valueTextFieldSliceBottom"), 
					Theme.getDefaultThemeValue("valueTextFieldSliceLeft"));			
			// Theme paddings inset the text area inside the frame image. Without a border, a fixed
			// 2-pixel inset is used instead.
			fX+=paddingLeft();
			fY+=paddingTop();
			fWidth-=paddingLeft()+paddingRight();
			fHeight-=paddingTop()+paddingBottom();
		}
		else
		{
			// inset the frame co-ords
			fX+=2;
			fY+=2;
			fWidth-=4;
			fHeight-=4;
		}
	
		if (showCharCount)
		{
			String numChars;
			if (maxChars > 0)
			{
				// Shows the count and a 1-based 160-character segment number. For example, 159
				// chars give "159/1" and 160 give "160/2".
				numChars = new StringBuffer().append(text.length()).append("/").append((text.length() / 160)+1).toString();
			}
			else
			{
				numChars = String.valueOf(text.length());
			}
			g.setColor(160,160,160);
			// A BOTTOM anchor at fY+(fHeight+fontHeight)/2 centres the line vertically. For
			// example, fHeight 20 and font height 16 put the top at fY+2 and the bottom at fY+18.
			Skin.fontControl.drawString(g, numChars, fX+fWidth, fY+(fHeight+Skin.fontControl.getHeight())/2, Graphics.BOTTOM | Graphics.RIGHT);
			// Narrows the text area so the text clip stops 3 pixels left of the count.
			fWidth -= Skin.fontControl.stringWidth(numChars)+3 /* padding */;
		}
		
		if (hasFocus() && hasShowFocus())
			Theme.setColor(g, "colorTextFieldTextFocus");
		else
			Theme.setColor(g, "colorTextFieldText");
		
		// clipRect only narrows the clip, so the old clip is saved here. It is restored before the
		// popup, which may paint outside the text area.
		int sX = g.getClipX();
		int sY = g.getClipY();
		int sW = g.getClipWidth();
		int sH = g.getClipHeight();
		
		g.clipRect(fX, fY, fWidth, fHeight);
		
		if (passwordStyle)
		{
			Skin.fontControl.drawString(g, mask(text.length()), fX-scrollX, fY+(fHeight+Skin.fontControl.getHeight())/2, Graphics.BOTTOM | Graphics.LEFT);
		}
		else
		{
			Skin.fontControl.drawString(g, text.toString(), fX-scrollX, fY+(fHeight+Skin.fontControl.getHeight())/2, Graphics.BOTTOM | Graphics.LEFT);
		}
		
		// Pixel offset of the caret within the unscrolled text. It also decides which side the
		// popup goes on.
		int cursorPixel = Skin.fontControl.stringWidth(passwordStyle ? mask(cursorPos) : text.toString().substring(0,cursorPos));
		if (inlineEdit && hasFocus() && caretPhase < 2)
		{
			Theme.setColor(g, "colorTextFieldCaret");
			g.drawLine(fX+cursorPixel-scrollX,fY+2,fX+cursorPixel-scrollX,fY+fHeight-3);
		}
		g.setClip(sX, sY, sW, sH);
		
		if (multiTapActive)
		{
			// The popup goes to the half of the frame away from the caret, so it does not cover
			// the character being cycled.
			if ((fX+cursorPixel-scrollX) < (fX + (fWidth/2)))
				paintCharPopup(g, Skin.fontControl, fX+fWidth-3, fY+2, (String) currentMap.get(String.valueOf((char) lastKey)), tapIndex, Graphics.RIGHT);
			else
				paintCharPopup(g, Skin.fontControl, fX+3, fY+2, (String) currentMap.get(String.valueOf((char) lastKey)), tapIndex, Graphics.LEFT);
		}
	}
	
	/**
	 * Paints a character popup
	 * @param g The graphics context
	 * @param f The font to use
	 * @param x The X coordinate of the popup
	 * @param y The Y coordinate of the popup
	 * @param text The text
	 * @param selected The index of the currently selected letter
	 * @param anchor The horizontal anchor point (Graphics.LEFT or Graphics.RIGHT)
	 */
	public final void paintCharPopup(GraphicsEx g, Font f, int x, int y, String text, int selected, int anchor)
	{
		// Each character gets 1 pixel before and after it, plus 1 pixel at each end. Four
		// characters whose glyphs total 24 pixels give a 34-pixel box.
		int boxW = f.stringWidth(text) + (2 * text.length()) + 1 + 1;
		int boxH = f.getHeight() - 1;

		// align
		if (anchor == Graphics.RIGHT)
		{
			x = x - boxW;
		}

		// Clamped to the client width, then to 0, so a box wider than the client keeps its left
		// edge visible.
		if (x+boxW > getClientWidth())
		{
			x = getClientWidth()-boxW;
		}

		if (x < 0) x = 0;

		// draw popup
		g.setColor(255,255,255);
		g.fillRect(x,y,boxW,boxH);
		g.setColor(0,0,0);
		g.drawRect(x,y,boxW,boxH);

		int xPos = x+1;
		for (int i=0;i<text.length();i++)
		{
			String ch = text.substring(i,i+1);
			int chW = f.stringWidth(ch);
			xPos++;
			if (i==selected)
			{
				g.setColor(0x51,0x93,0xFF);
				g.fillRect(xPos-1,y+1,chW+2,boxH-1);				
				g.setColor(0xFF,0xFF,0xFF);
				f.drawString(g,ch,xPos,y+boxH,Graphics.BOTTOM | Graphics.LEFT);
			}
			else
			{
				g.setColor(128,128,128);
				f.drawString(g,ch,xPos,y+boxH,Graphics.BOTTOM | Graphics.LEFT);
			}
			xPos = xPos + chW + 1;
		}

	}
	
	/**
	 * Builds a string of asterisks
	 * @param n The number of asterisks
	 * @return The masked string
	 */
	private static String mask(int n)
	{
		StringBuffer sb = new StringBuffer(n);
		for (int i=0;i<n;i++) sb.append('*');
		return sb.toString();
	}
	
	/**
	 * Updates the scroll value so that the cursor position is visible
	 */
	public final void updateScroll()
	{
		// Keeps the caret at least 5 pixels inside the width, and recentres it when it leaves.
		// With width 100, caret at 130 and scrollX 0: 130 > 95, so scrollX becomes 80.
		int cursorPixel = Skin.fontControl.stringWidth(passwordStyle ? mask(cursorPos) : text.toString().substring(0,cursorPos));
		int availWidth = getWidth();
		
		// see if we need to scroll back
		if (cursorPixel < (scrollX+5))
		{
			scrollX = (cursorPixel-(availWidth/2));
			// Scrolling back never goes before the start of the text.
			if (scrollX<0) scrollX = 0;
			invalidate();
		}
		else if (cursorPixel > (scrollX+availWidth-5))
		{
			scrollX = (cursorPixel-(availWidth/2));
			invalidate();
		}
	}
	
	/**
	 * @see Widget#onKeyPressed
	 */
	public synchronized void onKeyPressed(int keyCode)
	{
		if (inlineEdit)
		{
			// There is no return here, so the same key still goes through the cursor, backspace
			// and printable checks below.
			if (KeyMapper.getKeyAction(keyCode) == 32007)
			{
				openEditor();
			}

			// move the cursor left
			if (KeyMapper.getKeyAction(keyCode) == 32005 && cursorPos > 0)
			{
				stopMultiTap();
				cursorPos--;
				updateScroll();
				invalidate();
				forceRepaint();
				return;
			}

			// move the cursor right
			if (KeyMapper.getKeyAction(keyCode) == 32006 && cursorPos < text.length())
			{
				stopMultiTap();
				cursorPos++;
				updateScroll();
				invalidate();
				forceRepaint();
				return;
			}

			// backspace (ASCII and IM keycode)
			if (keyCode == 8 || keyCode == -8)
			{
				stopMultiTap();
				backspace();
				return;
			}

			// handle any other printable key
			else if (keyCode >= 32)
			{
				// Digits, '*' and '#' typed into an empty field return to multi-tap mode. Any
				// other printable key switches to direct mode, which lasts until the field is
				// emptied and one of these keys is pressed.
				if (
					   keyCode == '1' || keyCode == '2' || keyCode == '3' || keyCode == '4'
					   || keyCode == '5' || keyCode == '6' || keyCode == '7' 
					   || keyCode == '8' || keyCode == '9' || keyCode == '0' || keyCode == '*' 
					   || keyCode == '#'
					   )
				{
					if (text.length() == 0)
					{
						directMode = false;
						updateCaseIndicator();
					}
				}
				else
				{
					directMode = true;
					updateCaseIndicator();
				}
				boolean charAccepted = false; 
				if (multiTapActive)
				{
					String rotate = (String) currentMap.get(String.valueOf((char) keyCode));
					// A different key commits the pending character. Since multiTapActive is now
					// false, the branch below starts a new sequence with this key, or handles '#'
					// or '*'.
					if (keyCode != lastKey)
					{
						// accept the current char and go to the new one
						stopMultiTap();
						charAccepted = true;
					}
					else
					{
						// Cycles through the key's sequence and overwrites the character before
						// the cursor. With "abc2", a fifth tap wraps back to 'a'.
						tapIndex = (tapIndex+1) % rotate.length();
						if (cursorPos > 0)
						{
							text.setCharAt(cursorPos-1,rotate.charAt(tapIndex));
						}
						// restart the timer
						acceptTimer.start(1000);
					}
				}
				if (directMode)
				{
					// On the one platform matching this string, digit, '*' and '#' keycodes are
					// remapped to letters before insertion.
					if ("NokiaE61-1/0610.04.04".equals(System.getProperty("microedition.platform")))
					{
						// translate keycode
						switch (keyCode)
						{
							case '1': keyCode = 'r'; break;
							case '2': keyCode = 't'; break;
							case '3': keyCode = 'y'; break;
							case '4': keyCode = 'f'; break;
							case '5': keyCode = 'g'; break;
							case '6': keyCode = 'h'; break;
							case '7': keyCode = 'v'; break;
							case '8': keyCode = 'b'; break;
							case '9': keyCode = 'n'; break;
							case '0': keyCode = 'm'; break;
							case '#': keyCode = 'j'; break;
							case '*': keyCode = 'u'; break;
						}
					}					
					text.insert(cursorPos,(char) keyCode);
					cursorPos++;
				}
				else 
				{
					// '*' and '#' have no entry in the maps, so only digits can start a sequence.
					if (!multiTapActive && (keyCode == '1' || keyCode == '2' || keyCode == '3' || keyCode == '4'
						|| keyCode == '5' || keyCode == '6' || keyCode == '7' || keyCode == '8' || keyCode == '9' || keyCode == '0'))
					{
						// we are not currently in a multi-tap sequence, start it
						multiTapActive = true;
						tapIndex = 0;
						lastKey = keyCode;
						String rotate = (String) currentMap.get(String.valueOf((char) lastKey));
						text.insert(cursorPos,rotate.charAt(tapIndex));
						cursorPos++;
						// start the timer
						acceptTimer.start(1000);
					}
	
					if (!multiTapActive && !charAccepted && keyCode == '#')
					{
						// insert space (only if no multi-tap char was just accepted and we are not multi-tapping)
						text.insert(cursorPos,' ');
						cursorPos++;				
					}
	
					// A '*' pressed during a sequence first commits it above, so the case swap
					// still happens on that same press.
					if (!multiTapActive && keyCode == '*')
					{
						// swap cases
						if (currentMap == lowerCaseMap)
							currentMap = upperCaseMap;
						else
							currentMap = lowerCaseMap;
	
						updateCaseIndicator();
					}
				}
				
				updateScroll();
				invalidate();
				forceRepaint();
				if (eventHandler!=null) eventHandler.onChanged(this);
				return;
			}

		}
		else
		{
			if (KeyMapper.getKeyAction(keyCode) == 32007)
			{
				openEditor();
				return;
			}
		}
		
		
		super.onKeyPressed(keyCode);
	}
	
	/**
	 * @see Widget#onKeyRepeated
	 */
	public void onKeyRepeated(int keyCode)
	{
		// clear the text when back is held down
		if (inlineEdit)
		{
			// Holding backspace empties the field. The onKeyPressed call below then finds
			// cursorPos at 0, so backspace removes nothing more.
			if (keyCode == 8 || keyCode == -8)
			{
				text.setLength(0);
				cursorPos = 0;
				updateScroll();
				invalidate();
				forceRepaint();
				if (eventHandler!=null) eventHandler.onChanged(this);				
			}
		}
		
		onKeyPressed(keyCode);
	}
	
	/**
	 * @see Widget#onPointerPressed
	 */
	public boolean onPointerPressed(int x, int y)
	{
		// determine the frame region
		int fX,fY,fWidth,fHeight;
		if (inlineCaption)
		{
			int cX = 0;
			if (caption.length() > 0)
			{
				cX = Skin.fontControl.stringWidth(caption) + 5;
			}
			fX = cX;
			fY = 0;
			fWidth = getClientWidth()-cX;
			fHeight = Skin.fontControl.getHeight()+4;
		}
		else
		{
			fX = 0;
			fY = (lines.size() * Skin.fontControl.getHeight());
			fWidth = getClientWidth();
			fHeight = Skin.fontControl.getHeight()+4;
		}
		
		// The hit area is the text frame only, taken as font height plus 4 in both caption
		// layouts. Tapping the caption does not open the editor.
		if (Window.isPointInRect(x,y,fX,fY,fWidth,fHeight))
		{
			// make active
			if (getParentWindow()!=null)
			{
				getParentWindow().setFocusView(this);
				getParentWindow().j();
				forceRepaint();
			}
			openEditor();
			return true;			
		}
				
		return false;
	}	
	
	/**
	 * @see View#onAnimate
	 */
	public void onAnimate()
	{
	}
	
	/**
	 * @see CommandListener#commandAction
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (displayable == textBox)
		{
			if (command.getCommandType() == Command.OK)
			{
				System.out.println("User entered " + textBox.getString());
				setText(textBox.getString());
			}
			Window.display.setCurrent(previousDisplayable);
			// Dropped so the next openEditor builds a new TextBox with the password or number
			// style current at that time.
			textBox = null;
		}
	}	
	
	/**
	 * @see View#onSizeChanged
	 */
	public void onSizeChanged()
	{
		updateLines();
	}
	
	/**
	 * Updates the caption display lines
	 */
	public final void updateLines()
	{
		// A caption narrower than the client width minus 100 stays on one line. A longer one is
		// wrapped and forces the caption above the frame.
		if (caption.length() == 0 || Skin.fontControl.stringWidth(caption) < getClientWidth()-100)
		{
			lines.setSize(0);
			lines.addElement(caption);
		}
		else
		{
			inlineCaption = false;
			lines = Utils.wrapString(Skin.fontControl, getClientWidth(), 0, caption);
		}
		
		// An empty caption always selects the inline layout, which then draws no caption text.
		if (caption.length() == 0)
		{
			inlineCaption = true;
		}
	}
	
	/**
	 * Opens the native textbox to edit this textfield
	 */
	public final void openEditor()
	{
		// An existing TextBox is reused, but its text is still refreshed from the field below.
		if (textBox == null)
		{
			if (passwordStyle)
			{
				// Native editor input is limited to 512 characters.
				textBox = new TextBox(StringLocalizer.translate("Edit"), "", 512, javax.microedition.lcdui.TextField.PASSWORD);
			}
			else if (numberStyle)
			{
				textBox = new TextBox(StringLocalizer.translate("Edit"), "", 512, javax.microedition.lcdui.TextField.NUMERIC);				
			}
			else
			{
				textBox = new TextBox(StringLocalizer.translate("Edit"), "", 512, 0);				
			}
			textBox.addCommand(new Command(StringLocalizer.translate("OK"), Command.OK, 1));
			textBox.addCommand(new Command(StringLocalizer.translate("Cancel"), Command.CANCEL, 2));
			textBox.setCommandListener(this);
		}
		textBox.setString(getText());
		// Saved so commandAction can return to this screen on OK or Cancel.
		previousDisplayable = Window.display.getCurrent();
		
		Window.display.setCurrent(textBox);		
	}
	
	/**
	 * Retrieves the left padding
	 * @return The left padding 
	 */
	public static int paddingLeft()
	{
		return Theme.getDefaultThemeValue("valueTextFieldPaddingLeft");
	}

	/**
	 * Retrieves the right padding
	 * @return The right padding 
	 */
	public static int paddingRight()
	{
		return Theme.getDefaultThemeValue("valueTextFieldPaddingRight");
	}

	/**
	 * Retrieves the bottom padding
	 * @return The bottom padding 
	 */
	public static int paddingBottom()
	{
		return Theme.getDefaultThemeValue("valueTextFieldPaddingBottom");
	}

	/**
	 * Retrieves the top padding
	 * @return The top padding 
	 */
	public static int paddingTop()
	{
		return Theme.getDefaultThemeValue("valueTextFieldPaddingTop");
	}	
	
	/**
	 * Initializes the keycode->character maps
	 */
	public final void initMaps()
	{
		// Every constructor calls this once. It also schedules acceptTimer at a 500 ms period, and
		// a TimerTask can be scheduled only once, so a second call throws IllegalStateException.
		lowerCaseMap.clear();
		// Keys are one-character strings so they match String.valueOf((char) keyCode). Each
		// sequence ends with the digit itself, so pressing 2 four times gives a, b, c, then 2.
		lowerCaseMap.put("1",".,?!'\"1-()@/:_");
		lowerCaseMap.put("2","abc2");
		lowerCaseMap.put("3","def3");
		lowerCaseMap.put("4","ghi4");
		lowerCaseMap.put("5","jkl5");
		lowerCaseMap.put("6","mno6");
		lowerCaseMap.put("7","pqrs7");
		lowerCaseMap.put("8","tuv8");
		lowerCaseMap.put("9","wxyz9");
		lowerCaseMap.put("0"," 0");

		// Only letters differ from lowerCaseMap. Keys 1 and 0 cycle through the same characters in
		// both cases.
		upperCaseMap.clear();
		upperCaseMap.put("1",".,?!'\"1-()@/:_");
		upperCaseMap.put("2","ABC2");
		upperCaseMap.put("3","DEF3");
		upperCaseMap.put("4","GHI4");
		upperCaseMap.put("5","JKL5");
		upperCaseMap.put("6","MNO6");
		upperCaseMap.put("7","PQRS7");
		upperCaseMap.put("8","TUV8");
		upperCaseMap.put("9","WXYZ9");
		upperCaseMap.put("0"," 0");

		// Multi-tap always starts in lower case, and only '*' outside a sequence switches maps.
		currentMap = lowerCaseMap;

		// start the accept timer
		Utils.timerInstance().schedule(acceptTimer,0,500);

	}

	/**
	 * Stops multi-tap if it is running
	 */
	public final void stopMultiTap()
	{
		if (multiTapActive)
		{
			// The pending character stays in the text; only the cycling state is cleared.
			acceptTimer.stop();
			multiTapActive = false;
			invalidate();
		}
	}

	/**
	 * Updates the case indicator
	 */
	public final void updateCaseIndicator()
	{
		// Direct mode hides the case indicator, since case only affects the multi-tap maps.
		if (directMode)
		{
			getParentWindow().removeIndicator("textfield_case");
		}
		else if (currentMap == lowerCaseMap)
		{
			getParentWindow().setIndicator("textfield_case","abc",caseIndicatorImg);
		}
		else
		{
			getParentWindow().setIndicator("textfield_case","ABC",caseIndicatorImg);
		}
	}

	
}
