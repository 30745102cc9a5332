/*
 * Wraps a platform lcdui image and builds instances from encoded bytes, ARGB arrays, resource
 * paths, blank sizes or crops of another image. When PlatformInfo.isNonSamsungDevice() is false,
 * load rewrites each loaded image so every pixel with any alpha becomes fully opaque. scaleTo
 * keeps the aspect ratio and passes the target size to resample, which uses nearest neighbour or a
 * two-pass box average over 13-bit fixed-point steps. Load and resample return null instead of
 * throwing when the platform call fails.
 */
package unnamed;

public final class Image {

    public javax.microedition.lcdui.Image image;

    private Image(javax.microedition.lcdui.Image image2) {

        image = null;
        image = image2;
    }

    public static Image fromBytes(byte[] imageData, int offset, int length) {

        return new Image(javax.microedition.lcdui.Image.createImage(imageData, offset, length));
    }

    public static Image fromRgb(int[] rgbData, int width, int height) {

        return new Image(javax.microedition.lcdui.Image.createRGBImage(rgbData, width, height, true));
    }

    public static Image load(String path) {

        javax.microedition.lcdui.Image image;

        try {

            image = javax.microedition.lcdui.Image.createImage(path);

            // Example: 0x80FF0000 has alpha 0x80, so it becomes 0xFFFF0000; 0x00123456 has alpha 0
            // and stays fully transparent.
            if (!PlatformInfo.isNonSamsungDevice()) {

                int width = image.getWidth();
                int height = image.getHeight();
                int[] rgbData = new int[width * height];
                image.getRGB(rgbData, 0, width, 0, 0, width, height);

                // Make every pixel that is not fully transparent fully opaque
                for (int index = 0; index < width * height; index++) {

                    int alpha = (rgbData[index] >> 24) & 0xFF;

                    if (alpha != 0) {

                        alpha = 0xFF;
                    }

                    rgbData[index] = (alpha << 24) | (rgbData[index] & 0xFFFFFF);
                }

                image = javax.microedition.lcdui.Image.createRGBImage(rgbData, width, height, true);
            }

            return new Image(image);

        } catch (Exception ex) {
            // Any failure, such as a missing resource, yields null, so callers have to check the
            // result.
            return null;
        }
    }

    public static Image createBlank(int width, int height) {

        return new Image(javax.microedition.lcdui.Image.createImage(width, height));
    }

