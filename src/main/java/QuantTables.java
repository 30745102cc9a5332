// Container for quantisation tables for both luminance and chrominance channels

final class QuantTables {

    /**
     * The fill and scaling loops below use fixed counts of 64 entries and 8 rows, so the arrays
     * sized from this value match them only at 8.
     */
    public int blockSize = 8;
    
    /**
     * Slot 0 holds the luminance int array and slot 1 the chrominance one, both filled by
     * setQuality.
     */
    public Object[] quantTables;
    
    /**
     * These are the matching double arrays of reciprocal scaling factors, in the same slot order
     * as quantTables.
     */
    public Object[] scaleTables;
    
    private int[] luminanceQuant;
    
    private double[] luminanceScale;
    
    private int[] chrominanceQuant;
    
    private double[] chrominanceScale;
    
    // Constructor, quality level is clamped to 1 to 100
    public QuantTables(Context context, int quality)
    {
        quantTables = new Object[2];
        scaleTables = new Object[2];
        
        luminanceQuant = new int[blockSize * blockSize];
        luminanceScale = new double[blockSize * blockSize];
        chrominanceQuant = new int[blockSize * blockSize];
        chrominanceScale = new double[blockSize * blockSize];
        
        // This must run after the four arrays are allocated, because setQuality writes into them
        // in place.
        setQuality(quality);
    }
    
