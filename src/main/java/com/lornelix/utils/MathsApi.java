package com.lornelix.utils;

import java.math.BigDecimal;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * C-port number helpers: BCD/ASCII conversions, amount display and one-block 3DES.
 */
public class MathsApi {

    /**
     * One 8-byte block of 3DES-ECB: mode 1 encrypts, 0 decrypts. A 16-byte key is K1K2K1.
     * Returns 0, or -1 when the key or block is unusable.
     */
    public static int Des3Calc_Api(byte[] in, byte[] out, byte[] key, int mode) {
        try {
            byte[] k = new byte[24];
            if (key.length >= 24) {
                System.arraycopy(key, 0, k, 0, 24);
            } else {
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            byte[] r = c.doFinal(in, 0, 8);
            System.arraycopy(r, 0, out, 0, 8);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Value of nBytes packed BCD bytes (two digits a byte). */
    public static long BcdToLong_Api(byte[] bcd, int nBytes) {
        long v = 0;
        for (int i = 0; i < nBytes && i < bcd.length; i++) {
            v = v * 100 + ((bcd[i] >> 4) & 0x0F) * 10 + (bcd[i] & 0x0F);
        }
        return v;
    }

    /** Writes nAscDigits ASCII digits taken from packed BCD into asc. */
    public static void BcdToAsc_Api(byte[] asc, byte[] bcd, int nAscDigits) {
        for (int i = 0; i < nAscDigits && i / 2 < bcd.length && i < asc.length; i++) {
            int nib = (i % 2 == 0) ? (bcd[i / 2] >> 4) & 0x0F : bcd[i / 2] & 0x0F;
            asc[i] = (byte) (nib < 10 ? '0' + nib : 'A' + nib - 10);
        }
    }

    /** ASCII amount in fen to a NUL-terminated display amount in yuan ("000000000001" gives "0.01"). */
    public static void FormatAmtToDisp_Api(byte[] out, byte[] amt, int flag) {
        byte[] disp = CommonConvert.StringToBytes(CommonConvert.BCDFToAmtConvert(amt));
        int n = Math.min(disp.length, out.length - 1);
        System.arraycopy(disp, 0, out, 0, n);
        out[n] = 0;
    }

    /** Decimal value of the first len ASCII characters. */
    public static long AscToLong_Api(byte[] asc, int len) {
        return new BigDecimal(new String(asc, 0, len).trim()).longValueExact();
    }
}
