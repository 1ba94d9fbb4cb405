package com.lornelix.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;

/**
 * <p>
 * 类 <code>IntegerUtil</code> 是整数帮助类。
 * </p>
 * 
 */
public class IntegerUtil {

  // Public static methods //--------------------------------------------------

  /**
   * 整数转换为字节数组
   * 
   * @param i
   * @param byteOrder
   * @return
   */
  public static byte[] integerToBytes(int i, ByteOrder byteOrder) {
    byte[] buf = new byte[Integer.SIZE / 8];
    try {
      ByteBuffer bb = ByteBuffer.wrap(buf);
      bb.order(byteOrder);
      bb.putInt(i);
    } catch (BufferOverflowException e) {
    } catch (ReadOnlyBufferException e) {
    }
    return buf;
  }

  /**
   * Little Endian整数转换为字节数组
   * 
   * @param i
   * @return
   */
  public static byte[] integerToLittleEndian(int i) {
    return integerToBytes(i, ByteOrder.LITTLE_ENDIAN);
  }

  /**
   * Big Endian整数转换为字节数组
   * 
   * @param i
   * @return
   */
  public static byte[] integerToBigEndian(int i) {
    return integerToBytes(i, ByteOrder.BIG_ENDIAN);
  }

  /**
   * 字节数组转换为整数
   * 
   * @param buf
   * @param byteOrder
   * @return
   * @throws IndexOutOfBoundsException
   */
  public static int bytesToInteger(byte[] buf, ByteOrder byteOrder)
      throws IndexOutOfBoundsException {
    // Reads the first four bytes from index 0 and ignores any extra ones. Fewer than four make
    // getInt throw BufferUnderflowException.
    ByteBuffer bb = ByteBuffer.wrap(buf);
    bb.order(byteOrder);
    return bb.getInt();
  }

  /**
   * Little Endian字节数组转换为整数
   * 
   * @param buf
   * @return
   * @throws IndexOutOfBoundsException
   */
  public static int littleEndianToInteger(byte[] buf) throws IndexOutOfBoundsException {
    return bytesToInteger(buf, ByteOrder.LITTLE_ENDIAN);
  }

  /**
   * Big Endian字节数组转换为整数
   * 
   * @param buf
   * @return
   * @throws IndexOutOfBoundsException
   */
  public static int bigEndianToInteger(byte[] buf) throws IndexOutOfBoundsException {
    return bytesToInteger(buf, ByteOrder.BIG_ENDIAN);
  }

  /**
   * 从输入输出流中读入Big-endian的无符号整数。
   * 
   * @param in
   *          输入流
   * @return 返回读入的int
   * @exception IOException
   *              在读数据时出现IO错误时抛出
   */
  public static int readShortBigEndian(InputStream in) throws IOException {
    // The two bytes land in the low half of a zeroed 4-byte buffer, so the result is unsigned,
    // 0..65535. Bytes FF FE give 65534.
    byte[] buf = new byte[4];
    // One read call may return fewer than two bytes even when more follow. That, or end of stream
    // (-1), raises IOException.
    int count = in.read(buf, 2, 2);
    if (count < 2) {
      throw new IOException("failed to read 2 bytes length");
    }
    return bigEndianToInteger(buf);
  }

  /**
   * 写入BigEndian的无符号整数数据
   * 
   * @param out
   * @param length
   * @throws IOException
   */
  public static void writeShortBigEndian(OutputStream out, int length) throws IOException {
    // Only the low two bytes are written, so values above 65535 lose their upper bits. 70000
    // (0x11170) goes out as 11 70 and reads back as 4464.
    byte[] buffer = integerToBigEndian(length);
    out.write(buffer, 2, 2);
  }

  /**
   * 从输入输出流中读入一个整数。
   * 
   * @param in
   *          输入流
   * @param byteOrder
   *          读入时的字节序
   * @return 返回读入的int
   * @exception IOException
   *              在读数据时出现IO错误时抛出
   */
  public static int readInteger(InputStream in, ByteOrder byteOrder) throws IOException {
    int ret = 0;
    try {
      byte[] buf = new byte[Integer.SIZE / 8];
      // A single read call is made; a short read throws instead of retrying.
      int count = in.read(buf);
      if (count < buf.length) {
        throw new IOException("failed to read a integer from inputstream");
      }
      ret = bytesToInteger(buf, byteOrder);
    } catch (IndexOutOfBoundsException ex) {
    }
    return ret;
  }

  public static int readLittleEndian(InputStream in) throws IOException {
    return readInteger(in, ByteOrder.LITTLE_ENDIAN);
  }

  public static int readBigEndian(InputStream in) throws IOException {
    return readInteger(in, ByteOrder.BIG_ENDIAN);
  }

  /**
   * 写入整数数据
   * 
   * @param out
   * @param i
   * @param byteOrder
   * @throws IOException
   */
  public static void writeInteger(OutputStream out, int i, ByteOrder byteOrder)
      throws IOException {
    byte[] buf = integerToBytes(i, byteOrder);
    out.write(buf, 0, Integer.SIZE / 8);
  }

  public static void writeLittleEndian(OutputStream out, int i) throws IOException {
    writeInteger(out, i, ByteOrder.LITTLE_ENDIAN);
  }

  public static void writeBigEndian(OutputStream out, int i) throws IOException {
    writeInteger(out, i, ByteOrder.BIG_ENDIAN);
  }

  /**
   * 以不足指定长度时加零的方式转换成指定进制的字符串(长度超过不会被截断)。
   * 
   * @param i
   *          整数
   * @param radix
   *          转化时的进制
   * @param len
   *          转换后的字符串长度
   * @return 转换后的字符串
   */
  public static String toFixedLengthString(int i, int radix, int len) {
    // Example: (255, 16, 4) gives "00ff". Letters stay lower case, and a longer result is returned
    // whole.
    StringBuffer sb = new StringBuffer(Integer.toString(i, radix));
    int l = sb.length();
    if (l < len) {
      for (int j = 0; j < len - l; j++) {
        sb.insert(0, '0');
      }
    }

    return sb.toString();
  }

  /**
   * 将字符串转换成整数
   * 
   * @param s
   * @return
   * @throws NumberFormatException
   */
  public static int fromString(String s) throws NumberFormatException {
    return Integer.parseInt(s);
  }

  /**
   * 将十六进制字符串转换成整数
   * 
   * @param s
   * @return
   * @throws NumberFormatException
   */
  public static int fromHexString(String s) throws NumberFormatException {
    if (!StringUtil.isHexString(s)) {
      throw new IllegalArgumentException("Illegal s: " + s);
    }
    // Longer strings are rejected outright. Eight hex digits can exceed the int range and wrap in
    // intValue, so "FFFFFFFF" gives -1.
    if (s.length() > 8) {
      throw new IllegalArgumentException("Illegal s: " + s);
    }
    BigInteger bigInteger = new BigInteger(s, 16);
    return bigInteger.intValue();
  }

  /**
   * 整数转换成八位十六进制字符串
   * 
   * @param i
   * @return
   */
  public static String toHexString(int i) {
    // Integer.toHexString gives at most 8 digits and writes negatives in two's complement. So 255
    // gives "000000FF" and -1 gives "FFFFFFFF".
    String s = Integer.toHexString(i).toUpperCase();
    if (s.length() >= 8) {
      return s;
    }
    int padLength = 8 - s.length();
    char[] chs = new char[padLength];
    for (int j = 0; j < chs.length; j++) {
      chs[j] = '0';
    }
    return String.valueOf(chs) + s;
  }

}