    public static Image crop(Image source, int x, int y, int width, int height) {

        // Full-featured platforms copy the region as ARGB into a new image with alpha; the others
        // use the platform's region copy with transform 0.
        if (PlatformInfo.isFullFeatured()) {

            int[] rgbData = new int[width * height];
            ((Image) source).image.getRGB(rgbData, 0, width, x, y, width, height);

            javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createRGBImage(rgbData, width, height, true);

            return new Image(image);
        }

        // Only a null source fails this test, so in this branch a null source returns null.
        if (source instanceof Image) {

            return new Image(javax.microedition.lcdui.Image.createImage(((Image) source).image, x, y, width, height, 0));
        }

        return null;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final void copyRgb(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        image.getRGB(rgbData, offset, scanlength, x, y, width, height);
    }

    private Image resample(int targetWidth, int targetHeight, int mode) {

        Image result;

        try {

            int sourceWidth = image.getWidth();
            int sourceHeight = image.getHeight();
            int[] scanline = new int[sourceWidth];
            int[] resultBuffer = new int[targetWidth * targetHeight];

            // Step sizes in 13-bit fixed point
            int xRatio = (sourceWidth << 13) / targetWidth;
            int yRatio = (sourceHeight << 13) / targetHeight;
            int index = 0;
            int startY;
            int endY;
            int pixelCount;
            int avgAlpha;
            int avgRed;
            int avgGreen;
            int avgBlue;

            if (mode == 0) {

                System.currentTimeMillis();

                // Nearest neighbour
                for (int y = 0; y < targetHeight; y++) {

                    // Example with ratio 20480: target x 3 maps to 61440 >> 13 = 7, the source
                    // column 7.5 rounded down.
                    image.getRGB(scanline, 0, sourceWidth, 0, y * yRatio >> 13, sourceWidth, 1);

                    for (int x = 0; x < targetWidth; x++) {

                        resultBuffer[index++] = scanline[x * xRatio >> 13];
                    }
                }

            } else {

                System.currentTimeMillis();

                // Box averaging: first horizontally into per-channel buffers, then vertically
                byte[] smoothAlpha;
                // Intermediate buffers hold one byte per channel for the horizontally shrunk
                // image, targetWidth columns by sourceHeight rows.
                byte[] smoothRed = new byte[(smoothAlpha = new byte[targetWidth * sourceHeight]).length];
                byte[] smoothGreen = new byte[smoothAlpha.length];
                byte[] smoothBlue = new byte[smoothAlpha.length];

                for (int rowIndex = 0; rowIndex < sourceHeight; rowIndex++) {

                    image.getRGB(scanline, 0, sourceWidth, 0, rowIndex, sourceWidth, 1);

                    for (int x = 0; x < targetWidth; x++) {

                        // startY and endY here span source columns; with ratio 2.5, x 0 averages
                        // columns 0 to 2 and x 1 averages 2 to 5, the end column being inclusive
                        // and clamped to the last column.
                        startY = x * xRatio >> 13;

                        if ((endY = (x + 1) * xRatio >> 13) >= sourceWidth) {

                            endY = sourceWidth - 1;
                        }

                        pixelCount = endY - startY + 1;
                        avgRed = 0;
                        avgGreen = 0;
                        avgBlue = 0;
                        avgAlpha = 0;

                        for (; startY <= endY; startY++) {

                            int pixel = scanline[startY];
                            avgAlpha += (pixel >> 24) & 0xFF;
                            avgRed += (pixel >> 16) & 0xFF;
                            avgGreen += (pixel >> 8) & 0xFF;
                            avgBlue += pixel & 0xFF;
                        }

                        // Channel averages fit in 0 to 255; reading them back with & 0xFF undoes
                        // the sign of the stored byte.
                        smoothAlpha[index] = (byte) (avgAlpha / pixelCount);
                        smoothRed[index] = (byte) (avgRed / pixelCount);
                        smoothGreen[index] = (byte) (avgGreen / pixelCount);
                        smoothBlue[index] = (byte) (avgBlue / pixelCount);
                        index++;
                    }
                }

                for (int x = 0; x < targetWidth; x++) {

                    for (int y = 0; y < targetHeight; y++) {

                        startY = y * yRatio >> 13;

                        if ((endY = (y + 1) * yRatio >> 13) >= sourceHeight) {

                            endY = sourceHeight - 1;
                        }

                        pixelCount = endY - startY + 1;

                        // sourceIndex walks down column x of the intermediate buffer, moving by
                        // targetWidth per row.
                        int sourceIndex = x + startY * targetWidth;
                        avgGreen = 0;
                        avgBlue = 0;
                        avgRed = 0;
                        avgAlpha = 0;

                        while (startY <= endY) {

                            avgAlpha += smoothAlpha[sourceIndex] & 0xFF;
                            avgRed += smoothRed[sourceIndex] & 0xFF;
                            avgGreen += smoothGreen[sourceIndex] & 0xFF;
                            avgBlue += smoothBlue[sourceIndex] & 0xFF;
                            startY++;
                            sourceIndex += targetWidth;
                        }

                        // The four averaged channels are packed back into one ARGB value.
                        resultBuffer[x + y * targetWidth] = (avgAlpha / pixelCount << 24) | (avgRed / pixelCount << 16) | (avgGreen / pixelCount << 8) | avgBlue / pixelCount;
                    }
                }
            }

            result = new Image(javax.microedition.lcdui.Image.createRGBImage(resultBuffer, targetWidth, targetHeight, true));

        } catch (Exception ex) {
            ex.printStackTrace();
            // The stack trace is printed and null returned, so callers see no exception.
            result = null;
        }

        return result;
    }

    public final Image scaleTo(int width, int height, int mode) {

        Object result = null;

        // Keep the aspect ratio, fitting the longer side
        if (getWidth() > getHeight()) {

            // Example: a 200x100 image asked for 50 by anything gives 50x25; the requested height
            // is ignored here, and for square or portrait images the width argument is ignored
            // instead.
            result = resample(width, (width * getHeight()) / getWidth(), mode);

        } else {

            result = resample((height * getWidth()) / getHeight(), height, mode);
        }

        return (Image) result;
    }
}
