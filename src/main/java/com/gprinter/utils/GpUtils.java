package com.gprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap helpers.
 */
public class GpUtils {

    public static Bitmap resizeImage(Bitmap src, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }

    /**
     * 1 bit per pixel, rows padded to whole bytes, MSB = leftmost pixel. A pixel is dark when it is
     * mostly opaque and its luma is below 128; dark pixels give 1 when darkIsOne, else 0 (padding
     * counts as light).
     */
    public static byte[] toMonoRows(Bitmap bmp, boolean darkIsOne) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int rowBytes = (w + 7) / 8;
        byte[] out = new byte[rowBytes * h];
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bmp.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < rowBytes * 8; x++) {
                boolean dark = false;
                if (x < w) {
                    int c = row[x];
                    int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                    dark = Color.alpha(c) >= 128 && luma < 128;
                }
                if (dark == darkIsOne) {
                    out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