    private void setQuality(int quality)
    {
        int i,j;
        int factor;

        double[] aanScale = {
                1.0, 1.387039845, 1.306562965, 1.175875602, 1.0, 0.785694958, 0.5411961, 0.275899379
            };

        // Lowest setting is 1
        if (quality <= 0)
        {
            // Zero or a negative quality would divide by zero in 5000 / quality below.
            quality = 1;
        }

        // Highest setting is 100
        if (quality > 100)
        {
            quality = 100;
        }

        // Number to multiply table by
        if (quality < 50)
        {
            // Low qualities give large factors; quality 10 gives 500, and quality 49 gives 102.
            factor = 5000 / quality;
        }
        else
        {
            // Quality 50 gives 100, which leaves the base values unchanged. Quality 75 gives 50,
            // and quality 100 gives 0.
            factor = 200 - quality * 2;
        }

        // Calculate the luminance quantisation table    
        luminanceQuant[0] = 16;
        // The base values are written again on every call, because the loop below overwrites this
        // same array with the scaled values.
        luminanceQuant[1] = 11;
        luminanceQuant[2] = 10;
        luminanceQuant[3] = 16;
        luminanceQuant[4] = 24;
        luminanceQuant[5] = 40;
        luminanceQuant[6] = 51;
        luminanceQuant[7] = 61;
        luminanceQuant[8] = 12;
        luminanceQuant[9] = 12;
        luminanceQuant[10] = 14;
        luminanceQuant[11] = 19;
        luminanceQuant[12] = 26;
        luminanceQuant[13] = 58;
        luminanceQuant[14] = 60;
        luminanceQuant[15] = 55;
        luminanceQuant[16] = 14;
        luminanceQuant[17] = 13;
        luminanceQuant[18] = 16;
        luminanceQuant[19] = 24;
        luminanceQuant[20] = 40;
        luminanceQuant[21] = 57;
        luminanceQuant[22] = 69;
        luminanceQuant[23] = 56;
        luminanceQuant[24] = 14;
        luminanceQuant[25] = 17;
        luminanceQuant[26] = 22;
        luminanceQuant[27] = 29;
        luminanceQuant[28] = 51;
        luminanceQuant[29] = 87;
        luminanceQuant[30] = 80;
        luminanceQuant[31] = 62;
        luminanceQuant[32] = 18;
        luminanceQuant[33] = 22;
        luminanceQuant[34] = 37;
        luminanceQuant[35] = 56;
        luminanceQuant[36] = 68;
        luminanceQuant[37] = 109;
        luminanceQuant[38] = 103;
        luminanceQuant[39] = 77;
        luminanceQuant[40] = 24;
        luminanceQuant[41] = 35;
        luminanceQuant[42] = 55;
        luminanceQuant[43] = 64;
        luminanceQuant[44] = 81;
        luminanceQuant[45] = 104;
        luminanceQuant[46] = 113;
        luminanceQuant[47] = 92;
        luminanceQuant[48] = 49;
        luminanceQuant[49] = 64;
        luminanceQuant[50] = 78;
        luminanceQuant[51] = 87;
        luminanceQuant[52] = 103;
        luminanceQuant[53] = 121;
        luminanceQuant[54] = 120;
        luminanceQuant[55] = 101;
        luminanceQuant[56] = 72;
        luminanceQuant[57] = 92;
        luminanceQuant[58] = 95;
        luminanceQuant[59] = 98;
        luminanceQuant[60] = 112;
        luminanceQuant[61] = 100;
        luminanceQuant[62] = 103;
        luminanceQuant[63] = 99;
        
        for (int k = 0; k < 64; k++)
        {
            // Adding 50 before dividing by 100 rounds to the nearest integer. At quality 75, entry
            // 0 becomes (16*50+50)/100 = 8.
            int value = (luminanceQuant[k] * factor + 50) / 100;

            if (value <= 0)
            {
                // Quality 100 makes factor 0 and every value 0. Raising it to 1 keeps the divisor
                // in the scale loop from being zero.
                value = 1;
            }

            if (value > 255)
            {
                // At quality 1 the factor is 5000, so entry 0 becomes 800 and is capped at 255.
                value = 255;
            }

            luminanceQuant[k] = value;
        }

        // The index walks the table row by row, so it equals i*8+j.
        int index = 0;

        for (i = 0; i < 8; i++)
        {
            for (j = 0; j < 8; j++)
            {
                // Each entry is the reciprocal of its quantised value times the row and column
                // factors and 8. With entry 0 at 8 and both factors 1.0, this gives 1/64.
                luminanceScale[index] = 1.0 / 
                        ((double)luminanceQuant[index] * aanScale[i] * aanScale[j] * 8.0);

                index++;
            }
        }

        // Calculate the chrominance quantisation table
        chrominanceQuant[0] = 17;
        chrominanceQuant[1] = 18;
        chrominanceQuant[2] = 24;
        chrominanceQuant[3] = 47;
        chrominanceQuant[4] = 99;
        chrominanceQuant[5] = 99;
        chrominanceQuant[6] = 99;
        chrominanceQuant[7] = 99;
        chrominanceQuant[8] = 18;
        chrominanceQuant[9] = 21;
        chrominanceQuant[10] = 26;
        chrominanceQuant[11] = 66;
        chrominanceQuant[12] = 99;
        chrominanceQuant[13] = 99;
        chrominanceQuant[14] = 99;
        chrominanceQuant[15] = 99;
        chrominanceQuant[16] = 24;
        chrominanceQuant[17] = 26;
        chrominanceQuant[18] = 56;
        chrominanceQuant[19] = 99;
        chrominanceQuant[20] = 99;
        chrominanceQuant[21] = 99;
        chrominanceQuant[22] = 99;
        chrominanceQuant[23] = 99;
        chrominanceQuant[24] = 47;
        chrominanceQuant[25] = 66;
        chrominanceQuant[26] = 99;
        chrominanceQuant[27] = 99;
        chrominanceQuant[28] = 99;
        chrominanceQuant[29] = 99;
        chrominanceQuant[30] = 99;
        chrominanceQuant[31] = 99;
        chrominanceQuant[32] = 99;
        chrominanceQuant[33] = 99;
        chrominanceQuant[34] = 99;
        chrominanceQuant[35] = 99;
        chrominanceQuant[36] = 99;
        chrominanceQuant[37] = 99;
        chrominanceQuant[38] = 99;
        chrominanceQuant[39] = 99;
        chrominanceQuant[40] = 99;
        chrominanceQuant[41] = 99;
        chrominanceQuant[42] = 99;
        chrominanceQuant[43] = 99;
        chrominanceQuant[44] = 99;
        chrominanceQuant[45] = 99;
        chrominanceQuant[46] = 99;
        chrominanceQuant[47] = 99;
        chrominanceQuant[48] = 99;
        chrominanceQuant[49] = 99;
        chrominanceQuant[50] = 99;
        chrominanceQuant[51] = 99;
        chrominanceQuant[52] = 99;
        chrominanceQuant[53] = 99;
        chrominanceQuant[54] = 99;
        chrominanceQuant[55] = 99;
        chrominanceQuant[56] = 99;
        chrominanceQuant[57] = 99;
        chrominanceQuant[58] = 99;
        chrominanceQuant[59] = 99;
        chrominanceQuant[60] = 99;
        chrominanceQuant[61] = 99;
        chrominanceQuant[62] = 99;
        chrominanceQuant[63] = 99;

        for (int k = 0; k < 64; k++)
        {
            // Uses the same rounding as the luminance loop. At quality 75, entry 0 becomes
            // (17*50+50)/100 = 9, and each 99 becomes 50.
            int value = (int)((chrominanceQuant[k] * factor + 50) / 100);

            if (value <= 0)
            {
                value = 1;
            }

            if (value >= 255)
            {
                // At quality 1, entry 0 becomes 850 and is capped at 255, so every entry stays
                // within 1 to 255.
                value = 255;
            }

            chrominanceQuant[k] = value;
        }

        index = 0;

        for (i = 0; i < 8; i++)
        {
            for (j = 0; j < 8; j++)
            {
                // Uses the same reciprocal formula as the luminance scale, and its index restarts
                // at 0.
                chrominanceScale[index] = 1.0 / 
                        ((double)chrominanceQuant[index] * aanScale[i] * aanScale[j] * 8.0);
                index++;
            }
        }

        // The slots hold references to the private arrays, so anything that modifies a slot's
        // contents changes these tables too.
        quantTables[0] = luminanceQuant;
        scaleTables[0] = luminanceScale;

        quantTables[1] = chrominanceQuant;
        scaleTables[1] = chrominanceScale;
    }
}
