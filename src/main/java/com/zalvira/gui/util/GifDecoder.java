package com.zalvira.gui.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class GifDecoder - Decodes a GIF file into one or more frames.
 *
 * <pre>
 * <code>
 * GifDecoder decoder = new GifDecoder();
 * decoder.read( new DataInputStream( getClass().getResourceAsStream("/img/sprite.gif") ) );
 *
 * int numFrames = decoder.getFrameCount();
 * Image anim = decoder.getFrame(2);
 * int delayMillis = decoder.getDelay(2);
 * </code>
 * </pre>
 */


public class GifDecoder {

    // File read status: No errors.
		public static final int STATUS_OK = 0;

    // File read status: Error decoding file (may be partially decoded)
		public static final int STATUS_FORMAT_ERROR = 1;

    // File read status: Unable to open source.
		public static final int STATUS_OPEN_ERROR = 2;
    
    /**
     * Set by read(); readByte, readBlock and readColorTable all draw from this stream, so nothing
     * else should read it while a file is being decoded.
     */
    public DataInputStream in;
		public int status;

		public int width; // full image width
		public int height; // full image height
    
		public boolean globalColorTable;
		public int globalColorCount;
		public int loopCount = 1; // iterations; 0 = repeat forever
    
		public int[] globalColors; // global color table
		public int[] localColors; // local color table
		/**
		 * Points at localColors or globalColors itself, not a copy, so readFrame's change to the
		 * transparent entry lands in that shared table and has to be undone.
		 */
		public int[] activeColors; // active color table
    
		public int bgIndex; // background color index
		public int bgColor; // background color
		public int prevBgColor; // previous bg color
    
		public boolean localColorTable;
		public boolean interlaced;
		public int localColorCount;
    
    // frame identification information 
		public int frameX;
		public int frameY;
		public int frameWidth;
		public int frameHeight;
    
    // bounding box
		public int[] disposeRect;
    
		public Image currentImage; // current image
		public Image prevImage; // previous frame
    
		/**
		 * 256 bytes holds any sub-block, because a block's length prefix is one byte (at most
		 * 255).
		 */
		public byte[] block = new byte[256]; // current data block
		public int blockSize = 0; // block size
    
    // last graphic control extension info
		public int pendingDisposal = 0; // disposal method
		public int lastDisposal = 0;
		public boolean transparentFlag = false; // transparent color 
    // flag           
		public int delay = 0; // delay in milliseconds
		public int transparentIndex; // transparent index in color table 
    
    // LZW decoder working arrays
		public short[] prefix;
		public byte[] suffix;
		public byte[] stack;
		public byte[] pixels;
    
		public Vector frames; // frames read from current file
  
		public int frameCount;

		/**
		 * Returns -1 for an out-of-range index. It also overwrites the shared delay field, and
		 * readFrame stores that field with each new frame.
		 */
		public int getDelay( int n ) {
				// Gets the display duration for specified frame.
				delay = -1;
				if ((n >= 0) && (n < frameCount)) {
						delay = ( (GifFrame) frames.elementAt( n ) ).delay;
				}
				return delay;
		}
    
		public int getFrameCount() {
        // Gets the number of frames read from file.
				return frameCount;
		}
    
		public Image getImage() {
        // Gets the first (or only) image read.
				return getFrame( 0 );
		}
    
		public int getLoopCount() {
        // Gets the "Netscape" iteration count, if any. (A count of 0 means repeat indefinitely.)
				return loopCount;
		}

