/*
 * Produces a blurred copy of a view's current drawing as a new bitmap at a quarter of its size.
 * blurView draws the view at 1/SCALE and reads every pixel into one array. It then runs blurLine
 * over every row and then every column, and does this twice. blurLine works in place on that
 * array, using a scratch buffer shared between rows and columns.
 */
package com.talmelio.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Blurs what a view shows, for a backdrop behind a full-screen ad. The view is drawn into a
 * bitmap a quarter of its size, and each row and then each column is box-blurred twice, which
 * gives the triangle-weighted average of a stack blur.
 */
public class StackBlur {

    private static final int SCALE = 4;
    private static final int RADIUS = 6;

    public static Bitmap blurView(View view) {
        // Keeps at least one pixel each way, so a view not yet laid out (width 0) still gives a
        // 1x1 bitmap.
        int w = Math.max(1, view.getWidth() / SCALE);
        int h = Math.max(1, view.getHeight() / SCALE);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets the full-size view draw into the small bitmap.
        canvas.scale(1f / SCALE, 1f / SCALE);
        view.draw(canvas);

        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // One buffer serves both rows (w long) and columns (h long).
        int[] line = new int[Math.max(w, h)];
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                // A row starts at y * w and steps by 1, and a column starts at x and steps by w.
                blurLine(pixels, y * w, 1, w, line);
            }
            for (int x = 0; x < w; x++) {
                blurLine(pixels, x, w, h, line);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Replaces each of the len pixels at start, start + step, ... by the mean of the pixels
     * within RADIUS of it, per channel; positions past either end repeat the end pixel.
     */
    private static void blurLine(int[] pixels, int start, int step, int len, int[] line) {
        for (int i = 0; i < len; i++) {
            line[i] = pixels[start + i * step];
        }
        // Primes the running sums with the window around index 0. The RADIUS positions before the
        // start repeat pixel 0, so with RADIUS 6 pixel 0 counts 7 times in the first 13-pixel
        // window.
        int size = 2 * RADIUS + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -RADIUS; i <= RADIUS; i++) {
            int p = line[Math.min(Math.max(i, 0), len - 1)];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            // Each sum is at most 13 * 255, so the means stay within 0 to 255 and cannot spill
            // into the next channel.
            pixels[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
            // Slides the window one step. The leaving and entering pixels are read from the copy
            // in line, not from pixels already overwritten, and clamping repeats the end pixels.
            int out = line[Math.max(i - RADIUS, 0)];
            int in = line[Math.min(i + RADIUS + 1, len - 1)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }
}
