package com.lornelix.commons.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字节数组有关的函数.
 */
public final class ArrayUtil {

    /**
     * 将字节数组数据填充为LLLVAR格式<em>(长度部分固定2字节, Hex表示)</em>, 即在字节数组之前填一个2字节的表示数据长度. <em>例如:
     * "112233" 变为 "0003112233"</em>.
     *
     * @param array 字节数组数据
     * @return 新的byte[]数据
     * @throws IllegalArgumentException 输入的字节数组长度超过 999 时, 抛出此异常;
     */
    public static byte[] toLLLVAR(final byte[] array) {
        // Checked before the null test: length() gives 0 for null, so null passes here, and
        // array.length in the message is only read for a non-null array.
        if (ArrayUtil.length(array) > 999) {
            throw new IllegalArgumentException("len=" + array.length + ">999");
        }

        if (array == null || array.length == 0) {
            // Null or empty input yields only the two-byte length header, set to zero, with no
            // data after it.
            return new byte[2];
        } else {
            String len = "" + array.length;
            // Length as four decimal digits, e.g. 3 becomes "0003"; the result is the header bytes
            // followed by a copy of the data.
            len = StringUtil.addLeftZero(len, 4);
            final byte[] lengthData = HexDump.toByteArray(len);
            final byte[] bytes = new byte[lengthData.length + array.length];
            System.arraycopy(lengthData, 0, bytes, 0, lengthData.length);
            System.arraycopy(array, 0, bytes, lengthData.length, array.length);
            return bytes;
        }

    }

    /**
     * 将字节数组数据填充为LLVAR格式<em>(长度部分固定1字节, Hex表示)</em>, 即在字节数组之前填一个1字节的表示数据长度. <em>例如:
     * "112233" 变为 "03112233"</em>.
     *
     * @param array 字节数组数据
     * @return 新的byte[]数据
     * @throws IllegalArgumentException 输入的字节数组长度超过 99 时, 抛出此异常;
     */
    public static byte[] toLLVAR(final byte[] array) {
        // Same order as toLLLVAR: null passes as length 0 before the empty test below.
        if (ArrayUtil.length(array) > 99) {
            throw new IllegalArgumentException("len=" + array.length + ">99");
        }

        if (array == null || array.length == 0) {
            // Null or empty input yields only the one-byte header, set to zero.
            return new byte[1];
        } else {
            String len = "" + array.length;
            // Two decimal digits, e.g. 3 becomes "03", which gives the one-byte header of the
            // example above.
            len = StringUtil.addLeftZero(len, 2);
            final byte[] lengthData = HexDump.toByteArray(len);
            final byte[] bytes = new byte[lengthData.length + array.length];
            System.arraycopy(lengthData, 0, bytes, 0, lengthData.length);
            System.arraycopy(array, 0, bytes, lengthData.length, array.length);
            return bytes;
        }

    }

    /**
     * 将字节数组数据填充为XXXVAR格式<em>(XXX部分固定3字节, ASCII表示)</em>, 即在字节数组之前填一个3字节的表示数据长度. <em>例如:
     * 5字节数据之前填ASCII的"005"</em>.
     *
     * @param array 字节数组数据
     * @return 新的byte[]数据
     * @throws IllegalArgumentException 输入的字节数组长度超过 999 时, 抛出此异常;
     */
    public static byte[] toXXXVAR(final byte[] array) {
        if (ArrayUtil.length(array) > 999) {
            throw new IllegalArgumentException("len=" + array.length + ">999");
        }

        if (array == null || array.length == 0) {
            // The length is written as digit characters here, e.g. 5 bytes gives "005"; null or
            // empty input gives just "000".
            return "000".getBytes();
        } else {
            String len = "" + array.length;
            len = StringUtil.addLeftZero(len, 3);
            // The header is the digit characters themselves, encoded with the platform default
            // charset.
            final byte[] lengthData = len.getBytes();
            final byte[] bytes = new byte[lengthData.length + array.length];
            System.arraycopy(lengthData, 0, bytes, 0, lengthData.length);
            System.arraycopy(array, 0, bytes, lengthData.length, array.length);
            return bytes;
        }

    }

