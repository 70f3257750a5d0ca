package com.template.color.effects.gpuImage;

import android.graphics.Bitmap;

/**
 * Maps each colour through a 512x512 lookup table of 8x8 tiles of 64x64: blue picks the tile, red
 * the column in it and green the row. Red and green are read between neighbouring cells and blue
 * between the two nearest tiles, as the lookup shader samples them. Alpha is kept.
 */
public class GPUImageLookupFilter {

    private static final int SIZE = 512;

    private int[] table;

    public void setBitmap(Bitmap bitmap) {
        table = new int[SIZE * SIZE];
        bitmap.getPixels(table, 0, SIZE, 0, 0, SIZE, SIZE);
    }

    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        float[] low = new float[3];
        float[] high = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            float red = ((pixel >> 16) & 0xff) / 255f * 63f;
            float green = ((pixel >> 8) & 0xff) / 255f * 63f;
            float blue = (pixel & 0xff) / 255f * 63f;
            int quad = (int) blue;
            sample(quad, red, green, low);
            sample(Math.min(quad + 1, 63), red, green, high);
            float fraction = blue - quad;

            int result = pixel & 0xff000000;
            for (int channel = 0; channel < 3; channel++) {
                int value = Math.round(low[channel] + (high[channel] - low[channel]) * fraction);
                result |= value << (16 - 8 * channel);
            }
            pixels[i] = result;
        }

        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        filtered.setPixels(pixels, 0, width, 0, 0, width, height);
        return filtered;
    }

    /**
     * Reads the red, green and blue of tile quad at (red, green), blending the four nearest cells.
     */
    private void sample(int quad, float red, float green, float[] out) {
        int left = (quad % 8) * 64;
        int top = (quad / 8) * 64;
        int x = (int) red;
        int y = (int) green;
        int x1 = Math.min(x + 1, 63);
        int y1 = Math.min(y + 1, 63);
        float fx = red - x;
        float fy = green - y;
        int topLeft = table[(top + y) * SIZE + left + x];
        int topRight = table[(top + y) * SIZE + left + x1];
        int bottomLeft = table[(top + y1) * SIZE + left + x];
        int bottomRight = table[(top + y1) * SIZE + left + x1];
        for (int channel = 0; channel < 3; channel++) {
            int shift = 16 - 8 * channel;
            float upper = mix((topLeft >> shift) & 0xff, (topRight >> shift) & 0xff, fx);
            float lower = mix((bottomLeft >> shift) & 0xff, (bottomRight >> shift) & 0xff, fx);
            out[channel] = mix(upper, lower, fy);
        }
    }

    private static float mix(float a, float b, float amount) {
        return a + (b - a) * amount;
    }
}
