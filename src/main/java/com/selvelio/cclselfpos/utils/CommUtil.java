package com.selvelio.cclselfpos.utils;

import java.util.UUID;

public class CommUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Pads s on the right with pad up to width printer columns. The receipt printer uses a
     * double-byte code page, so every non-ASCII character (Chinese, full-width) takes 2 columns.
     * Text already as wide as width or wider is returned unchanged.
     */
    public static String fillRightString(String s, int width, char pad) {
        if (s == null) {
            s = "";
        }
        StringBuilder sb = new StringBuilder(s);
        int cols = columns(s);
        int padCols = pad < 0x80 ? 1 : 2;
        while (cols + padCols <= width) {
            sb.append(pad);
            cols += padCols;
        }
        return sb.toString();
    }

    private static int columns(String s) {
        int cols = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            cols += cp < 0x80 ? 1 : 2;
            i += Character.charCount(cp);
        }
        return cols;
    }
}
