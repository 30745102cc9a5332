import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/**
 * Baseline JPEG encoder: writes an image as a JFIF stream at the given quality (1 to 100). The
 * YCbCr planes come from JpegEncoder, the tables from QuantTables and JpegHuffmanEncoder; this
 * class does the DCT, quantisation and block coding and writes the markers.
 */
final class Context {

	private static final int[] ZIGZAG = {
		0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
		12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
		35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
		58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
	};

	private JpegEncoder planes;
	private QuantTables tables;
	private JpegHuffmanEncoder huffman;
	private OutputStream out;

	public Context(Image image, int quality, OutputStream out) {
		this.out = out;
		planes = new JpegEncoder(this, image);
		tables = new QuantTables(this, quality);
		huffman = new JpegHuffmanEncoder(this, planes.width, planes.height);
	}

	/**
	 * Writes the whole stream. Write errors end up in the output stream's state, as in
	 * JpegHuffmanEncoder.writeBits.
	 */
	public final void encode() {
		try {
			writeHeaders();
			writeScan();
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD9 });
			out.flush();
		} catch (IOException e) {
			System.out.println("IO Error: " + e.getMessage());
		}
	}

	private void writeHeaders() throws IOException {
		// SOI and a JFIF APP0 segment, 1:1 density
		write(new int[] { 0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0 });
		// quantisation tables in zigzag order
		for (int t = 0; t < 2; t++) {
			int[] q = (int[]) tables.quantTables[t];
			write(new int[] { 0xFF, 0xDB, 0, 67, t });
			for (int i = 0; i < 64; i++)
				out.write(q[ZIGZAG[i]]);
		}
		// frame header: 8 bits, size, three components
		write(new int[] { 0xFF, 0xC0, 0, 8 + 3 * planes.componentCount, 8,
			planes.height >> 8, planes.height & 0xFF, planes.width >> 8, planes.width & 0xFF, planes.componentCount });
		for (int c = 0; c < planes.componentCount; c++)
			write(new int[] { planes.componentIds[c], (planes.hSampling[c] << 4) | planes.vSampling[c], planes.quantTables[c] });
		// Huffman tables; the first entry of each bits table is its class and id
		for (int t = 0; t < huffman.bitsTables.size(); t++) {
			int[] bits = (int[]) huffman.bitsTables.elementAt(t);
			int[] values = (int[]) huffman.valuesTables.elementAt(t);
			write(new int[] { 0xFF, 0xC4, 0, 2 + bits.length + values.length });
			write(bits);
			write(values);
		}
		// scan header
		write(new int[] { 0xFF, 0xDA, 0, 6 + 2 * planes.componentCount, planes.componentCount });
		for (int c = 0; c < planes.componentCount; c++)
			write(new int[] { planes.componentIds[c], (planes.dcTables[c] << 4) | planes.acTables[c] });
		write(new int[] { planes.spectralStart, planes.spectralEnd, (planes.successiveHigh << 4) | planes.successiveLow });
	}

	private void write(int[] bytes) throws IOException {
		for (int i = 0; i < bytes.length; i++)
			out.write(bytes[i]);
	}

	/**
	 * Codes the 8x8 blocks, interleaved component by component, each as a DC difference and
	 * run-length coded AC values.
	 */
	private void writeScan() {
		int[] lastDc = new int[planes.componentCount];
		double[][] block = new double[8][8];
		int[] coefficients = new int[64];
		int rows = planes.blocksPerColumn[0], columns = planes.blocksPerRow[0];
		for (int r = 0; r < rows; r++) {
			for (int col = 0; col < columns; col++) {
				for (int c = 0; c < planes.componentCount; c++) {
					float[][] plane = (float[][]) planes.componentData[c];
					for (int y = 0; y < 8; y++)
						for (int x = 0; x < 8; x++)
							block[y][x] = plane[r * 8 + y][col * 8 + x] - 128.0;
					forwardDct(block);
					double[] scale = (double[]) tables.scaleTables[planes.quantTables[c]];
					for (int i = 0; i < 64; i++) {
						double v = block[i / 8][i % 8] * scale[i];
						coefficients[i] = (int) (v < 0 ? v - 0.5 : v + 0.5);
					}
					int table = planes.dcTables[c];
					encodeBlock(coefficients, lastDc[c], (int[][]) huffman.dcTables[table], (int[][]) huffman.acTables[planes.acTables[c]]);
					lastDc[c] = coefficients[0];
				}
			}
		}
		// pad the last byte with one bits
		huffman.writeBits(out, 0x7F, 7);
	}

	private void encodeBlock(int[] zz, int previousDc, int[][] dc, int[][] ac) {
		int diff = zz[0] - previousDc;
		int size = bitSize(diff);
		huffman.writeBits(out, dc[size][0], dc[size][1]);
		if (size != 0)
			huffman.writeBits(out, diff < 0 ? diff - 1 : diff, size);
		int run = 0;
		for (int k = 1; k < 64; k++) {
			int v = zz[ZIGZAG[k]];
			if (v == 0) {
				run++;
				continue;
			}
			while (run > 15) {
				huffman.writeBits(out, ac[0xF0][0], ac[0xF0][1]);
				run -= 16;
			}
			size = bitSize(v);
			int symbol = (run << 4) | size;
			huffman.writeBits(out, ac[symbol][0], ac[symbol][1]);
			huffman.writeBits(out, v < 0 ? v - 1 : v, size);
			run = 0;
		}
		if (run > 0)
			huffman.writeBits(out, ac[0][0], ac[0][1]);
	}

	private static int bitSize(int v) {
		v = Math.abs(v);
		int n = 0;
		while (v != 0) {
			n++;
			v >>= 1;
		}
		return n;
	}

	/**
	 * The scaled AAN forward DCT, in place; the scale factors of QuantTables complete it.
	 */
	private static void forwardDct(double[][] d) {
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < 8; i++) {
				double x0 = get(d, pass, i, 0), x1 = get(d, pass, i, 1), x2 = get(d, pass, i, 2), x3 = get(d, pass, i, 3);
				double x4 = get(d, pass, i, 4), x5 = get(d, pass, i, 5), x6 = get(d, pass, i, 6), x7 = get(d, pass, i, 7);
				double t0 = x0 + x7, t7 = x0 - x7, t1 = x1 + x6, t6 = x1 - x6;
				double t2 = x2 + x5, t5 = x2 - x5, t3 = x3 + x4, t4 = x3 - x4;
				double t10 = t0 + t3, t13 = t0 - t3, t11 = t1 + t2, t12 = t1 - t2;
				set(d, pass, i, 0, t10 + t11);
				set(d, pass, i, 4, t10 - t11);
				double z1 = (t12 + t13) * 0.707106781;
				set(d, pass, i, 2, t13 + z1);
				set(d, pass, i, 6, t13 - z1);
				t10 = t4 + t5;
				t11 = t5 + t6;
				t12 = t6 + t7;
				double z5 = (t10 - t12) * 0.382683433;
				double z2 = 0.541196100 * t10 + z5;
				double z4 = 1.306562965 * t12 + z5;
				double z3 = t11 * 0.707106781;
				double z11 = t7 + z3, z13 = t7 - z3;
				set(d, pass, i, 5, z13 + z2);
				set(d, pass, i, 3, z13 - z2);
				set(d, pass, i, 1, z11 + z4);
				set(d, pass, i, 7, z11 - z4);
			}
		}
	}

	// Pass 0 works on rows, pass 1 on columns.
	private static double get(double[][] d, int pass, int i, int k) {
		return pass == 0 ? d[i][k] : d[k][i];
	}

	private static void set(double[][] d, int pass, int i, int k, double v) {
		if (pass == 0)
			d[i][k] = v;
		else
			d[k][i] = v;
	}
}
