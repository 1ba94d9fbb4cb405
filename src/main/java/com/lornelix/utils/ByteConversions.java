package com.lornelix.utils;

/**
 * Little-endian int packing (the same as C.lArry2int / C.int2lArry).
 */
public class ByteConversions {

    public static int lArry2int(byte[] b) {
        return C.lArry2int(b);
    }

    public static void int2lArry(byte[] b, int v) {
        C.int2lArry(b, v);
    }
}
