/*
 * Wraps an Android Bitmap as a source of rows of packed RGB pixels and turns it into a dithered
 * black-and-white PNG. writeDitheredPng runs DitheredImageProvider over this image, unpacks the
 * 1-bit rows into a new bitmap and compresses that as PNG; getDitheredB64EncodedPng Base64-encodes
 * those PNG bytes.
 */
package com.gprinter.zb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZebraImageAndroid implements ZebraImageInternal {

	private Bitmap bitmap;

	public ZebraImageAndroid(Bitmap bitmap) {
		if(bitmap == null)
			throw new IllegalArgumentException("bitmap arg cannot be null");

		this.bitmap = bitmap;
	}

	public ZebraImageAndroid(String imagePath) throws IOException {
		if(imagePath == null)
			throw new IllegalArgumentException("image path arg cannot be null");

		bitmap = BitmapFactory.decodeFile(imagePath);

		if(bitmap == null)
			throw new IOException("unknown image type");
	}
	
	public ZebraImageAndroid(InputStream inputStream) throws IOException {

		
		// A stream that does not decode as an image yields a null bitmap, reported as IOException.
		bitmap = BitmapFactory.decodeStream(inputStream);

		if(bitmap == null)
			throw new IOException("unknown image type");
	}

	@Override
	public int[] getRow(int row) {
		// The dithering loop asks for rows past the end and expects null there.
		if(row >= bitmap.getHeight())
			return null;

		int width = bitmap.getWidth();
		int [] pixels = new int[width];

		bitmap.getPixels(pixels, 0, width, 0, row, width, 1);

		return pixels;
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public boolean scaleImage(int desiredWidthInPixels, int desiredHeightInPixels) {
		boolean scaled = false;

		// The held bitmap is replaced, so later rows and sizes come from the scaled copy; a zero
		// or negative size leaves it unchanged and returns false.
		if(desiredWidthInPixels > 0 && desiredHeightInPixels > 0){
			bitmap = Bitmap.createScaledBitmap(bitmap, desiredWidthInPixels, desiredHeightInPixels, true);
			scaled = true;
		}

		return scaled;
	}
	
	@Override
	public byte[] getDitheredB64EncodedPng() throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		writeDitheredPng(baos);

		return  Base64.encodeBytes(baos.toByteArray(), 8).getBytes();
	}

	@Override
	public void writeDitheredPng(OutputStream outputStream) throws IOException{

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DitheredImageProvider.getDitheredImage(this, baos);

        // Must equal the pitch the dithering step used, or rows would be read at shifted offsets.
        int imagePitch = (this.getWidth() / 8) + (this.getWidth() % 8 == 0 ? 0 : 1);

        Bitmap translatedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);

        removePixelPaddingFromRaster(getWidth(), getHeight(), baos, translatedBitmap, imagePitch);

        translatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

	}

	private void removePixelPaddingFromRaster(int width, int height,
			ByteArrayOutputStream dithered, Bitmap translatedBitmap,
			int imagePitch) {

		byte [] ditheredBytes = dithered.toByteArray();
		int bits;

		for(int y = 0;y < height;y++){
			for(int x = 0;x < width;x++){

				// Each row starts on a byte boundary: width 12 gives pitch 2, so x = 10 reads byte
				// y*2 + 1 at bit 7 - 2 = 5; padding bits are never read since x stays below width.
				int offset = y * imagePitch + (x / 8);

				byte aByte = ditheredBytes[offset];
				bits = 7 - (x % 8);
				aByte = (byte)((1 << bits) & aByte);


				aByte = (byte)(aByte == 0?0:1);

				// A set bit becomes opaque white, a clear one opaque black.
				translatedBitmap.setPixel(x, y,(aByte == 0?0xff000000:0xffffffff));
			}
		}
	}

}
