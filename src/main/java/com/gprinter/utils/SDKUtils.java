package com.gprinter.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Byte helpers used by the ports.
 */
public class SDKUtils {

    /**
     * Bytes as lower-case hex without separators.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] convertVectorByteToBytes(Vector<Byte> data) {
        if (data == null) {
            return new byte[0];
        }
        byte[] out = new byte[data.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = data.get(i);
        }
        return out;
    }

    /**
     * count bytes of src from begin.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] out = new byte[count];
        System.arraycopy(src, begin, out, 0, count);
        return out;
    }

    /**
     * Splits data into chunks of at most size bytes; empty input gives an empty list.
     */
    public static List<byte[]> getListByteArray(byte[] data, int size) {
        List<byte[]> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length; i += size) {
            list.add(subBytes(data, i, Math.min(size, data.length - i)));
        }
        return list;
    }
}
