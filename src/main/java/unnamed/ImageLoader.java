package unnamed;

/**
 * Returns the image at a URL for the surface that asks for it.
 */
public interface ImageLoader {
    public Image getImage(ImageSurface requestor, String url);
}
