/*
 * Shows a list of short text messages one at a time as styled XHTML, with a page indicator at the
 * bottom when there is more than one. addMessage() appends a message and jumps to the newest
 * entry. showMessage() escapes the text, turns BBCode into markup and hands the result to the
 * XhtmlView base, while currentIndex and positionText record what is shown so it can be painted.
 * Key actions page back and forth through showPrevious() and showNext(), and getContentHeight()
 * reserves room for the indicator that onPaintClient() draws over the content.
 */
package com.zalvira;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.Skin;
import com.zalvira.gui.Theme;
import com.zalvira.gui.XhtmlView;
import com.zalvira.gui.xhtml.BBCodeConverter;
import com.zalvira.gui.xhtml.HttpImageResourceHandler;
import com.zalvira.gui.xhtml.Style;
import com.zalvira.gui.xhtml.Stylesheet;
import com.zalvira.util.StringUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HeadlineView extends XhtmlView
{
	private Stylesheet stylesheet = new Stylesheet(); 
	/**
	 * Raw message strings in arrival order; currentIndex and showMessage() index into this.
	 */
	private Vector messages = new Vector();
	private int currentIndex = 0 ;
	/**
	 * Text such as "2 of 5", rebuilt by showMessage() and measured when painting the indicator
	 * box.
	 */
	private String positionText = "" ;
	
	  
	/**
	 * 28 ARGB values, which createRGBImage in the constructor reads as 4 columns by 7 rows with
	 * alpha.
	 */
	private final int[] leftArrowPixels = 
	{
		0x000000, 0x000000, 0x000000, 0xFFFFFFFF,
		0x000000, 0x000000, 0xFFFFFFFF, 0xFFFFFFFF,
		0x000000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
		0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
		0x000000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
		0x000000, 0x000000, 0xFFFFFFFF, 0xFFFFFFFF,
		0x000000, 0x000000, 0x000000, 0xFFFFFFFF,
	} ;
	
	  
	private final int[] rightArrowPixels = 
	{
		0xFFFFFFFF, 0x000000, 0x000000, 0x000000,
		0xFFFFFFFF, 0xFFFFFFFF, 0x000000, 0x000000,
		0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0x000000,
		0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
		0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0x000000,
		0xFFFFFFFF, 0xFFFFFFFF, 0x000000, 0x000000,
		0xFFFFFFFF, 0x000000, 0x000000, 0x000000,
	} ;

	private Image rightArrowImage ;
	private Image leftArrowImage ;
		
		
	public HeadlineView()
	{		
		stylesheet = Stylesheet.createFromDefaultStylesheet();
		
		Style bodyStyle = new Style() ;
		
		bodyStyle.paddingBottom = 3 ;
		bodyStyle.paddingLeft = 3 ;
		bodyStyle.color = 0xFFFFFFFF ;
		
		stylesheet.addStyle( bodyStyle, "body", null, null );

		Style imgStyle = new Style() ;
		
		imgStyle.floatStyle = 2 ;
		imgStyle.paddingRight = 3 ;
		imgStyle.paddingTop = 3 ;
		
		stylesheet.addStyle( imgStyle, "img", null, null );		

	
		// Width 4 times height 7 must match the 28 entries of each pixel array.
		rightArrowImage = Image.createRGBImage( rightArrowPixels, 4, 7, true ) ;
		leftArrowImage = Image.createRGBImage( leftArrowPixels, 4, 7, true ) ;
		
		setShowFocus( false ) ;		
		setScrollerImg( Theme.getDefaultThemeImage( "imgScrollerOnDim" ) ) ;
		
		
		// Lets the renderer load images that message markup references over HTTP.
		renderer.addImageResourceHandler( new HttpImageResourceHandler() ); 
	}

	public void addMessage( String message )
	{
		messages.addElement( message ) ;
		
		showMessage( messages.size() - 1 ) ;
	}
	
	public int getMessageCount()
	{
		return messages.size() ;
	}
	
	public void clear()
	{
		// Removes the stored texts only; currentIndex and the shown XHTML stay until showMessage()
		// is next called with a valid index.
		messages.setSize( 0 ) ;
	}
		
	public void onPaintClient( GraphicsEx graphicsEx ) 
	{
		Theme.setColor( graphicsEx, "colorContentDimHeadline" ) ;
		graphicsEx.fillRect( 0, 0, getWidth(), getHeight() ) ;	
		
		super.onPaintClient( graphicsEx ) ;
		
		if( messages.size() > 1 )
		{
			// The box is the text width plus 25 pixels, leaving room for an arrow on each side.
			// E.g. on a 176-pixel view with text 40 wide, boxWidth is 65 and x is (176-65)/2 = 55.
			// The box's bottom edge sits at getHeight() - 4.
			int boxWidth = Skin.fontDefault.stringWidth( positionText ) + 25 ;
			int boxHeight = Skin.fontDefault.getHeight() + 4 ;
			int x = (getWidth() - boxWidth)/2 ;
			int y = getHeight() - 6 - boxHeight + 2 ;
		
			graphicsEx.setColor( 47, 47, 47 ) ;
			graphicsEx.fillRoundRect( x, y, boxWidth, boxHeight, 10, 10 ) ;	

			graphicsEx.setColor( 255, 255, 255 ) ;			
			Skin.fontDefault.drawString( graphicsEx, positionText, getWidth()/2, getHeight() - 6, Graphics.HCENTER | Graphics.BOTTOM ) ;
			
			// Each arrow is drawn only when there is a message on that side, so the first message
			// shows no left arrow and the last shows no right arrow.
			if( currentIndex > 0 )
			{
				graphicsEx.drawImage( leftArrowImage, x + 3, y + boxHeight/2, Graphics.VCENTER | Graphics.LEFT  ) ;
			}
			
			if( currentIndex < messages.size() - 1 )
			{
				graphicsEx.drawImage( rightArrowImage, x + boxWidth - rightArrowImage.getWidth() - 3, y + boxHeight/2, Graphics.VCENTER | Graphics.LEFT  ) ;	
			}
		}
	}
	
	public void onPaintContent( GraphicsEx graphicsEx ) 
	{
		super.onPaintContent( graphicsEx ) ;
	}
	
	public int getContentHeight()
	{
		int result ;
		
		result = super.getContentHeight() ;
		
		if( messages.size() > 1 )
		{
			// Matches the indicator drawn in onPaintClient(), so the last lines of text can scroll
			// clear of the box.
			result += Skin.fontDefault.getHeight() + 8 ;
		}
		
		return result ;
	}
	
	public final void showMessage( int index )
	{
		// Out-of-range indexes are ignored and leave the current message shown.
		if( index >= 0 && index < messages.size() )
		{
			currentIndex = index ;
			positionText = (index + 1) + " of " + messages.size() ;
			
			String message = (String)messages.elementAt( index ) ;
		
			// Escaping comes before BBCode decoding, so markup typed by the sender stays text
			// while BBCode tags still become XHTML.
			message = StringUtils.encodeHtmlSpecialChars( message ) ;
			
			message = BBCodeConverter.decode( message ) ;
	
			String xhtml = "<body>" + message + "</body>" ;
	
			setXHTML( xhtml, stylesheet ) ;
			
			invalidate() ;
		}
	}
	
	public final void showPrevious()
	{
		if( currentIndex > 0 )
		{
			showMessage( currentIndex - 1 ) ;
		}
	}
		
	public final void showNext()
	{
		if( currentIndex < messages.size() - 1 )
		{
			showMessage( currentIndex + 1 ) ;
		}
	}	

	public void onKeyPressed( int keyCode )
	{
		// One mapped key action pages back and another pages forward; all other keys go to the
		// base view.
		if( KeyMapper.getKeyAction( keyCode ) == 32005 )
		{
			showPrevious() ;
		}
		else if( KeyMapper.getKeyAction( keyCode ) == 32006 )
		{
			showNext() ;
		}
		else
		{				
			super.onKeyPressed( keyCode ) ;
		}
	}
}
