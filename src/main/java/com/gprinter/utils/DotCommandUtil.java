/*
 * Turns an Android bitmap into the packed 1-bit raster that a dot printer takes. packBitmap calls
 * binarizePixels. That method redraws the image desaturated on white through toGrayscale, then
 * maps every pixel to pure black or white, either by a luminance threshold or by error diffusion.
 * packBitmap then packs each row eight pixels per byte, with the leftmost pixel in the high bit.
 * scaleBitmap stands alone and is not called by the other methods.
 */
package com.gprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Arrays;

public class DotCommandUtil {

    /**
     * 黑白位图转单色位图二进制，“1”表示黑点。
     *
     * @param bitmap
     *            source，原图
     *
     * @param useAlgorithm
     *            true ->误差扩散二值化
     *            false ->直接转换
     */
    public static byte[] bitmapToBytes(Bitmap bitmap,boolean useAlgorithm) {
        // Fixed polarity of packBitmap: a set bit is a black dot and a clear bit a white one.
        return packBitmap(bitmap,useAlgorithm,true);
    }

    /**
     * 将位图转成二进制，每行按 8 个像素一个字节打包。
     *
     * @param bitmap
     *            source，原图
     *
     * @param useAlgorithm
     *            true -> 灰度位图误差扩散二值化
     *            false -> 按亮度阈值直接二值化
     *
     * @param darkisTrue
     *            true：二进制中的“1”表示黑点，“0”表示白点;false相反。
     *
     * @return 打包成二进制的位图
     */
    public static byte[] packBitmap(Bitmap bitmap, boolean useAlgorithm,
                                    boolean darkisTrue) {
        // Bytes per row round up, so width 100 gives ceil(12.5) = 13 bytes and a 100x50 image
        // needs 650 bytes. Each row starts on a byte boundary.
        int width = (int) Math.ceil(bitmap.getWidth() / 8d);
        byte[] data = new byte[width * bitmap.getHeight()];
        int index = 0;
        int w, h;

        w = bitmap.getWidth();
        h = bitmap.getHeight();
        int[] pixels = binarizePixels(bitmap, useAlgorithm);// 二维矩阵转为一维数组
        // Each pixel shifts the current byte left and then sets or clears bit 0. After eight steps
        // the first pixel of the group sits in bit 7, so bits run MSB first.
        byte mask = 1;// 字节掩码

        for (int row = 0; row < h; row++) {// 行
            for (int col = 0; col < width; col++) {// 行内字节
                for (int bit = 0; bit < 8; bit++) {
                    int x = col * 8 + bit;
                    // Columns past the right edge shift in a 0. With a width of 100 the 13th byte
                    // holds its 4 pixels in bits 7..4 and the lower bits stay 0.
                    if (x >= w) {
                        data[index] = (byte) ((data[index] << 1) & 0xff);
                    } else {
                        // pixels holds only Color.BLACK or Color.WHITE at this point. The
                        // luminance test below gives 0 for black and 255 for white, so it splits
                        // them at 128.
                        int pix = pixels[row * w + x];
                        int red = pixels[row * w + x] >> 16 & 0xff;
                        int green = pix >> 8 & 0xff;
                        // 按亮度判断黑白
                        if ((int) (red * 0.3F + green * 0.59F + (pix & 0xff) * 0.11F) < 128) {// 黑色
                            // darkisTrue picks the polarity: true writes 1 for black and 0 for
                            // white, and false does the reverse.
                            if (darkisTrue) {
                                data[index] = (byte) (((data[index] << 1) | mask) & 0xff);
                            } else {
                                data[index] = (byte) (((data[index] << 1) & (~mask)) & 0xff);
                            }
                        } else {
                            if (darkisTrue) {
                                data[index] = (byte) (((data[index] << 1) & (~mask)) & 0xff);
                            } else {
                                data[index] = (byte) (((data[index] << 1) | mask) & 0xff);
                            }
                        }
                    }
                }
                // index advances once per packed byte, so byte (row, col) lands at row * width +
                // col in row-major order.
                ++index;
            }
        }
        return data;
    }

