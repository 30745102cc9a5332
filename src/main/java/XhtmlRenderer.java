/**
 * A LineBox of the given width, built with null as its first argument.
 */
public final class XhtmlRenderer extends LineBox
{
    public XhtmlRenderer(XhtmlView view, int width)
    {
        super(null,   width);
    }
}