		/**
		 * Expects currentImage to be width x height and pixels to hold the frame just decoded. An
		 * activeColors entry of 0 marks a pixel that leaves the destination unchanged.
		 */
		public final void composeFrame() {
        /*
         Combines the transparency subframe with the current frame to yield a true transparency effect. Transparent pixels in the 
         subframe cause the colors in the same location of the current image to be unchanged. However, the disposal method must 
         be taken into consideration.
         */
        
				int[] dest = new int[currentImage.getWidth() * currentImage.getHeight()];
				currentImage.getRGB( dest, 0, currentImage.getWidth(), 0, 0, currentImage.getWidth(), currentImage.getHeight() );
        
				if( lastDisposal > 0 ) {
						// Disposal 3 restores the picture from before the previous frame.
						// frameCount already counts the current frame: with frameCount 4 (current
						// is index 3), n is 2 and frame 1 is used.
						if( lastDisposal == 3 ){
								// Reuse previous image
								int n = frameCount - 2;
								// Fewer than three frames leaves nothing to restore, so prevImage
								// is cleared.
								if( n > 0 ) {
										prevImage = getFrame( n - 1 );
								}
								else {
										prevImage = null;
								}
						}
            
						if( prevImage != null ){
								int[] prevImageRGB = new int[ prevImage.getHeight() * prevImage.getWidth() ];
								prevImage.getRGB( prevImageRGB, 0, prevImage.getWidth(), 0, 0, prevImage.getWidth(), prevImage.getHeight() );
                
								// Copies width*height values, so prevImage must be at least the
								// logical screen size. Images made by readFrame always are.
								System.arraycopy( prevImageRGB , 0, dest, 0, this.width * this.height );
                
								if( lastDisposal == 2 ) {
										// Fill last image rect area with background color
										int fillColor;
										// transparentFlag here is the current frame's flag, from
										// the latest graphics control block.
										if( transparentFlag ) {
												fillColor = 0x00000000;
										}
										else {
												fillColor = prevBgColor;
										}
                    
										for( int y = Math.max( 0, disposeRect[1] ); ( y < disposeRect[1] + disposeRect[3] ) && ( y < this.height ); y++ ) {
												for( int x = Math.max( 0, disposeRect[0] ); ( x < disposeRect[0] + disposeRect[2] ) && ( x < this.width ); x++ ) {
														dest[ y * this.width + x ] = fillColor;
												}
										}
								}
						}
				}
        
				// Copy each source line to the appropriate place in the destination.
				int pass = 1;
				int inc = 8;
				int iline = 0;
        
				for( int i = 0; i < frameHeight; i++ ) {
						int line = i;
						if (interlaced) {
								// Use next line in the interlaced sequence.
								if (iline >= frameHeight) {
                    // Down to quarter size.
										pass++;
                    switch (pass) {
												case 2:
														iline = 4;
														break;
												case 3:
														iline = 2;
														inc = 4;
														break;
												case 4:
														iline = 1;
														inc = 2;
														break;
                        default:
                        		break;
                    }
								}
								line = iline;
								iline += inc;
						}
            
						line += frameY;
						// Rows below the logical screen are dropped. Columns past the right edge
						// are clipped a few lines further down.
						if (line < this.height) {
								int k = line * this.width;    // Start of line in dest.
								int dx = k + frameX;            // Start of line in dest at col.
								int dlim = dx + frameWidth;     // End of dest line.
                
								if ((k + this.width) < dlim) {
										dlim = k + this.width; // Past dest edge.
								}
                
								int sx = i * frameWidth;        // Start of line in source.
								while (dx < dlim) {
										// Map color and insert in destination.
										int index = ((int) pixels[sx++]) & 0xff;
										int c = activeColors[ index ];
										// Opaque table entries always carry 0xff alpha and are
										// never 0, so only the zeroed transparent entry (or unused
										// entries) is skipped.
										if (c != 0) {
												dest[dx] = c;
										}
										dx++;
								}
						}
				}
				currentImage = Image.createRGBImage( dest, this.width, this.height, true );
		}
    
		public Image getFrame( int n ) {
				// Gets the frame at the given index.
				Image im = null;
				if ((n >= 0) && (n < frameCount)) {
						im = ( (GifFrame) frames.elementAt( n ) ).image;
				}
				return im;
		}
    
		public int[] getFrameSize() {
				// Gets image size.
				int[] size = new int[2];
				size[0] = this.width;
				size[1] = this.height;
				return size;
		}

		/**
		 * Clears earlier state first. With STATUS_FORMAT_ERROR, frames decoded before the error
		 * can still be fetched.
		 */
		public int read( DataInputStream is ) {
        /*
         Reads GIF file from specified input stream.
         @param is containing GIF file.
         @return read status code (0 = no errors).         
         */
        reset();
        if (is != null) {
            in = is;
						readHeader();
						if (!hasError()) {
								readBlocks();
								if (frameCount < 0 ) {
										status = STATUS_FORMAT_ERROR;
								}
						}
				}
        else {
						status = STATUS_OPEN_ERROR;
				}
				return status;
		}
    
