package com.galrovan.helpers;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the image with a box blur: every pixel becomes the average of
 * the pixels within RADIUS of it, first along the rows, then along the columns.
 */
public class BlurTransformation implements Transformation {

    private static final int RADIUS = 16;

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] rows = new int[pixels.length];
        blurLines(pixels, rows, width, height, 1, width);
        blurLines(rows, pixels, height, width, width, 1);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return blurred;
    }

    /**
     * Averages each line of length pixels with a sliding window. step is the distance between two
     * pixels of a line and lineStep the distance between the starts of two lines.
     */
    private void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            // Fill the window for the first pixel.
            for (int i = 0; i <= RADIUS && i < length; i++) {
                int p = in[start + i * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                // Slide the window: drop the pixel leaving it, add the one entering it.
                int leaving = i - RADIUS;
                if (leaving >= 0) {
                    int p = in[start + leaving * step];
                    a -= p >>> 24;
                    r -= (p >> 16) & 0xff;
                    g -= (p >> 8) & 0xff;
                    b -= p & 0xff;
                    count--;
                }
                int entering = i + RADIUS + 1;
                if (entering < length) {
                    int p = in[start + entering * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
            }
        }
    }

    @Override
    public String key() {
        return "blur(" + RADIUS + ")";
    }
}
