/*
 * Converts longs to and from 8-byte arrays in a chosen byte order, and reads and writes them on
 * streams. It also formats longs as zero-padded strings in any radix or as 16-digit hex, and
 * parses hex back. The stream methods reuse the array converters, so a value written and then read
 * with the same ByteOrder round-trips.
 */
package com.lornelix.commons.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;

/**
 * 长整数工具库
 * 
 */
public class LongUtil {

  /**
   * 长整数转换为字节数组
   * 
   * @param l
   * @param byteOrder
   * @return
   */
  public static byte[] longToBytes(long l, ByteOrder byteOrder) {
    // The array is exactly Long.SIZE / 8 = 8 bytes and freshly wrapped as writable, so putLong
    // always fits and neither caught exception arises.
    byte[] buf = new byte[Long.SIZE / 8];
    try {
      ByteBuffer bb = ByteBuffer.wrap(buf);
      bb.order(byteOrder);
      bb.putLong(l);
    } catch (BufferOverflowException e) {
    } catch (ReadOnlyBufferException e) {
    }
    return buf;
  }

  /**
   * Little Endian长整数转换为字节数组
   * 
   * @param l
   * @return
   */
  public static byte[] longToLittleEndian(long l) {
    return longToBytes(l, ByteOrder.LITTLE_ENDIAN);
  }

  /**
   * Big Endian长整数转换为字节数组
   * 
   * @param l
   * @return
   */
  public static byte[] longToBigEndian(long l) {
    return longToBytes(l, ByteOrder.BIG_ENDIAN);
  }

  /**
   * 字节数组转换为长整数
   * 
   * @param buf
   * @param byteOrder
   * @return
   * @throws IndexOutOfBoundsException
   */
  public static long bytesToLong(byte[] buf, ByteOrder byteOrder) throws IndexOutOfBoundsException {
    ByteBuffer bb = ByteBuffer.wrap(buf);
    bb.order(byteOrder);
    // Reads only the first 8 bytes and ignores any extra ones. A shorter array makes ByteBuffer
    // throw. In big-endian order, {0,0,0,0,0,0,1,0} gives 256.
    return bb.getLong();
  }

  /**
   * Little Endian字节数组转换为长整数
   * 
   * @param buf
   * @return
   * @throws IndexOutOfBoundsException
   */
  public static long littleEndianToLong(byte[] buf) throws IndexOutOfBoundsException {
    return bytesToLong(buf, ByteOrder.LITTLE_ENDIAN);
  }

  /**
   * Big Endian字节数组转换为长整数
   * 
   * @param buf
   * @return
   * @throws IndexOutOfBoundsException
   */
  public static long bigEndianToLong(byte[] buf) throws IndexOutOfBoundsException {
    return bytesToLong(buf, ByteOrder.BIG_ENDIAN);
  }

  /**
   * 从输入流中读入一个长整数
   * 
   * @param in
   * @param byteOrder
   * @return
   * @throws IOException
   */
  public static long readLong(InputStream in, ByteOrder byteOrder) throws IOException {
    long ret = 0l;
    try {
      byte[] buf = new byte[Long.SIZE / 8];
      // readFully blocks until all 8 bytes arrive and throws EOFException if the stream ends
      // first, so a partial read never yields a value.
      new DataInputStream(in).readFully(buf);
      ret = bytesToLong(buf, byteOrder);
    } catch (IndexOutOfBoundsException ex) {
    }
    return ret;
  }

  public static long readLittleEndian(InputStream in) throws IOException {
    return readLong(in, ByteOrder.LITTLE_ENDIAN);
  }

  public static long readBigEndian(InputStream in) throws IOException {
    return readLong(in, ByteOrder.BIG_ENDIAN);
  }

  /**
   * 写入长整数数据
   * 
   * @param out
   * @param l
   * @param byteOrder
   * @throws IOException
   */
  public static void writeLong(OutputStream out, long l, ByteOrder byteOrder) throws IOException {
    byte[] buf = longToBytes(l, byteOrder);
    // Always writes exactly 8 bytes.
    out.write(buf, 0, Long.SIZE / 8);
  }

  public static void writeLittleEndian(OutputStream out, long l) throws IOException {
    writeLong(out, l, ByteOrder.LITTLE_ENDIAN);
  }

  public static void writeBigEndian(OutputStream out, long l) throws IOException {
    writeLong(out, l, ByteOrder.BIG_ENDIAN);
  }

  /**
   * 以不足指定长度时加零的方式转换成指定进制的字符串(长度超过不会被截断)。
   * 
   * @param l
   * @param radix
   * @param len
   * @return
   */
  public static String toFixedLengthString(long l, int radix, int len) {
    // Pads with leading zeros up to len and never truncates. For example, (255, 16, 4) gives
    // "00ff", while (255, 16, 1) gives "ff".
    StringBuffer tmp = new StringBuffer(Long.toString(l, radix));
    int l2 = tmp.length();
    if (l2 < len) {
      for (int i = 0; i < len - l2; i++) {
        tmp.insert(0, '0');
      }
    }

    return tmp.toString();
  }

  /**
   * 十六进制字符串转换成长整数
   * 
   * @param s
   * @return
   * @throws NumberFormatException
   */
  public static long fromHexString(String s) throws NumberFormatException {
    if (!StringUtil.isHexString(s)) {
      throw new IllegalArgumentException("Illegal s: " + s);
    }
    // More than 16 digits are rejected before parsing. Up to 16 digits are read as an unsigned
    // magnitude, and longValue keeps the low 64 bits, so "FFFFFFFFFFFFFFFF" gives -1.
    if (s.length() > 16) {
      throw new IllegalArgumentException("Illegal s: " + s);
    }
    BigInteger bigInteger = new BigInteger(s, 16);
    return bigInteger.longValue();
  }

  /**
   * 长整数转换成16位十六进制串
   * 
   * @param i
   * @return
   */
  public static String toHexString(long i) {
    // Long.toHexString treats the value as unsigned, so a negative input already has 16 digits and
    // is returned as is. 255 is padded to "00000000000000FF".
    String s = Long.toHexString(i).toUpperCase();
    if (s.length() >= 16) {
      return s;
    }
    int padLength = 16 - s.length();
    char[] chs = new char[padLength];
    for (int j = 0; j < chs.length; j++) {
      chs[j] = '0';
    }
    return String.valueOf(chs) + s;
  }
}