		/**
		 * Variable-width LZW: codes start at dataSize+1 bits, grow up to 12, and are packed least
		 * significant bit first.
		 */
		public final void decodeLzw() {
        /*
         Decodes LZW image data into pixel array.
         */

				int dataSize;
				int code0;
				int code;
        
				int available;
				int clear;
				int code_mask;
				int npix;
				int datum;
				int bits;
				int first;
				int top;
				int oldCode;
				int endOfInfo;
				int inCode;
				int count;
				int i;
				int bi;
				int pi;

				// The product is taken in long so that a large width*height cannot wrap before it
				// is checked.
				if ((frameWidth < 0) || (frameHeight < 0)
						|| ((long) frameWidth * (long) frameHeight > Integer.MAX_VALUE)) {
						status = STATUS_FORMAT_ERROR;
						return;
				}
				npix = frameWidth * frameHeight;
				// The pixel buffer is reused across frames and only ever grows.
				if ((pixels == null) || (pixels.length < npix)) {
						// Allocate new pixel array.
						pixels = new byte[npix];
				}
				if (prefix == null) {
						prefix = new short[4096];
				}
				if (suffix == null) {
						suffix = new byte[4096];
				}
				if (stack == null) {
						stack = new byte[4097];
				}
        
				// Initialisation.
				dataSize = readByte();
				// Code width is dataSize+1, so values above 11 would exceed the 12-bit table.
				if ((dataSize < 0) || (dataSize > 11)) {
						// LZW codes are limited to 12 bits
						status = STATUS_FORMAT_ERROR;
						return;
				}

				// Example: dataSize 8 gives clear 256, end 257, first free code 258, and 9-bit
				// codes with mask 0x1FF.
				clear = 1 << dataSize;
				endOfInfo = clear + 1;
				available = clear + 2;
				oldCode = -1;
				code0 = dataSize + 1;
				code_mask = (1 << code0) - 1;
				for (code = 0; code < clear; code++) {
						prefix[code] = 0;
						suffix[code] = (byte) code;
				}
        
				// Decode GIF pixel stream.
				datum = bits = count = first = top = pi = bi = 0;
        
				for (i = 0; i < npix;) {
						if (top == 0) {
								if (bits < code0) {
                    // Get the next byte.
										if (count == 0) {
                        // Read a new data block.
												count = readBlock();
												// A zero-length terminator or a failed read ends the
												// data. Pixels not reached are zero-filled below.
												if (count <= 0)
														break;
												bi = 0;
										}
										datum += (((int) block[bi]) & 0xff) << bits;
										bits += 8;
										bi++;
										count--;
										continue;
								}
                
                // Get the next code.
								code = datum & code_mask;
								datum >>= code0;
								bits -= code0;
                
                // Interpret the code
								if ((code > available) || (code == endOfInfo))
										break;
								if (code == clear) {
                    // Reset decoder.
										code0 = dataSize + 1;
										code_mask = (1 << code0) - 1;
										available = clear + 2;
										oldCode = -1;
										continue;
								}
								// The first code after a clear is a plain literal and adds no
								// table entry.
								if (oldCode == -1) {
										stack[top++] = suffix[code];
										oldCode = code;
										first = code;
										continue;
								}
								inCode = code;
								// Code not yet in the table: its string is the previous string
								// plus that string's first byte.
								if (code == available) {
										stack[top++] = (byte) first;
										code = oldCode;
								}
								// The chain is walked from last byte to first, so the stack pops
								// the bytes in output order.
								while (code > clear) {
										stack[top++] = suffix[code];
										code = prefix[code];
								}
								first = ((int) suffix[code]) & 0xff;
                
                // Add a new string to the string table
								if (available >= 4096)
										break;
                
								stack[top++] = (byte) first;
								prefix[available] = (short) oldCode;
								suffix[available] = (byte) first;
								available++;
								// Width grows when available reaches the next power of two, capped
								// at 12 bits. Example: available 512 with mask 511 gives mask 1023
								// and 10-bit codes.
								if (((available & code_mask) == 0)
                    && (available < 4096)) {
										code0++;
										code_mask += available;
								}
								oldCode = inCode;
						}
            
						// Pop a pixel off the pixel stack.
						top--;
						pixels[pi++] = stack[top];
						i++;
				}
        
				for (i = pi; i < npix; i++) {
						pixels[i] = 0; // Clear missing pixels
				}
		}
    
		public final boolean hasError() {
        // Returns true if an error was encountered during reading/decoding
				if(status != STATUS_OK){
						return true;
				}
				else{
						return false;
				}
		}
    
		public final void reset() {
        // Resets frame state for reading next image.
				status = STATUS_OK;
				frameCount = 0;
				frames = new Vector();
				globalColors = null;
				localColors = null;
				prevImage = null;
				lastDisposal = 0;
		}
    
