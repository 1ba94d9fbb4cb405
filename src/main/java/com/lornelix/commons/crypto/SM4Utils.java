/*
 * Static helpers built around the SM4 class. They fold data into one zero-padded 16-byte XOR
 * block, derive a MAC from that fold, form PIN blocks by XOR with a block taken from the card
 * number, and replace one 32-hex-digit window of track data. Each encode/decode pair builds the
 * same card block or picks the same window, so it reverses only with the same card number, track
 * length and key.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;

/**
 * SM4 相关工具方法集合。
 * 
 */
public final class SM4Utils {

    /**
     * 将数据补 0 至 16 字节整数倍后，按 16 字节分块异或。
     * 
     * @param buffer
     * 输入数据。null 或空数组时原样返回
     * @return 数据块
     */
    public static byte[] xorForEcbMac(final byte[] buffer) {
        // Null and empty input come back as given, whereas the range overload returns null for
        // them.
        if ((buffer == null) || (buffer.length == 0)) {
            return buffer;
        }

        return xorForEcbMac(buffer, 0, buffer.length);
    }

    /**
     * 将指定范围的数据补 0 至 16 字节整数倍后，按 16 字节分块异或。
     * 
     * @param buffer
     * 输入数据。
     * @param offset
     * buffer 起始位置
     * @param len
     * 利用的数据长度
     * @return 16 字节数据块；参数无效时为 null
     */
    public static byte[] xorForEcbMac(final byte[] buffer, int offset, int len) {
        if (offset < 0) {
            offset = 0;
        }
        if ((buffer == null) || (buffer.length <= offset) || (len <= 0)) {
            return null;
        }
        // The length is cut to the bytes available, e.g. length 10, offset 4, len 20 gives len 6.
        if (buffer.length < (offset + len)) {
            len = buffer.length - offset;
        }

        // Rounds len up to a multiple of 16 with zero fill: len 1 gives 16, len 16 gives 16, len
        // 17 gives 32. The zeros leave the XOR unchanged.
        final byte[] buffer2 = new byte[(1 + ((len - 1) / 16)) * 16];
        System.arraycopy(buffer, offset, buffer2, 0, len);

        final byte[] buffer3 = new byte[16];
        for (int i = 0; i < (buffer2.length / 16); i++) {
            for (int j = 0; j < 16; j++) {
                buffer3[j] ^= buffer2[(i * 16) + j];
            }
        }

        return buffer3;
    }

    /**
     * MAC 计算。分块异或后，左右两半的十六进制字符串依次经 SM4 加密与异或，取前 8 字节。
     * 
     * @param buffer
     * 输入数据。不能为null
     * @param key
     * 主密钥
     * @return 数据块
     */
    public static byte[] mac(final byte[] buffer, final byte[] key) {
        // buffer.length is read before any check, so unlike the range overload a null buffer
        // throws NullPointerException.
        return mac(buffer, 0, buffer.length, key);
    }

    /**
     * MAC 计算。分块异或后，左右两半的十六进制字符串依次经 SM4 加密与异或，取前 8 字节。
     * 
     * @param buffer
     * 输入数据。
     * @param offset
     * buffer 起始位置
     * @param len
     * 利用的数据长度
     * @param key
     * 主密钥
     * @return 8 字节数据块；参数无效时为 null
     */
    public static byte[] mac(final byte[] buffer, int offset, int len, final byte[] key) {
        if (offset < 0) {
            offset = 0;
        }
        if ((buffer == null) || (buffer.length <= offset) || (len <= 0)) {
            return null;
        }
        if (buffer.length < (offset + len)) {
            len = buffer.length - offset;
        }

        final byte[] buffer2 = new byte[(1 + ((len - 1) / 16)) * 16];
        System.arraycopy(buffer, offset, buffer2, 0, len);

        final byte[] buffer3 = new byte[16];
        for (int i = 0; i < (buffer2.length / 16); i++) {
            for (int j = 0; j < 16; j++) {
                buffer3[j] ^= buffer2[(i * 16) + j];
            }
        }

        // The two 8-byte halves of the folded block are turned into text by StringUtil.hexDump,
        // and those text bytes, not the raw bytes, are what get encrypted.
        final String left = StringUtil.hexDump(buffer3, 0, 8);
        final String right = StringUtil.hexDump(buffer3, 8, 16);

        final byte[] byteLeft = SM4.encode(left.getBytes(), key);

        final byte[] byteRight = right.getBytes();
        // XORs the encrypted left half into the right-half bytes before the second encryption, so
        // the result depends on both halves.
        for (int i = 0; i < byteLeft.length; i++) {
            byteRight[i] = (byte) (byteRight[i] ^ byteLeft[i]);
        }
        final byte[] byteRight2 = SM4.encode(byteRight, key);

        final byte[] mac = new byte[8];
        // Only the first 8 bytes of the second encryption form the MAC.
        System.arraycopy(byteRight2, 0, mac, 0, 8);
        return mac;
    }

