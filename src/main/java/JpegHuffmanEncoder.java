/*
 * Builds JPEG Huffman code tables and writes variable-length codes to a byte stream. The
 * constructor registers four length-count and symbol arrays. buildTables turns each pair into a
 * per-symbol lookup of code and length, exposed by dcTables and acTables. writeBits carries a
 * partial byte in bitBuffer and pendingBits between calls, so successive calls form one bit
 * stream.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

final class JpegHuffmanEncoder
{
   /**
    * pendingBits counts accepted bits not yet written, 0 to 7 between calls; bitBuffer holds them
    * left-aligned just below bit 24.
    */
   int pendingBits, bitBuffer;

   private int[][] dcLumaCodes, acLumaCodes, dcChromaCodes, acChromaCodes;

   public Vector bitsTables;
   public Vector valuesTables;
   /**
    * Index 0 is the luminance table and index 1 chrominance; each is int[symbol][2] with the code
    * in slot 0 and its bit length in slot 1.
    */
   public Object[] dcTables, acTables;

   /**
    * Element 0 of each bits array is not read by buildTables; element l, for l from 1 to 16,
    * counts the codes of length l, and the counts must total the matching values array's length,
    * here 12.
    */
   private int[] dcLumaBits = {
      0, 0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0
   };
   private int[] dcLumaValues = {
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
   };
   private int[] dcChromaBits = {
      1, 0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0
   };
   private int[] dcChromaValues = {
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
   };
   private int[] acLumaBits = {
      16, 0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d
   };
   private int[] acLumaValues = {
      0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12,
      0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
      0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08,
      0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
      0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16,
      0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
      0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
      0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
      0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59,
      0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
      0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79,
      0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
      0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98,
      0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
      0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6,
      0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
      0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4,
      0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
      0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea,
      0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
      0xf9, 0xfa
   };
   private int[] acChromaBits = {
      17, 0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77
   };
   private int[] acChromaValues = {
      0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21,
      0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
      0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91,
      0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
      0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34,
      0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
      0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38,
      0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
      0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58,
      0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
      0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78,
      0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
      0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96,
      0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
      0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4,
      0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
      0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2,
      0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
      0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9,
      0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
      0xf9, 0xfa
   };

   public JpegHuffmanEncoder(Context context, int imageWidth, int imageHeight)
   {
      bitsTables = new Vector();
      bitsTables.addElement(dcLumaBits);
      bitsTables.addElement(acLumaBits);
      bitsTables.addElement(dcChromaBits);
      bitsTables.addElement(acChromaBits);

      valuesTables = new Vector();
      valuesTables.addElement(dcLumaValues);
      valuesTables.addElement(acLumaValues);
      valuesTables.addElement(dcChromaValues);
      valuesTables.addElement(acChromaValues);

      buildTables();
   }

   /**
    * Appends the low len bits, most significant first. With nothing pending, writing 101 with len
    * 3 only stores it at bits 23 to 21; a following 6-bit write brings the count to 9, emits the
    * byte in bits 16 to 23 and leaves 1 bit pending.
    */
   final void writeBits(OutputStream out, int bits, int len)
   {
      int bitsToWrite = len, bb = bitBuffer, remaining = pendingBits;

      // pendingBits plus len must stay at most 24 for the shift to place the bits correctly, so
      // len up to 17 always fits.
      bits &= (1 << len) - 1;
      bits <<= 24 - (remaining += bitsToWrite);
      bb |= bits;

      while (remaining >= 8)
      {
         int c = (bb >> 16) & 255;
         try
         {
            out.write(c);
         }
         catch (IOException e)
         {
            System.out.println("IO Error: " + e.getMessage());
         }
         // A written 0xFF byte is followed by 0x00, the JPEG byte stuffing that keeps data from
         // being read as a marker.
         if (c == 255)
         {
            try {
               out.write(0);
            }
            catch (IOException e)
            {
               System.out.println("IO Error: " + e.getMessage());
            }
         }
         bb <<= 8;
         remaining -= 8;
      }

      bitBuffer = bb;
      pendingBits = remaining;
   }

   /**
    * Canonical code generation: lengths are listed in increasing order, codes count up within a
    * length and gain a 0 bit at each next length, even for lengths with no codes. For DC luminance
    * the lengths start 2,3,3,3,3,3,4, so value 0 gets 00, values 1 to 5 get 010 to 110, and value
    * 6 gets 1110.
    */
   private void buildTables()
   {
      int p, l, i, si, code;
      int[] huffSize = new int[257];
      int[] huffCode = new int[257];

      dcLumaCodes = new int[12][2];
      dcChromaCodes = new int[12][2];
      acLumaCodes = new int[255][2];
      acChromaCodes = new int[255][2];
      dcTables = new Object[2];
      acTables = new Object[2];

      p = 0;

      for (l = 1; l <= 16; l++)
         for (i = 1; i <= dcChromaBits[l]; i++)
            huffSize[p++] = l;

      // The 0 terminator ends the outer loop and also stops the inner loop, since si is never 0;
      // lastP1 keeps the code count.
      huffSize[p] = 0;
      int lastP1 = p;

      code = 0;
      si = huffSize[0];
      p = 0;
      while (huffSize[p] != 0)
      {
         while ((huffSize[p]) == si)
         {
            huffCode[p++] = code;
            code++;
         }
         code <<= 1;
         si++;
      }

      // Codes are indexed by symbol value, so the DC arrays need rows 0 to 11 and the AC arrays
      // rows up to 0xfa.
      for (int j = 0; j < lastP1; j++)
      {
         dcChromaCodes[dcChromaValues[j]][0] = huffCode[j];
         dcChromaCodes[dcChromaValues[j]][1] = huffSize[j];
      }

      // Each later pass reuses huffSize and huffCode, rewriting the entries it reads plus a new
      // terminator, so leftovers from a longer earlier table are never read.
      p = 0;
      for (l = 1; l <= 16; l++)
      {
         for (i = 1; i <= acChromaBits[l]; i++)
            huffSize[p++] = l;
      }

      huffSize[p] = 0;
      lastP1 = p;

      code = 0;
      si = huffSize[0];
      p = 0;

      while (huffSize[p] != 0)
      {
         while (((huffSize[p])) == si)
         {
            huffCode[p++] = code;
            code++;
         }
         code <<= 1;
         si++;
      }

      for (int j = 0; j < lastP1; j++)
      {
         acChromaCodes[acChromaValues[j]][0] = huffCode[j];
         acChromaCodes[acChromaValues[j]][1] = huffSize[j];
      }

      p = 0;
      for (l = 1; l <= 16; l++)
      {
         for (i = 1; i <= dcLumaBits[l]; i++)
            huffSize[p++] = l;
      }

      huffSize[p] = 0;
      lastP1 = p;

      code = 0;
      si = huffSize[0];
      p = 0;

      while (huffSize[p] != 0)
      {
         while ((huffSize[p]) == si)
         {
            huffCode[p++] = code;
            code++;
         }
         code <<= 1;
         si++;
      }

      for (int j = 0; j < lastP1; j++)
      {
         dcLumaCodes[dcLumaValues[j]][0] = huffCode[j];
         dcLumaCodes[dcLumaValues[j]][1] = huffSize[j];
      }

      p = 0;
      for (l = 1; l <= 16; l++)
      {
         for (i = 1; i <= acLumaBits[l]; i++)
            huffSize[p++] = l;
      }

      huffSize[p] = 0;
      lastP1 = p;

      code = 0;
      si = huffSize[0];
      p = 0;

      while (huffSize[p] != 0)
      {
         while (((huffSize[p])) == si)
         {
            huffCode[p++] = code;
            code++;
         }
         code <<= 1;
         si++;
      }

      for (int j = 0; j < lastP1; j++)
      {
         acLumaCodes[acLumaValues[j]][0] = huffCode[j];
         acLumaCodes[acLumaValues[j]][1] = huffSize[j];
      }

      dcTables[0] = dcLumaCodes;
      dcTables[1] = dcChromaCodes;
      acTables[0] = acLumaCodes;
      acTables[1] = acChromaCodes;
   }
}
