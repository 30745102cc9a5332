package com.zalvira.gui.xhtml;

/**
 * Class representing styles a single element can have. 
 *
 *
 */
public class Style
{
	//
	// font weight values	
	//
	// font weight has not been set
	public final static int FontWeightNotSet = 0;
	// normal font weight
	public final static int FontWeightNormal = 1;
	// bold font weight
	public final static int FontWeightBold = 2;
	
	// text decoration values
	//
	// text decoration has not been set
	public final static int TextDecorationNotSet = 0;
	// no text decoration set
	public final static int TextDecorationNone = 1;
	// underline text
	public final static int TextDecorationUnderline = 2;
	
	//
	// padding values
	//
	// padding size no set
	public final static int PaddingNotSet = -1;
	// margin size not set
	public final static int MarginNotSet = -1;
	
	//
	// font size values
	//
	// font not set
	public final static int FontSizeNotSet = 0;
	// small font
	public final static int FontSizeSmall = 1;
	// medium font (default)
	public final static int FontSizeMedium = 2;
	// large font
	public final static int FontSizeLarge = 3;
	
	//
	// border values
	//
	public final static int BorderNotSet = 0;
	/**
	 * NotSet values mark attributes a style leaves unspecified; the default style sets every one
	 * of them.
	 */
	public final static int BorderNone = 1;
	public final static int BorderSolid = 2;
	
	/**
	 * Width, padding and margin use -1 as NotSet because 0 is a valid size.
	 */
	public final static int BorderWidthNotSet = -1;
	
	//
	// color values
	//
	public final static int ColorNotSet = 0;

	//
	// Float values
	//
	public final static int FloatNotSet = 0;
	public final static int FloatNone = 1;
	public final static int FloatLeft = 2;
	public final static int FloatRight = 3;

	//
	// Clear values
	//
	public final static int ClearNotSet = 0;
	public final static int ClearNone = 1;
	public final static int ClearLeft = 2;
	public final static int ClearRight = 3;
	public final static int ClearBoth = 4;
	
	// font weight value, one of [FontWeightNotSet, FontWeightNormal, FontWeightBold]
	public int fontWeight = FontWeightNotSet;
	// text decoration value, one of [TextDecorationNotSet, TextDecorationNone, TextDecorationUnderline]
	public int textDecoration = TextDecorationNotSet;

	// top padding size
	public int paddingTop = PaddingNotSet;
	// right padding size
	public int paddingRight = PaddingNotSet;
	// bottom padding size
	public int paddingBottom = PaddingNotSet;
	// left padding size
	public int paddingLeft = PaddingNotSet;

	// top margin size
	public int marginTop = MarginNotSet;
	// right margin size
	public int marginRight = MarginNotSet;
	// bottom margin size
	public int marginBottom = MarginNotSet;
	// left margin size
	public int marginLeft = MarginNotSet;

	// float style
	public int floatStyle = FloatNotSet;
	// font size
	public int fontSize = FontSizeNotSet;
	// border style
	public int border = BorderNotSet;
	// width of the border
	public int borderWidth = BorderWidthNotSet;
	// border color
	public int borderColor = ColorNotSet;

	// text color
	public int color = ColorNotSet;
	// background color 
	public int bkColor = ColorNotSet;
	// clear style
	public int clear = ClearNotSet;

	/**
	 * An empty style object with all style attributes not set.
	 */
	public final static Style EmptyStyle = new Style();
	/**
	 * Created lazily and shared, so changing the returned object changes it for every caller.
	 */
	private static Style defaultStyle;
	
	/**
	 * Returns a shared style with all style attributes set to the default style values.
	 * @return
	 */
	public static Style getDefaultStyle()
	{
		if(defaultStyle == null)
		{
			defaultStyle = new Style();
			defaultStyle.fontWeight = FontWeightNormal;
			defaultStyle.textDecoration = TextDecorationNone;
			defaultStyle.paddingTop = 0;
			defaultStyle.paddingRight = 0;
			defaultStyle.paddingBottom = 0;
			defaultStyle.paddingLeft = 0;
			defaultStyle.marginTop = 0;
			defaultStyle.marginRight = 0;
			defaultStyle.marginBottom = 0;
			defaultStyle.marginLeft = 0;
			defaultStyle.border = BorderNone;
			defaultStyle.borderWidth = 0;
			// These colours are stored with 0xff in the top byte; bkColor 0 is the same value as
			// ColorNotSet.
			defaultStyle.borderColor = 0xff000000;
			defaultStyle.fontSize = FontSizeMedium;
			defaultStyle.color = 0xff000000;
			defaultStyle.bkColor = 0;
			defaultStyle.floatStyle = FloatNone;
			defaultStyle.clear = ClearNone;
		}

		return defaultStyle;
	}

	/**
	 * constructs a new style object with all style attributes set to the not set style values.
	 */
	public Style()
	{
	}
	/**
	 * Construsts a new style by copying the other provided style.
	 * @param tocopy
	 *
	 */
	public Style(Style tocopy)
	{
		// Copies every field. A field added to Style must be copied here too, or copies will lose
		// it.
		this.fontWeight = tocopy.fontWeight;
		this.textDecoration = tocopy.textDecoration;
		this.paddingTop = tocopy.paddingTop;
		this.paddingRight = tocopy.paddingRight;
		this.paddingBottom = tocopy.paddingBottom;
		this.paddingLeft = tocopy.paddingLeft;
		this.marginTop = tocopy.marginTop;
		this.marginRight = tocopy.marginRight;
		this.marginBottom = tocopy.marginBottom;
		this.marginLeft = tocopy.marginLeft;
		this.floatStyle = tocopy.floatStyle;
		this.fontSize = tocopy.fontSize;
		this.border = tocopy.border;
		this.borderWidth = tocopy.borderWidth;
		this.borderColor = tocopy.borderColor;
		this.color = tocopy.color;
		this.bkColor = tocopy.bkColor;
		this.clear = tocopy.clear;
	}
}
