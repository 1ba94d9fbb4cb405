package com.gprinter.zb;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pixel access and dithered output of an image.
 */
public interface ZebraImageInternal extends ZebraImageI {
    /** ARGB pixels of row y, or null past the last row. */
    int[] getRow(int y);

    boolean scaleImage(int width, int height);

    byte[] getDitheredB64EncodedPng() throws IOException;

    void writeDitheredPng(OutputStream os) throws IOException;
}