    /**
     * 改变原图宽高返回新的位图
     *
     * @param src
     *            source，原图
     * @param dstWidth
     *            输出宽
     * @param dstHeight
     *            输出高
     * @param useAlgorithm
     *           true -> 按矩阵缩放原图
     *           (Bitmap.createBitmap(src, 0, 0, src.getWidth(),
     *           src.getHeight(), matrix, true));
     *
     *	         false -> 原图不缩放，绘制到白底的新尺寸位图上
     *
     * @return 新位图
     */
    public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight,
                                     boolean useAlgorithm) {
        Bitmap dst = null;
        if (src == null)
            return null;

        // When the size already matches, the src instance itself is returned rather than a new
        // bitmap, and the size check below is skipped.
        if (src.getWidth() == dstWidth && src.getHeight() == dstHeight) {
            dst = src;
        } else {

            // Only reached when the sizes differ; a zero or negative target dimension is rejected
            // here.
            if (dstWidth < 1 || dstHeight < 1) {
                throw new IllegalArgumentException(
                        "Bitmap output width and height must greater than 1");
            }

            // 矩阵缩放
            if (useAlgorithm) {
                // Scale factors are set per axis, so the aspect ratio is not kept; for example,
                // 384 / 200 gives 1.92 horizontally. createBitmap with filter true interpolates,
                // and its output size comes from the transformed bounds.
                Matrix matrix = new Matrix();
                matrix.postScale((float) dstWidth / src.getWidth(),
                        (float) dstHeight / src.getHeight());

                dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                        src.getHeight(), matrix, true);
            } else {
                // No scaling happens on this path: src is drawn at the top-left of a white canvas
                // of the target size, in src's config. A larger source is cropped at the right and
                // bottom, and a smaller one leaves white margins.
                dst = Bitmap.createBitmap(dstWidth, dstHeight,
                        src.getConfig());

                Canvas canvas = new Canvas(dst);
                canvas.drawColor(android.graphics.Color.WHITE);
                canvas.drawBitmap(src, 0, 0, null);
            }

        }
        return dst;
    }

    /**
     * 用于二值化位图并取得位图所有像素颜色值
     *
     * @param bitmap
     *            位图
     * @param useAlgorithm
     *            true -》 应用误差扩散二值化处理
     *            false -》 按亮度阈值 128 直接二值化
     *
     * @return 一维数组的颜色值（黑或白）
     */
    public static int[] binarizePixels(Bitmap bitmap, boolean useAlgorithm) {
        int width, height;

        // Grayscale comes first so that R, G and B are about equal and the dither can read a
        // single channel; transparent areas end up white.
        bitmap = toGrayscale(bitmap);// 转灰度

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] src = new int[width * height];
        bitmap.getPixels(src, 0, width, 0, 0, width, height);//二维数组变一维

        if (useAlgorithm) {
            // 备份原图
            int[] pixels = Arrays.copyOf(src, src.length);
            // 只需要其中一色
            int e = 0; // 传递的误差
            //将二维数组中 所有像素转一维亮度
            for(int i=0;i<pixels.length;i++){
                pixels[i] = (pixels[i] >> 16) & 0xFF;//red_channel
            }
            // Floyd–Steinberg error diffusion in row-major scan order: the error goes 7/16 to the
            // right, 5/16 below, 1/16 below-right and 3/16 below-left.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {//顺序（先宽后高）
                    int index = i * width + j;
                    int ot = 0xff & pixels[index];
                    // With threshold 128, the error is how far the chosen colour misses. White
                    // gives ot - 255 (zero or less) and black gives ot. For ot = 100 the pixel is
                    // black and e = 100, so the neighbours get 43, 31, 6 and 18 after integer
                    // division.
                    if (ot >= 128) {
                        src[index] = Color.WHITE;
                        e = ot - 0xff;
                    } else {
                        src[index] = Color.BLACK;
                        e = ot + 0;
                    }// 向右、下方相邻像素传递误差
                    if ((j < (width - 1)) && (i < (height - 1))) {
                        pixels[index + 1] += (e * 7 / 16);
                        pixels[(i + 1) * width + j] += (e * 5 / 16);
                        pixels[(i + 1) * width + (j + 1)] += (e * 1 / 16);
                        if (j > 0) {
                            pixels[(i + 1) * width + (j - 1)] += (e * 3 / 16);
                        }
                    } else if ((j == (width - 1)) && (i < (height - 1))) {
                        pixels[(i + 1) * width + j] += (e * 5 / 16);
                    } else if ((j < (width - 1)) && (i == (height - 1))) {
                        pixels[index + 1] += (e * 7 / 16);
                    }
                }
            }
        } else {// 彩转黑白
            for (int i = 0; i < src.length; i++) {
                // 位移注意顺序 A<<24， R<<16， G <<8， B<<0 （ARGB）
                int red = src[i] >> 16 & 0xff;
                int green = src[i] >> 8 & 0xff;
                // Plain threshold on weighted luminance, using the same 0.3/0.59/0.11 weights as
                // packBitmap. A grey of 128 maps to white and 127 to black.
                if ((int) (red * 0.3F + green * 0.59F + (src[i] & 0xff) * 0.11F) >= 128) {
                    src[i] = Color.WHITE;
                } else {
                    src[i] = Color.BLACK;
                }
            }
        }

        return src;
    }


    /**
     * 将位图去色，绘制到白底的 RGB_565 位图上。
     *
     * @param src
     *            原图
     * @return 灰度位图
     */
    public static Bitmap toGrayscale(Bitmap src) {
        // RGB_565 has no alpha, and filling with white before drawing composites transparent
        // pixels onto white. Saturation 0 turns the colour matrix into a luminance mix, so every
        // drawn pixel comes out grey.
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(src, 0, 0, paint);
        return bitmap;
    }

}
