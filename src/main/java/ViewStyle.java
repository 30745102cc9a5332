/**
 * Holds one set of view style values: visibility and active flags, four margins, four paddings,
 * rounding, border width and color, shadow, antialiasing, plus private style, anchor and text
 * color. A new instance leaves margins, paddings and anchor at -1 and everything else at 0, and
 * DEFAULT is such an instance. getShared builds one instance on its first call, with both flags,
 * rounding, style and antialias set to 1, all margins, paddings, anchor and shadow at 0, border
 * width 2, and one value for both text and border color; since its fields are public, changes to
 * it are seen by every later caller. The copy constructor copies every field, private ones
 * included.
 */
public final class ViewStyle {

    public int visible = 0;
    public int active = 0;
    public int marginLeft = -1;
    public int marginTop = -1;
    public int marginRight = -1;
    public int marginBottom = -1;
    public int paddingLeft = -1;
    public int paddingTop = -1;
    public int paddingRight = -1;
    public int paddingBottom = -1;
    public int rounded = 0;
    
    private int borderWidth = 0;
    
    private int style = 0;
    private int anchor = -1;
    private int textColor = 0;

    public int borderColor = 0;
    public int shadow = 0;
    public int antialias = 0;
    
	public static final ViewStyle DEFAULT = new ViewStyle();
    private static ViewStyle shared;
    
    public static ViewStyle getShared() {
        if (shared == null) {
        	shared = new ViewStyle();
            shared.visible = 1;
            shared.active = 1;
            shared.marginLeft = 0;
            shared.marginTop = 0;
            shared.marginRight = 0;
            shared.marginBottom = 0;
            shared.paddingLeft = 0;
            shared.paddingTop = 0;
            shared.paddingRight = 0;
            shared.paddingBottom = 0;
            shared.style = 1;
            shared.anchor = 0;
            shared.textColor = 0xFF000000;
            shared.borderWidth = 2;
            shared.borderColor = 0xFF000000;
            shared.shadow = 0;
            shared.rounded = 1;
            shared.antialias = 1;
        }
        return shared;
    }
    
    public ViewStyle() {
    }
    
    public ViewStyle(ViewStyle other) {
        this.visible = other.visible;
        this.active = other.active;
        this.marginLeft = other.marginLeft;
        this.marginTop = other.marginTop;
        this.marginRight = other.marginRight;
        this.marginBottom = other.marginBottom;
        this.paddingLeft = other.paddingLeft;
        this.paddingTop = other.paddingTop;
        this.paddingRight = other.paddingRight;
        this.paddingBottom = other.paddingBottom;
        this.rounded = other.rounded;
        this.borderWidth = other.borderWidth;
        this.style = other.style;
        this.anchor = other.anchor;
        this.textColor = other.textColor;
        this.borderColor = other.borderColor;
        this.shadow = other.shadow;
        this.antialias = other.antialias;
    }
}
