package com.lornelix.commons.util;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;

public class ShortUtil {
    /**
     * 将 short 类型的变量转换成字节序列
     * 
     * @param data
     *            short类型变量
     * @param order
     *            字节序
     * @return byte[] 字节序列
     */
    public static byte[] shortToBytes(short data, ByteOrder order) {
        // The array holds exactly one short, so putShort fills it completely whatever the byte
        // order.
        byte[] buf = new byte[2];
        try {
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(order);
            bb.putShort(data);
        } catch (BufferOverflowException e1) {
        } catch (ReadOnlyBufferException e2) {
        }
        return buf;
    }

    /**
     * 将 short 类型的变量转换成字节序列（小端）
     * 
     * @param data
     *            short类型变量
     * @return byte[] 字节序列
     */
    public static byte[] shortToLittleEndian(short data) {
        return shortToBytes(data, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * 将 short 类型的变量转换成字节序列（大端）
     * 
     * @param data
     *            short类型变量
     * @return byte[] 字节序列
     */
    public static byte[] shortToBigEndian(short data) {
        return shortToBytes(data, ByteOrder.BIG_ENDIAN);
    }

    /**
     * 将无符号 short 类型的变量转换成字节序列（大端）
     * 
     * @param data
     *            无符号short类型变量
     * @return byte[] 字节序列
     * @throws IllegalArgumentException
     *             无效的值
     */
    public static byte[] unsignedShortToBigEndian(int data)
            throws IllegalArgumentException {
        // Only values above 0xFFFF are rejected. A negative value passes and is masked to its low
        // 16 bits, so -1 yields FF FF.
        if (data > 0xFFFF) {
            throw new IllegalArgumentException(data
                    + " large than 65535(0xFFFF)");
        }
        // High byte first. For example, 0x1234 gives {0x12, 0x34}.
        return new byte[] { (byte) ((data & 0xFF00) >> 8),
                (byte) (data & 0xFF) };
    }

    /**
     * 将无符号 short 类型的变量转换成字节序列（小端）
     * 
     * @param data
     *            无符号short类型变量
     * @return byte[] 字节序列
     * @throws IllegalArgumentException
     *             无效的值
     */
    public static byte[] unsignedShortToLittleEndian(int data)
            throws IllegalArgumentException {
        if (data > 0xFFFF) {
            throw new IllegalArgumentException(data
                    + " large than 65535(0xFFFF)");
        }
        // Low byte first. For example, 0x1234 gives {0x34, 0x12}.
        return new byte[] { (byte) (data & 0xFF),
                (byte) ((data & 0xFF00) >> 8) };
    }

    /**
     * 将字节序列转换成 short 类型的变量
     * 
     * @param buf
     *            字节序列
     * @param order
     *            字节序
     * @return short类型变量
     */
    public static short bytesToShort(byte[] buf, ByteOrder order)
            throws IndexOutOfBoundsException {
        // Only the first two bytes are read and any further bytes are ignored. An array shorter
        // than 2 makes getShort throw BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(order);
        return bb.getShort();
    }

    /**
     * 将字节序列转换成 short 类型的变量（小端）
     * 
     * @param buf
     *            字节序列
     * @return short类型变量
     */
    public static short littleEndianToShort(byte[] buf)
            throws IndexOutOfBoundsException {
        return bytesToShort(buf, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * 将字节序列转换成 short 类型的变量（大端）
     * 
     * @param buf
     *            字节序列
     * @return short类型变量
     */
    public static short bigEndianToShort(byte[] buf)
            throws IndexOutOfBoundsException {
        return bytesToShort(buf, ByteOrder.BIG_ENDIAN);
    }

    /**
     * 将字节序列转换成无符号 short 类型的变量（大端）
     * 
     * @param buf
     *            字节序列
     * @return 无符号short类型变量
     * @throws IndexOutOfBoundsException
     *             无效的数据长度，长度不能小于短整型的字节数
     */
    public static int bigEndianToUnsignedShort(byte[] buf)
            throws IndexOutOfBoundsException {
        // Masking with 0xFF stops sign extension, so {0xFF, 0xFE} gives 65534, not a negative
        // number. Fewer than 2 bytes throws ArrayIndexOutOfBoundsException.
        int h = buf[0] & 0x00FF;
        int l = buf[1] & 0x00FF;
        return (h << 8) | (l << 0);
    }

    /**
     * 将字节序列转换成无符号 short 类型的变量（小端）
     * 
     * @param buf
     *            字节序列
     * @return 无符号short类型变量
     * @throws IndexOutOfBoundsException
     *             无效的数据长度，长度不能小于短整型的字节数
     */
    public static int littleEndianToUnsignedShort(byte[] buf)
            throws IndexOutOfBoundsException {
        // Same masking as the big-endian variant with the bytes swapped. {0x34, 0x12} gives
        // 0x1234.
        int l = buf[0] & 0x00FF;
        int h = buf[1] & 0x00FF;
        return (l << 0) | (h << 8);
    }

    /**
     * 写入短整型数据(网络序)。短整型是2字节整数。
     * 
     * @param out
     *            输出流
     * @param length
     *            待写入的数据
     * @throws IOException
     */
    public static void writeShortBigEndian(OutputStream out, short length) throws IOException {
        byte[] buffer = shortToBigEndian(length);
        out.write(buffer);
    }

    /**
     * At most 4 hex digits are accepted, so the result lies in 0..65535; "FFFF" gives 65535. Both
     * rejections throw IllegalArgumentException.
     */
    public static int fromHexString(String s) throws NumberFormatException {
        if (!StringUtil.isHexString(s)) {
            throw new IllegalArgumentException("Illegal s: " + s);
        }
        if (s.length() > 4) {
            throw new IllegalArgumentException("Illegal s: " + s);
        }
        BigInteger bigInteger = new BigInteger(s, 16);
        return bigInteger.intValue();
    }

    public static String toHexString(int i) {
        // The mask keeps the low 16 bits, so the string has at most 4 digits and is left-padded
        // with '0'. For example, 0x1A gives "001A" and -1 gives "FFFF".
        String s = Integer.toHexString(0xFFFF & i).toUpperCase();
        if (s.length() >= 4) {
            return s;
        }
        int n = 4 - s.length();
        char[] chs = new char[n];
        for (int j = 0; j < chs.length; j++) {
            chs[j] = '0';
        }
        return String.valueOf(chs) + s;
    }
}
