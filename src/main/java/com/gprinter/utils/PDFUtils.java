/*
 * Turns a PDF into printer raster data in two steps: PDFToBitmap renders the pages to bitmaps,
 * then drawEscPDF, drawTscPDF or drawTscPDFLib packs one bitmap through GpUtils.toMonoRows and
 * prefixes the header of its command language. The TSPL variants share tsplBitmap, which appends
 * CRLF; no state is kept between calls.
 */
package com.gprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

/**
 * PDF pages to bitmaps, and bitmaps to ESC/POS or TSPL raster data.
 */
public class PDFUtils {

    /**
     * Renders every page at the given width (height in proportion) on white; null on failure.
     */
    public static Bitmap[] PDFToBitmap(File file, int width) {
        // Try-with-resources closes the renderer, then the descriptor, also when a page fails.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            Bitmap[] pages = new Bitmap[renderer.getPageCount()];
            for (int i = 0; i < pages.length; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Integer math rounds down: a 595x842 page at width 384 gives 842*384/595 =
                    // 543 rows.
                    int height = page.getHeight() * width / page.getWidth();
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // A new bitmap is transparent; filling white first makes the areas the page
                    // leaves empty opaque white.
                    bmp.eraseColor(Color.WHITE);
                    page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                    pages[i] = bmp;
                }
            }
            return pages;
        } catch (Exception e) {
            LogUtils.e("PDFToBitmap", e.getMessage());
            return null;
        }
    }

    /**
     * ESC/POS raster: GS v 0 m xL xH yL yH d..., 1 = black.
     */
    public static byte[] drawEscPDF(Bitmap bmp) {
        int rowBytes = (bmp.getWidth() + 7) / 8;
        int h = bmp.getHeight();
        byte[] data = GpUtils.toMonoRows(bmp, true);
        byte[] out = new byte[8 + data.length];
        out[0] = 0x1D;
        out[1] = 0x76;
        out[2] = 0x30;
        // m = 0 selects normal scale.
        out[3] = 0x00;
        out[4] = (byte) rowBytes;
        out[5] = (byte) (rowBytes >> 8);
        // Little-endian counts: width 384 gives 48 row bytes (xL 48, xH 0); 543 rows is 0x21F, so
        // yL 0x1F and yH 0x02.
        out[6] = (byte) h;
        out[7] = (byte) (h >> 8);
        System.arraycopy(data, 0, out, 8, data.length);
        return out;
    }

    /**
     * TSPL: BITMAP 0,0,widthBytes,height,0,data CRLF (0 = black, as TSPL bitmaps print cleared bits).
     */
    public static byte[] drawTscPDF(Bitmap bmp) {
        int rowBytes = (bmp.getWidth() + 7) / 8;
        // With darkIsOne false the padding bits are set too, so row padding stays unprinted.
        byte[] data = GpUtils.toMonoRows(bmp, false);
        return tsplBitmap("BITMAP 0,0," + rowBytes + "," + bmp.getHeight() + ",0,", data);
    }

    /**
     * TSPL compressed: BITMAP 0,0,widthBytes,height,3,length,zlib data CRLF.
     */
    public static byte[] drawTscPDFLib(Bitmap bmp) {
        int rowBytes = (bmp.getWidth() + 7) / 8;
        byte[] data = GpUtils.toMonoRows(bmp, false);
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // deflate returns how many bytes it filled, so this loops until finished; the header then
        // carries the compressed length, not the raw one.
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        // Frees the deflater's native memory.
        deflater.end();
        byte[] packed = z.toByteArray();
        return tsplBitmap("BITMAP 0,0," + rowBytes + "," + bmp.getHeight() + ",3," + packed.length + ",", packed);
    }

    private static byte[] tsplBitmap(String head, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] h = head.getBytes(StandardCharsets.US_ASCII);
        out.write(h, 0, h.length);
        out.write(data, 0, data.length);
        out.write('\r');
        out.write('\n');
        return out.toByteArray();
    }
}
