/*
 * Pairs an image with an arbitrary object, both in public, mutable fields.
 */
import javax.microedition.lcdui.Image;

/*
 * Image with tag
 */

public final class ImageTag
{

    public Image image;
    public Object tag;

    public ImageTag( Image image, Object tag )
    {

        this.image = image;
        this.tag = tag;
    }

}