    /**
     * 将字节数组数据填充为XXVAR格式<em>(XX部分固定2字节, ASCII表示)</em>, 即在字节数组之前填一个2字节的表示数据长度. <em>例如:
     * 2字节数据之前填ASCII的"02"</em>.
     *
     * @param array 字节数组数据
     * @return 新的byte[]数据
     * @throws IllegalArgumentException 输入的字节数组长度超过 99 时, 抛出此异常;
     */
    public static byte[] toXXVAR(final byte[] array) {
        if (ArrayUtil.length(array) > 99) {
            throw new IllegalArgumentException("len=" + array.length + ">99");
        }

        if (array == null || array.length == 0) {
            // Null or empty input gives just the two digit characters "00".
            return "00".getBytes();
        } else {
            String len = "" + array.length;
            len = StringUtil.addLeftZero(len, 2);
            final byte[] lengthData = len.getBytes();
            final byte[] bytes = new byte[lengthData.length + array.length];
            System.arraycopy(lengthData, 0, bytes, 0, lengthData.length);
            System.arraycopy(array, 0, bytes, lengthData.length, array.length);
            return bytes;
        }

    }

    /**
     * 判断字节数组是否为空.
     *
     * @param array 要判断的字节数组
     * @return boolean 如果该字节数组是null或长度为0, 返回true, 否则返回false;
     */
    public static boolean isEmpty(final byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 返回字节数组的长度.
     *
     * @param array 字节数组
     * @return 字节数组的长度; 如果输入的字节数组为null, 返回0;
     */
    public static int length(final byte[] array) {
        if (array == null) {
            return 0;
        }
        return array.length;
    }

    /**
     * 字节数组右补长至长度为<code>len</code>, 对原结果<em>不做任何改变</em>; 使用<b>0</b>填充右侧; <br>
     * 如果原结果长度大于等于<code>len</code>, 则原样返回;
     *
     * @param array {@code byte[]} 原字节数组;
     * @param len {@code int} 补长后的长度<b>len</b>;
     * @return 返回字节右补长后的结果. 对原结果 <em>不做任何改变</em>; 使用<b>0</b>填充右侧;
     */
    public static byte[] rightPad(final byte[] array, final int len) {
        return ArrayUtil.rightPad(array, len, (byte) 0);
    }

    /**
     * 字节数组右补长至长度为<code>len</code>, 对原结果<em>不做任何改变</em>; 使用<b>b</b>填充右侧; <br>
     * 如果原结果长度大于等于<code>len</code>, 则原样返回;
     *
     * @param array {@code byte[]} 原字节数组;
     * @param len {@code int} 补长后的长度<b>len</b>;
     * @param b {@code byte} 填充字节内容<b>b</b>;
     * @return 返回字节右补长后的结果. 对原结果 <em>不做任何改变</em>; 使用<b>b</b>填充右侧;
     */
    public static byte[] rightPad(final byte[] array, final int len, final byte b) {
        final int currLen = ArrayUtil.length(array);
        // A new array is built only when len > currLen; otherwise the input instance itself is
        // returned, so writes to the result reach the caller's array.
        if (currLen < len) {
            final byte[] buf = new byte[len];
            Arrays.fill(buf, b);
            System.arraycopy(array, 0, buf, 0, currLen);
            return buf;
        } else {
            return array;
        }
    }

    /**
     * 字节数组左补长至长度为<code>len</code>, 对原结果<em>不做任何改变</em>; 使用<b>0</b>填充左侧; <br>
     * 如果原结果长度大于等于<code>len</code>, 则原样返回;
     *
     * @param array {@code byte[]} 原字节数组;
     * @param len {@code int} 补长后的长度<b>len</b>;
     * @return 返回字节左补长后的结果. 对原结果 <em>不做任何改变</em>; 使用<b>0</b>填充左侧;
     */
    public static byte[] leftPad(final byte[] array, final int len) {
        return ArrayUtil.leftPad(array, len, (byte) 0);
    }

    /**
     * 字节数组左补长至长度为<code>len</code>, 对原结果<em>不做任何改变</em>; 使用<b>b</b>填充左侧; <br>
     * 如果原结果长度大于等于<code>len</code>, 则原样返回;
     *
     * @param array {@code byte[]} 原字节数组;
     * @param len {@code int} 补长后的长度<b>len</b>;
     * @param b {@code byte} 填充字节内容<b>b</b>;
     * @return 返回字节左补长后的结果. 对原结果 <em>不做任何改变</em>; 使用<b>b</b>填充左侧;
     */
    public static byte[] leftPad(final byte[] array, final int len, final byte b) {
        final int currLen = ArrayUtil.length(array);
        if (currLen < len) {
            final byte[] buf = new byte[len];
            Arrays.fill(buf, b);
            // Data is right-aligned, e.g. 3 bytes padded to 5 leaves 2 fill bytes in front.
            System.arraycopy(array, 0, buf, len - currLen, currLen);
            return buf;
        } else {
            return array;
        }
    }

    /**
     * Pads with zero bytes up to the next multiple of 8.
     */
    public static byte[] rightPadToMultiOf8Bytes(final byte[] array) {
        return rightPadToMultiOf8Bytes(array, (byte) 0);
    }

    public static byte[] rightPadToMultiOf8Bytes(final byte[] array, final byte b) {
        final int currLen = ArrayUtil.length(array);

        // 已经为8的倍数
        if (currLen % 8 == 0) {
            // Length 0 counts as a multiple, so empty input comes back unchanged; the same
            // instance is returned, not a copy.
            return array;
        } else {
            // Next multiple of 8, e.g. 13 bytes gives (13 / 8 + 1) * 8 = 16.
            final int newsize = (currLen / 8 + 1) * 8;
            final byte[] buf = new byte[newsize];
            Arrays.fill(buf, b);
            System.arraycopy(array, 0, buf, 0, currLen);
            return buf;
        }
    }

    /**
     * 对字节数组按每8字节进行分组, 然后进行异或操作, 返回8字节的异或结果.
     *
     * @param buffer 要异或的字节数组
     * @param offset 起始偏移, 小于0时按0处理
     * @param len 参与异或的长度
     * @return 8字节的异或结果
     */
    public static byte[] xorPer8Bytes(final byte[] buffer, int offset, int len) {
        // 修正偏移参数
        if (offset < 0) {
            offset = 0;
        }
        // Nothing to XOR: a null buffer, an offset past the end, or a non-positive len gives eight
        // zero bytes.
        if (buffer == null || buffer.length <= offset || len <= 0) {
            return new byte[8];
        }
        // A len reaching past the end is cut to the bytes available, e.g. length 20, offset 5, len
        // 100 gives 15.
        if (buffer.length < offset + len) {
            len = buffer.length - offset;
        }

        // 最终切片长度, 最后一片不足8倍数向上提到8倍数, 以0填充
        final int groupNum = (len - 1) / 8 + 1;
        // Group count rounded up; len is at least 1 here. For len 15 that is 2 groups in a 16-byte
        // buffer, and the trailing zero bytes leave the XOR unchanged.
        final byte[] buffer2 = new byte[groupNum * 8];
        System.arraycopy(buffer, offset, buffer2, 0, len);

        final byte[] result = new byte[8];
        for (int i = 0; i < buffer2.length / 8; i++) {
            for (int j = 0; j < 8; j++) {
                // Byte j of the result is the XOR of byte j of every group.
                result[j] ^= buffer2[i * 8 + j];
            }
        }
        return result;
    }

    /**
     * 对字节数组按每8字节进行分组, 然后进行异或操作, 返回8字节的异或结果.
     *
     * @param buffer 要异或的字节数组
     * @return 8字节的异或结果; buffer为null时返回null
     */
    public static byte[] xorPer8Bytes(final byte[] buffer) {
        if (buffer == null) {
            // Unlike the three-argument form, null gives null here rather than eight zero bytes.
            return null;
        }
        return ArrayUtil.xorPer8Bytes(buffer, 0, buffer.length);
    }

    /**
     * 对字节数组按每16字节进行分组, 然后进行异或操作, 返回16字节的异或结果.
     *
     * @param buffer 要异或的字节数组
     * @param offset 起始偏移, 小于0时按0处理
     * @param len 参与异或的长度
     * @return 16字节的异或结果
     */
    public static byte[] xorPer16Bytes(final byte[] buffer, int offset, int len) {
        // 修正偏移参数
        if (offset < 0) {
            offset = 0;
        }
        // Same rules as xorPer8Bytes with 16-byte groups, e.g. len 20 gives 2 groups in a 32-byte
        // buffer.
        if (buffer == null || buffer.length <= offset || len <= 0) {
            return new byte[16];
        }
        if (buffer.length < offset + len) {
            len = buffer.length - offset;
        }

        // 最终切片长度, 最后一片不足16的倍数向上提到16的倍数, 以0填充
        final int groupNum = (len - 1) / 16 + 1;
        final byte[] buffer2 = new byte[groupNum * 16];
        System.arraycopy(buffer, offset, buffer2, 0, len);

        final byte[] result = new byte[16];
        for (int i = 0; i < buffer2.length / 16; i++) {
            for (int j = 0; j < 16; j++) {
                result[j] ^= buffer2[i * 16 + j];
            }
        }
        return result;
    }

    /**
     * 对字节数组按每16字节进行分组, 然后进行异或操作, 返回16字节的异或结果.
     *
     * @param buffer 要异或的字节数组
     * @return 16字节的异或结果; buffer为null时返回null
     */
    public static byte[] xorPer16Bytes(final byte[] buffer) {
        if (buffer == null) {
            // Null gives null, not sixteen zero bytes.
            return null;
        }
        return xorPer16Bytes(buffer, 0, buffer.length);
    }

    /**
     * 将byte数组按尺寸分割成数个byte数组.<br>
     * 注意: data.length <= size或data.length % size==0时, 不产生尺寸不同的byte分片(最后一个分片尺寸不足size的情形);
     *
     * @param data 原byte数组
     * @param size 每片的尺寸
     * @return List<byte[]> 从左到右依次分片, 只有最后一片可能短于size;
     */
    public static List splitByLength(final byte[] data, final int size) {

        List list;
        // data为null或size<0时返回空列表; size==0或data.length<=size时不作切割, 返回只含原数组的列表
        if (data == null || size < 0) {
            // Null data or a negative size gives an empty list.
            list = new ArrayList(0);
            return list;
        } else if (size == 0 || data.length <= size) {
            // With size 0, or data that fits in one piece, the list holds the input array itself,
            // not a copy.
            list = new ArrayList(1);
            list.add(data);
            return list;
        }

        if (data.length % size == 0) {
            final int n = data.length / size;
            list = new ArrayList(n);
            for (int i = 0; i < n; i++) {
                final byte[] item = new byte[size];
                System.arraycopy(data, i * size, item, 0, item.length);
                list.add(item);
            }
        } else {
            // Example: 10 bytes with size 4 gives 3 pieces of 4, 4 and 10 % 4 = 2 bytes.
            final int n = data.length / size + 1;
            list = new ArrayList(n);
            for (int i = 0; i < n; i++) {
                final byte[] item;
                if (i < n - 1) {
                    item = new byte[size];
                } else {
                    item = new byte[data.length % size];
                }
                System.arraycopy(data, i * size, item, 0, item.length);
                list.add(item);
            }
        }
        return list;
    }

}
