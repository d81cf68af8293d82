// Stand-in for the NativeStackBlur library (com.commit451.nativestackblur, not served): blurs in plain
// Java instead of native code, with two box passes whose sum has the triangular weights of a stack blur.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

    /**
     * Returns a new bitmap holding original blurred over about radius pixels; original is left as
     * it was.
     */
    public static Bitmap process(Bitmap original, int radius) {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius >= 1) {
            // two boxes of half the radius add up to one triangle reaching out to the radius
            int boxRadius = Math.max(1, radius / 2);
            int[] temp = new int[pixels.length];
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, temp, width, height, 1, width, boxRadius);
                boxBlur(temp, pixels, height, width, width, 1, boxRadius);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each channel over a window of 2 * r + 1 pixels along each of the lines, repeating
     * the edge pixels beyond the ends. Pixel i of line l is at l * lineStep + i * step.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int step, int lineStep, int r) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int k = -r; k <= r; k++) {
                int p = src[base + clamp(k, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int out = src[base + clamp(i - r, length) * step];
                int in = src[base + clamp(i + r + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
