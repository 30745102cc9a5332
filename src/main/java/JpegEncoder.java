/*
 * Prepares an image for JPEG encoding. On construction it reads the pixels, works out each
 * component's padded size and 8x8 block counts, and converts RGB into Y, Cb and Cr float planes
 * stored in componentData. The public fields hold the scan parameters that encoding reads. With
 * the default sampling of 1 for every component, no chroma is subsampled.
 */
import javax.microedition.lcdui.Image;

final class JpegEncoder {

	String comment;

	private Image image;

	public int height;
	public int width;
	public int[] blocksPerRow;
	public int[] blocksPerColumn;
	public int blockSize = 8;
	/**
	 * The per-component arrays here and in the constructor are sized by this count, which must
	 * match their three-element defaults.
	 */
	public int componentCount = 3;
	public Object[] componentData;
	public int[] componentIds = new int[] { 1, 2, 3 };

	public int[] hSampling = new int[] { 1, 1, 1 };
	public int[] vSampling = new int[] { 1, 1, 1 };
	/**
	 * Luma uses table 0, and both chroma components share table 1, for DC, AC and quantization
	 * alike.
	 */
	public int[] dcTables = new int[] { 0, 1, 1 };
	public int[] acTables = new int[] { 0, 1, 1 };
	public int[] quantTables = new int[] { 0, 1, 1 };

	private boolean[] hPadded = new boolean[3];
	private boolean[] vPadded = new boolean[3];

	/**
	 * 0 to 63 covers all 64 coefficients of an 8x8 block in one scan, with no successive
	 * approximation.
	 */
	public int spectralStart = 0;
	public int spectralEnd = 63;
	public int successiveHigh = 0;
	public int successiveLow = 0;

	private int[] paddedWidth;
	private int[] paddedHeight;

	private int maxHSampling;
	private int maxVSampling;

	public JpegEncoder(Context parameters, Image image) {
		componentData = new Object[componentCount];
		paddedWidth = new int[componentCount];
		paddedHeight = new int[componentCount];
		blocksPerRow = new int[componentCount];
		blocksPerColumn = new int[componentCount];

		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
		comment = "JPEG Encoder Copyright 1998, Alex Sample and Example Labs.  ";
		convertToYcc();
	}

	private void convertToYcc() {

		// get RGB pixels
		int[] RGB = new int[width * height];

		// get sampling
		maxHSampling = 1;
		maxVSampling = 1;

		for (int i = 0; i < componentCount; i++) {
			maxHSampling = Math.max(maxHSampling, hSampling[i]);
			maxVSampling = Math.max(maxVSampling, vSampling[i]);
		}

		for (int i = 0; i < componentCount; i++) {
			// Rounds up to a multiple of 8, then scales by the sampling ratio: a width of 100
			// gives 104, is marked padded and needs 13 blocks per row.
			paddedWidth[i] = (width % 8 != 0) ? ((int) Math.ceil((double) width / 8.0)) << 3 : width;
			paddedWidth[i] = (paddedWidth[i] / maxHSampling) * hSampling[i];
			if (paddedWidth[i] != (width / maxHSampling) * hSampling[i]) {
				hPadded[i] = true;
			}
			blocksPerRow[i] = (int) Math.ceil((double) (paddedWidth[i]) / 8.0);

			paddedHeight[i] = (height % 8 != 0) ? ((int) Math.ceil((double) height / 8.0)) << 3 : height;
			paddedHeight[i] = (paddedHeight[i] / maxVSampling) * vSampling[i];
			if (paddedHeight[i] != (height / maxVSampling) * vSampling[i]) {
				vPadded[i] = true;
			}
			blocksPerColumn[i] = (int) Math.ceil((double) (paddedHeight[i]) / 8.0);
		}

		// convert to YCC
		image.getRGB(RGB, 0, width, 0, 0, width, height);
		// All planes are sized from component 0, and only the width by height area is filled, so
		// the padding cells stay 0.
		float[][] Y = new float[paddedHeight[0]][paddedWidth[0]];
		float[][] Cb = new float[paddedHeight[0]][paddedWidth[0]];
		float[][] Cr = new float[paddedHeight[0]][paddedWidth[0]];

		int count = 0;
		for (int j = 0; j < height; j++) {
			for (int k = 0; k < width; k++) {
				// Alpha in the top byte is ignored; white 255,255,255 gives Y 255, with Cb and Cr
				// both 128.
				int r = ((RGB[count] >> 16) & 0xFF);
				int g = ((RGB[count] >> 8) & 0xFF);
				int b = ((RGB[count]) & 0xFF);
				Y[j][k] = (float) (0.299 * ((float) r) + 0.587 * ((float) g) + 0.114 * ((float) b));
				Cb[j][k] = 128 + (float) (-0.16874 * ((float) r) - 0.33126 * ((float) g) + 0.50000 * ((float) b));
				Cr[j][k] = 128 + (float) (0.50000 * ((float) r) - 0.41869 * ((float) g) - 0.08131 * ((float) b));
				count++;
			}
		}

		// store components
		componentData[0] = Y;
		componentData[1] = Cb;
		componentData[2] = Cr;
	}

}
