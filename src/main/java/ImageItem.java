import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list view image item.
 */
public final class ImageItem extends BaseCallbackAdapter
{
	private Image image;
	private int leftPadding = 0;
	private int rightPadding = 0;
	private int topPadding = 0;
	private int bottomPadding = 0;
	private int background = 0;

	/**
	 * Construct a new listview image item.
	 * @param layoutContext The layout information.
	 * @param image Image.
	 */
	public ImageItem(LayoutContext layoutContext, Image image)
	{
		super(layoutContext);
		this.image = image;

		if (layoutContext != null)
		{
			this.topPadding = layoutContext.getStartIndex();
			this.rightPadding = layoutContext.getEndIndex();
			this.bottomPadding = layoutContext.getLength();
			this.leftPadding = layoutContext.getDepth();

			this.background = layoutContext.getMaxCount();
		}
	}

	/**
	 * Paint the item.
	 * @param canvas The canvas to draw on.
	 * @param x The left top x position.
	 * @param y The left top y position.
	 */
	public final void onEvent(Display2 canvas, int x, int y)
	{
		// Zero means no background. Pure black can therefore never be used as a fill.
		if (background != 0)
		{
			canvas.graphics.setColor(background);
			// getType and getFlags return this item's width and height, padding included.
			canvas.graphics.fillRect(x, y, getType(), getFlags());
		}

		// if we have the image available ...
		if (image != null)
		{
			canvas.graphics.drawImage(image, x + leftPadding, y + topPadding, Graphics.LEFT | Graphics.TOP);
		}
		else
		// we need to paint an error image icon ...
		{
			// Without an image a 32 by 32 crossed box is drawn, the same size the getters report.
			canvas.graphics.setColor(128, 128, 128);
			canvas.graphics.drawLine(x + leftPadding, y + topPadding, x + leftPadding + 32, y + topPadding + 32);
			canvas.graphics.drawLine(x + leftPadding + 32, y + topPadding, x + leftPadding, y + topPadding + 32);

			canvas.graphics.setColor(0, 0, 0);
			canvas.graphics.drawRect(x + leftPadding, y + topPadding, 32, 32);
		}

		// if the focus is on this item ...
		if ((lastIndex != -1) && (canvas.focusIndex == lastIndex))
		{
			// draw a surrounding border
			canvas.graphics.setColor(0, 0, 255);
			canvas.graphics.drawRect(x + leftPadding, y + topPadding, getType(), getFlags());
		}
	}

	/**
	 * The width of the item.
	 * @return The width.
	 */
	public final int getType()
	{
		if (image != null)
		{
			return image.getWidth() + leftPadding + rightPadding;
		}
		else
		{
			return 32 + leftPadding + rightPadding;
		}
	}

	/**
	 * The height of the item.
	 * @return The height.
	 */
	public final int getFlags()
	{
		if (image != null)
		{
			return image.getHeight() + topPadding + bottomPadding;
		}
		else
		{
			return 32 + topPadding + bottomPadding;
		}
	}
}
