package com.gprinter.zb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dithered 1-bit image, dithered PNG as Base64, class listing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZebraImageTest {

    private static Bitmap halves() {
        // 9 x 2: left 4 columns black, the rest white
        Bitmap bmp = Bitmap.createBitmap(9, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 4; x++) {
                bmp.setPixel(x, y, Color.BLACK);
            }
        }
        return bmp;
    }

    /** Set bit = white, MSB first, padding bits white. */
    @Test
    public void ditheredRows() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DitheredImageProvider.getDitheredImage(new ZebraImageAndroid(halves()), out);
        assertArrayEquals(new byte[]{0x0F, (byte) 0xFF, 0x0F, (byte) 0xFF}, out.toByteArray());
    }

    @Test
    public void base64Png() throws Exception {
        byte[] b64 = new ZebraImageAndroid(halves()).getDitheredB64EncodedPng();
        byte[] png = java.util.Base64.getMimeDecoder().decode(b64);
        Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(9, back.getWidth());
        assertEquals(2, back.getHeight());
        assertEquals(Color.BLACK, back.getPixel(3, 1));
        assertEquals(Color.WHITE, back.getPixel(4, 1));
        for (String line : new String(b64).split("\n")) {
            assertTrue("option 8 breaks lines at 76 characters", line.length() <= 76);
        }
    }

    @Test
    public void classListing() throws Exception {
        Set<Class<?>> images = ReflectionUtil.getClassesInPackageExtending("com.gprinter.zb", ZebraImageInternal.class);
        assertEquals(1, images.size());
        assertTrue(images.contains(ZebraImageAndroid.class));
    }
}
