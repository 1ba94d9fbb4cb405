/*
 * Converts an image to one bit per pixel by Floyd–Steinberg error diffusion and writes it row by
 * row to the stream. Each pixel is reduced to a 0..255 gray level, thresholded at 128, and its
 * error is pushed right and into the next row, so only two rows are held at once.
 */
package com.gprinter.zb;

import java.io.IOException;
import java.io.OutputStream;

public class DitheredImageProvider {

	public static void getDitheredImage(ZebraImageInternal sourceImage, OutputStream os) throws IOException {
		int sourceWidth = sourceImage.getWidth();
		int sourceHeight = sourceImage.getHeight();

		getDitheredImage(sourceWidth, sourceHeight, sourceImage, os);
	}

	protected static void getDitheredImage(int sourceWidth, int sourceHeight, ZebraImageInternal sourceImage, OutputStream os) throws IOException {

		int currentRow[] = sourceImage.getRow(0);
		int nextRow[] = sourceImage.getRow(1); // will be null for single line images

		// Bytes per packed row, rounded up: width 9 gives 1 + 1 = 2.
		int imagePitch = (sourceWidth / 8) + (sourceWidth % 8 == 0 ? 0 : 1);

		int widthPadding = (8 - (sourceWidth % 8));  // say widthPadding for pixel width 9 would be 7
		if (widthPadding == 8)
			widthPadding = 0;

		byte[] currentRowBuffer = new byte[imagePitch];

		byte nextPixelMask = 0;
		for (int i = 0; i < sourceWidth; i++) {
			currentRow[i] = convertToGrayscale(currentRow[i]);
		}

		for (int row = 0; row < sourceHeight; row++) {

			for (int j = 0; j < currentRowBuffer.length; j++)
				currentRowBuffer[j] = 0x00;

			int outBuffIndex = 0;
			for (int col = 0; col < sourceWidth; col++) {
				if (col % 8 == 0)
					nextPixelMask = (byte) -0x80;

				int pel = currentRow[col];

				outBuffIndex = col / 8;

				// Bits fill from the most significant end; a set bit means the gray level was at
				// least 128.
				currentRowBuffer[outBuffIndex] |= (nextPixelMask) & (pel >= 128 ? 0xff : 0x00);

				// Error against the chosen level: 200 gives 200 - 255 = -55, whose 7/16 share is
				// -385/16 = -24 in integer division.
				int err = pel - (pel >= 128 ? 0xff : 0x00);

				if (col < sourceWidth - 1) {
					currentRow[col + 1] += (err * 7) / 16;
				}
				if (col > 0 && row < sourceHeight - 1) {
					nextRow[col - 1] += (err * 3) / 16;
				}
				if (row < sourceHeight - 1) {
					if(col == 0){
						// Next-row pixels are turned to gray just before they first take error, so
						// each is converted once.
						nextRow[col] = convertToGrayscale(nextRow[col]);
					}
					nextRow[col] += (err * 5) / 16;
				}
				if (row < sourceHeight - 1 && col < sourceWidth - 1) {
					nextRow[col + 1] = convertToGrayscale(nextRow[col+1]);
					nextRow[col + 1] += (err * 1) / 16;
				}
				nextPixelMask = (byte) (((nextPixelMask & 0xFF) >>> 1));
			}

			// Sets the unused low bits of the last byte: width 9 gives 0xFF >>> 1 = 0x7F; with no
			// padding the shift by 8 adds nothing.
			currentRowBuffer[outBuffIndex] |= 0xFF >>> (8 - widthPadding);

			os.write(currentRowBuffer);

			currentRow = nextRow;
			// nextRow is read only while row < sourceHeight - 1, so a null past the end is never
			// touched.
			nextRow = sourceImage.getRow(row + 2);   // null once past the last row
		}
	}
	private static int convertToGrayscale(int pixel){
		int red, green, blue;
		// Convert to greyscale using the weightings:
		// Y = 0.3R + 0.59G + 0.11B
		red = (pixel & 0x00FF0000) >>> 16;
		green = (pixel & 0x0000FF00) >>> 8;
		blue = (pixel & 0x000000FF);

		int newVal = (30*red + 59*green + 11*blue)/100;

		// Clamp to the 0..255 range
		if (newVal > 255)
			newVal = 255;
		else if (newVal < 0)
			newVal = 0;

		return newVal;
	}
}