		/**
		 * At end of stream InputStream.read gives -1, which is passed on. An IOException sets the
		 * error status and yields 0.
		 */
		public final int readByte() {
        /*
         Reads a single byte from the input stream.
         */

				int curByte = 0;
        try {
				        curByte = in.read();
        }
        catch( IOException e ){
            status = STATUS_FORMAT_ERROR;
        }
            
				return curByte;
		}
    
		/**
		 * The first byte is the length, 0..255. At end of stream blockSize is -1 and nothing is
		 * read. A short read sets STATUS_FORMAT_ERROR but still returns the count actually stored.
		 */
		public final int readBlock() {
        /*
         Reads next variable length block from input.
         
         @return number of bytes stored in "buffer"
         */
				blockSize = readByte();
                
				int n = 0;
        if (blockSize > 0) {
						try{
								int count = 0;
								while (n < blockSize) {
										if( (count = in.read( block, n, blockSize - n)) == -1) {
                        break;
										}
                    n += count;
								}
						}
            catch( IOException ex ) {
								// Do nothing.
            }
            
						if( n < blockSize ) {
								status = STATUS_FORMAT_ERROR;
						}
        }
            
				return n;
		}
    
		/**
		 * A table that cannot be read in full (nbytes) counts as a format error
		 * and yields null. The table is always 256 entries: unused ones stay 0 and composeFrame
		 * skips them.
		 */
		public final int[] readColorTable( int colors ) {
        /*
         Reads color table as 256 RGB integer values
         @param colors int number of colors to read
         @return int array containing 256 colors (packed ARGB with full alpha)
         */
        int nbytes = 3 * colors;
				int[] tab = null;
				byte[] c = new byte[nbytes];
				int n = 0;
        
        try{
            in.readFully(c);
            n = nbytes;
        }
        catch( IOException e ){
            // Do nothing
        }
            
				if (n < nbytes) {
						status = STATUS_FORMAT_ERROR;
				}
        else {
            tab = new int[256];
            int i = 0;
            int j = 0;
            
            while (i < colors) {
                int r = ( (int) c[j++] ) & 0xff;
                int g = ( (int) c[j++] ) & 0xff;
                int b = ( (int) c[j++] ) & 0xff;
                tab[i++] = 0xff000000 | ( r << 16 ) | ( g << 8 ) | b;
            }
        }
            
				return tab;
		}
    
		/**
		 * Runs until the 0x3B trailer or the first error. Stray zero bytes between blocks are
		 * ignored.
		 */
		public final void readBlocks() {
        // Main file parser. Reads GIF content blocks.
				boolean done = false;
        while (!(done || hasError())) {
						switch (readByte()) {
								case 0x2C: // image separator
										readFrame();
										break;
										
								case 0x21: // extension
										switch (readByte()) {
												case 0xf9: // graphics control extension
														readGraphicsControl();
														break;
														
												// The first sub-block holds the 11-byte application
												// identifier.
												case 0xff: // application extension
														readBlock();
														String app = "";
														for (int i = 0; i < 11; i++) {
																app = app + (char) block[i];
														}
														if (app.equals("NETSCAPE2.0")) {
																readNetscapeLoop();
														}
														else{
																skipBlocks(); // don't care
                            }
														break;
														
												default: // uninteresting extension
														skipBlocks();
														break;
										}
										break;
										
								case 0x3b: // terminator
										done = true;
										break;
										
								case 0x00: // bad byte, but keep going and see what happens
										break;
										
								default:
										status = STATUS_FORMAT_ERROR;
										break;
						}
				}
		}
    
		/**
		 * Values stay in effect for every following frame until the next graphics control block.
		 */
		public final void readGraphicsControl() {
				// Reads Graphics Control Extension values
				readByte(); // block size
				int packed = readByte(); // packed fields
				// Disposal is bits 2-4. The unspecified value 0 is treated as 1, leaving the frame
				// in place.
				pendingDisposal = (packed & 0x1c) >> 2; // disposal method
				if( pendingDisposal == 0 ) {
						pendingDisposal = 1; // elect to keep old image if discretionary
				}
				transparentFlag = ( packed & 1 ) != 0;
				// The file stores hundredths of a second: 5 becomes 50 ms.
				delay = readShort() * 10; // delay in milliseconds
				transparentIndex = readByte(); // transparent color index
				readByte(); // block terminator
		}
    
