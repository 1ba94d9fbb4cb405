package com.lornelix.commons.util;

/**
 * 十六进制转换 (大写输出)
 */
public final class HexDump {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private HexDump() {
    }

    public static String toHexString(byte b) {
        return new String(new char[] {HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }

    public static String toHexString(byte[] a) {
        return toHexString(a, 0, a.length);
    }

    public static String toHexString(byte[] a, int offset, int length) {
        char[] buf = new char[length * 2];
        for (int i = 0; i < length; i++) {
            byte b = a[offset + i];
            buf[i * 2] = HEX[(b >> 4) & 0x0F];
            buf[i * 2 + 1] = HEX[b & 0x0F];
        }
        return new String(buf);
    }

    /**
     * 多行转储: 偏移 + 16 字节十六进制 + ASCII
     */
    public static String dumpHexString(byte[] a, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int line = 0; line < length; line += 16) {
            int n = Math.min(16, length - line);
            sb.append(String.format("%08X  ", line));
            for (int i = 0; i < 16; i++) {
                if (i < n) {
                    sb.append(toHexString(a[offset + line + i])).append(' ');
                } else {
                    sb.append("   ");
                }
            }
            sb.append(' ');
            for (int i = 0; i < n; i++) {
                int c = a[offset + line + i] & 0xFF;
                sb.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * 十六进制串转字节 (大小写均可)
     */
    public static byte[] toByteArray(String hex) {
        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("odd length hex string: " + hex);
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
