package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Element that displays a single image within the rendered document. Handles
 * both explicit image specification and fallback placeholder rendering when no
 * image is available.
 */
public final class ImageItem extends Element {
	// The image to display
	public Image image;

	// Rendering configuration
	public int offsetX;
	public int extraWidth;
	public int offsetY;
	public int extraHeight;
	public int borderColor;

	public ImageItem(StyleStack styles, Image image) {
		super(styles);

		this.borderColor = 0;
		this.image = image;

		// A null style stack leaves all margins and the border at 0.
		if (styles != null) {
			this.offsetY = styles.getMarginTop();
			this.extraWidth = styles.getMarginRight();
			this.extraHeight = styles.getMarginBottom();
			this.offsetX = styles.getMarginLeft();
			this.borderColor = styles.getBorderColor();
		}
	}

	// Render the image at the given coordinates
	public final void paint(PaintContext context, int x, int y) {
		if (this.borderColor != 0) {
			context.graphics.setColor(this.borderColor);
			// The whole item area, margins included, is filled with the border colour, and the
			// image is drawn over it.
			context.graphics.fillArea(x, y, getWidth(), getHeight());
		}

		if (image != null) {
			context.graphics.drawImage(image, x + offsetX, y + offsetY,
					Graphics.TOP | Graphics.LEFT);
		} else {
			// No image available: draw a placeholder (32x32 gray box with X)
			context.graphics.setColor(128, 128, 128);
			context.graphics.drawLine(this.offsetX + x, this.offsetY + y,
					this.offsetX + x + 32, this.offsetY + y + 32);
			context.graphics.drawLine(this.offsetX + x + 32, this.offsetY + y,
					this.offsetX + x, this.offsetY + y + 32);
			context.graphics.setColor(0, 0, 0);
			context.graphics.drawRect(this.offsetX + x, this.offsetY + y, 32, 32);
		}

		// If this image is the current focus, draw a blue selection border
		if (focusIndex != -1 && context.cachedIndex == focusIndex) {
			context.graphics.setColor(0, 0, 255);
			// The outline starts at the offset but uses the full width and height, so it extends
			// past the item by offsetX and offsetY.
			context.graphics
					.drawRect(this.offsetX + x, this.offsetY + y, getWidth(), getHeight());
		}
	}

	// Return the total width including offset and padding
	public final int getWidth() {
		// Width is the content width plus the left and right margins; with no image the content
		// counts as 32.
		return image != null ? image.getWidth() + offsetX + extraWidth : 32
				+ this.offsetX + this.extraWidth;
	}

	// Return the total height including offset and padding
	public final int getHeight() {
		return image != null ? image.getHeight() + offsetY + extraHeight
				: 32 + this.offsetY + this.extraHeight;
	}
}