    /**
     * PIN 加密方法。
     * 
     * @param pin
     * PIN，最大12长度
     * @param pan
     * 卡号
     * @param key
     * PIN 加密用密钥
     * @return 加密 PIN 块数据二进制
     */
    public static byte[] encodePin(String pin, String pan, final byte[] key) {
        // A null PIN becomes empty and a longer one keeps its first 12 characters, so the length
        // field fits two digits.
        if (pin == null) {
            pin = "";
        } else if (pin.length() > 12) {
            pin = pin.substring(0, 12);
        }
        // The card number is left-padded with zeros to at least 13 characters so that the
        // 12-character slice below exists.
        if (pan == null) {
            pan = StringUtil.addLeftZero("", 13);
        } else if (pan.length() < 13) {
            pan = StringUtil.addLeftZero(pan, 13);
        }

        // Card block: '0000', the 12 characters before the last one, then 16 zeros, giving 32 hex
        // digits or 16 bytes. For '6222021234567890123' the slice is substring(6, 18) =
        // '123456789012'.
        final String panBlockHex = "0000" + pan.substring(pan.length() - 12 - 1, pan.length() - 1) + "0000000000000000";

        final byte[] panBlock = HexDump.toByteArray(panBlockHex);

        // Two decimal digits of PIN length, e.g. '06' for a six-digit PIN, followed by the PIN
        // filled with 'F' to 30 characters, 32 hex digits in all.
        final String varLen = StringUtil.addLeftZero("" + pin.length(), 2);
        final String varDat = StringUtil.addChar(pin, 30, 'F', "left");
        final String pinBlockHex = varLen + varDat;

        final byte[] pinBlock = HexDump.toByteArray(pinBlockHex);

        final byte[] buffer = new byte[16];
        for (int i = 0; i < 16; i++) {
            buffer[i] = (byte) (panBlock[i] ^ pinBlock[i]);
        }

        final byte[] cPinData = SM4.encode(buffer, key);
        return cPinData;
    }

    /**
     * PIN 解密方法
     * 
     * @param pinData
     * 加密 PIN 块数据二进制
     * @param pan
     * 卡号
     * @param key
     * PIN 加密用密钥
     * @return PIN，最大12长度
     */
    public static String decodePin(final byte[] pinData, String pan, final byte[] key) {
        if (pan == null) {
            pan = StringUtil.addLeftZero("", 13);
        } else if (pan.length() < 13) {
            pan = StringUtil.addLeftZero(pan, 13);
        }

        // Built exactly as in encodePin; a different card number leaves the XOR below uncancelled
        // and yields a wrong PIN.
        final String panBlockHex = "0000" + pan.substring(pan.length() - 12 - 1, pan.length() - 1) + "0000000000000000";
        final byte[] panBlock = HexDump.toByteArray(panBlockHex);

        final byte[] buffer = SM4.decode(pinData, key);

        final byte[] pinBlock = new byte[16];
        for (int i = 0; i < 16; i++) {
            pinBlock[i] = (byte) (panBlock[i] ^ buffer[i]);
        }

        final String pinBlockHex = HexDump.toHexString(pinBlock);
        int pinLen = 0;
        try {
            // The first two hex characters are read as a decimal length; if they do not parse,
            // pinLen stays 0 and an empty PIN is returned.
            pinLen = Integer.parseInt(pinBlockHex.substring(0, 2));
        } catch (final Exception e) {
        }
        // Capping at 12 keeps the substring within the 32-character block, at most substring(2,
        // 14).
        pinLen = Math.min(pinLen, 12);
        final String pin = pinBlockHex.substring(2, pinLen + 2);

        return pin;
    }

    /**
     * 加密磁道数据
     * 
     * @param track
     * 磁道数据。十六进制字符（'=' 视为 'D'），最少33位
     * @param key
     * 数据加密密钥
     * @return 取值 TDB2 加密
     */
    public static String encodeTrack(final String track, final byte[] key) {
        // '=' becomes 'D' so a track separator counts as a hex digit.
        String s = track.replace('=', 'D');
        // At least 33 characters are needed: padded to 34, the window start s.length() - 34 is
        // then 0.
        if (!StringUtil.isHexDump(s) || (s.length() < 33)) {
            throw new IllegalArgumentException("track=" + s);
        }
        final int origTrackLen = s.length();
        // An odd length gets a trailing '0' so the string converts to whole bytes; the original
        // length is kept so that this '0' can be dropped again.
        if ((origTrackLen % 2) != 0) {
            s = s + "0";
        }

        // The window is 32 hex digits, one 16-byte block, ending 2 characters before the padded
        // end. For 40 characters it runs from 6 to 38; for 37, padded to 38, it runs from 4 to 36
        // and only the original last character follows.
        final int beginIndex = s.length() - 32 - 2;
        final int endIndex = s.length() - 2;
        final String tdb2 = s.substring(beginIndex, endIndex);
        final byte[] tdb2enc = SM4.encode(HexDump.toByteArray(tdb2), key);
        // The tail is cut at origTrackLen, so a pad '0' added above never reaches the output.
        final String ret = s.substring(0, beginIndex) + HexDump.toHexString(tdb2enc) + s.substring(endIndex, origTrackLen);
        return ret;
    }

    /**
     * 解密磁道数据
     * 
     * @param track
     * 磁道数据。十六进制字符（'=' 视为 'D'），最少33位
     * @param key
     * 数据加密密钥
     * @return 取值 TDB2 解密
     */
    public static String decodeTrack(final String track, final byte[] key) {
        String s = track.replace('=', 'D');
        if (!StringUtil.isHexDump(s) || (s.length() < 33)) {
            throw new IllegalArgumentException("track=" + s);
        }
        final int origTrackLen = s.length();
        if ((origTrackLen % 2) != 0) {
            s = s + "0";
        }
        final int beginIndex = s.length() - 32 - 2;
        final int endIndex = s.length() - 2;
        final String tdb2 = s.substring(beginIndex, endIndex);
        // Same window as encodeTrack, so a track encrypted there is restored with the same key.
        final byte[] tdb2enc = SM4.decode(HexDump.toByteArray(tdb2), key);
        final String ret = s.substring(0, beginIndex) + HexDump.toHexString(tdb2enc) + s.substring(endIndex, origTrackLen);
        return ret;
    }

}