		public final void readHeader() {
				String id = "";
				for (int i = 0; i < 6; i++) {
						id = id + ( (char) readByte() );
				}
				// Only the "GIF" prefix is checked. The three version characters are read and
				// ignored.
				if (!id.startsWith("GIF")) {
						status = STATUS_FORMAT_ERROR;
						return;
				}
        
				readScreenDescriptor();
				if (globalColorTable && !hasError()) {
						globalColors = readColorTable( globalColorCount );
						if ((globalColors != null) && (bgIndex >= 0) && (bgIndex < globalColors.length)) {
								bgColor = globalColors[bgIndex];
						}
				}
		}
    
		public final void readFrame(){
        // Reads next frame image
        frameX = readShort(); // image position x,y = (0,0)
				frameY = readShort();
				frameWidth = readShort(); // image size
				frameHeight = readShort();
				int packed = readByte();
        localColorTable = (packed & 0x80) != 0; // local color table flag
				interlaced = (packed & 0x40) != 0; // interlace flag
        // A size field of 0..7 gives 2..256 entries. For example, 7 gives 256.
        localColorCount = 2 << (packed & 7);
        
        if (localColorTable) {
            localColors = readColorTable( localColorCount );
            activeColors = localColors;
        }
        else {
            activeColors = globalColors;
            if( bgIndex == transparentIndex ) {
                bgColor = 0;
            }
        }
        int save = 0;
        
				if (activeColors == null) {
						status = STATUS_FORMAT_ERROR; // no color table defined
				}
				else if (transparentFlag) {
						if ((transparentIndex < 0) || (transparentIndex >= activeColors.length)) {
								status = STATUS_FORMAT_ERROR;
						}
						else {
								// The entry is zeroed so composeFrame leaves those pixels
								// unchanged. It is restored after composing because the table is
								// shared with later frames.
								save = activeColors[transparentIndex];
								activeColors[transparentIndex] = 0; // set transparent color if specified
						}
				}
        
				if (hasError())
						return;
        
				decodeLzw();
        
			   skipBlocks();
            
				if (hasError()) {
						return;
				}
        
				// Must come before composeFrame, which uses frameCount to find the frame for
				// disposal 3.
				frameCount++;
				currentImage = Image.createImage( width, height ); // Create new image to receive frame data.
				composeFrame();
				frames.addElement(new GifFrame(currentImage, delay)); // Add image to frame list.
            
				if (transparentFlag) {
						activeColors[transparentIndex] = save;
				}
            
				// Must follow composeFrame, which still needs the previous frame's disposal
				// method, rectangle and image.
				saveFrameState();
		}
    
		public final void readScreenDescriptor(){
        // Reads Logical Screen Descriptor
        width = readShort();
        height = readShort();          
            
        int packed = readByte();
        globalColorTable = (packed & 0x80) != 0;
        globalColorCount = 2 << (packed & 7);
		bgIndex = readByte(); // background color index
        readByte(); // pixel aspect ratio
		}
    
		public final void readNetscapeLoop(){
        // Reads Netscape extension to obtain iteration count
        do
        {
            readBlock();
            if( block[0] == 1 ) {
                // Loop count sub-block.
                int b1 = ( (int) block[1] ) & 0xff;
                int b2 = ( (int) block[2] ) & 0xff;
            
                // Little-endian: bytes 0x05, 0x00 give 5. A value of 0 means repeat forever.
                loopCount = ( b2 << 8 ) | b1;
            }
        } while( ( blockSize > 0 ) && !hasError() );
		}
    
		/**
		 * Least significant byte first: 0x2C, 0x01 gives 300.
		 */
		public final int readShort() {
        // Reads next 16-bit value, LSB first
				return readByte() | (readByte() << 8);
		}
    
		/**
		 * Records this frame's disposal and area so the next frame can be composed. Clearing
		 * localColors makes a later frame without its own table fall back to the global one.
		 */
		public final void saveFrameState() {
        /*
         Sets dispose rect, images and background color.
         */
				lastDisposal = pendingDisposal;
				disposeRect = new int[4];
				disposeRect[0] = frameX;
				disposeRect[1] = frameY;
				disposeRect[2] = frameWidth;
				disposeRect[3] = frameHeight;
		        
				prevImage = currentImage;
				prevBgColor = bgColor;
				localColors = null;
		}
    
		/**
		 * Stops on a zero-length block, at end of stream (blockSize -1) or on an error.
		 */
		public final void skipBlocks(){
        // Skips variable length blocks until a zero-length block is read.
        do
        {
            readBlock();
        }
        while( (blockSize > 0) && !hasError() );
		}
}
