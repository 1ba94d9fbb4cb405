package com.lornelix.commons.buffer;

import java.io.UnsupportedEncodingException;

/**
 * Buffer for working on byte-array
 * <br/>1.封装了Buffer使用过程中需要使用的常用方法<br/>2.Endianness如数字类型的编码端序（大端序或小端序）由Buffer内部控制；<br/>3.其余部分由Buffer对外提供API：readBytes(int len)、data()等<br/>
 *
 * @see AbstractBuffer
 */
@SuppressWarnings("unused")
public interface Buffer {

    /**
     * 数据源数组。一般用于存储byte数组，实现类可通过{@link #data()}返回当前写索引位置的数据
     *
     * @return byte[]
     * @see #data()
     */
    byte[] array();

    /**
     * 缓冲区当前容量
     *
     * @return int
     */
    int capacity();

    /**
     * 将有效且存在值的数据复制到新的数组返回<br/>
     * {@link #array()}中存在写索引、读索引两个位置用于控制，而{@link #data()}不存在读索引位置控制，{@link #data()}返回的数组时间复杂度为O(n)、而{@link #array()}的时间复杂度为O(1)
     *
     * @return byte[]
     */
    byte[] data();

    /**
     * 标记读索引
     *
     * @return int
     */
    int markReaderIndex();

    /**
     * 标记写索引
     *
     * @return int
     */
    int markWriterIndex();

    /**
     * 读取一位字节
     *
     * @return byte
     */
    byte readByte();

    /**
     * 从当前读索引位置开始读取指定长度的字节
     *
     * @param bytes readableBytes >= bytes
     * @return byte[]
     */
    byte[] readBytes(int bytes);

    /**
     * 从当前读索引位置开始读取指定长度的字节，返回时转成十六进制16进制字符串格式
     *
     * @param bytes 获取字节数。并不是Hex数量，但返回时是HEX字符串，因此转成字符串（2*bytes）
     * @return Hex String
     */
    String readHexDump(int bytes);

    /**
     * 读取一个int类型的数值
     *
     * @return int
     */
    int readInt();

    /**
     * 读取一个long类型的数值
     *
     * @return long
     */
    long readLong();

    /**
     * 读取一个short类型的数值
     *
     * @return short
     */
    short readShort();

    /**
     * 读取length个字节
     *
     * @param length 读取字节数。readableBytes >= length
     * @return String
     */
    String readString(int length);

    /**
     * 读取length个字节
     *
     * @param length readableBytes >= length
     * @param charset 指定编码。如Charset.defaultCharset()
     * @return String
     * @throws UnsupportedEncodingException 不支持字符集
     * @see #readString(int)
     */
    String readString(int length, String charset) throws UnsupportedEncodingException;

    /**
     * 无符号1字节数值
     *
     * @return int
     */
    int readUnsignedByte();

    /**
     * 无符号4字节数值
     *
     * @return long
     */
    long readUnsignedInt();

    /**
     * 无符号2字节数值（相当于无符号Short）
     *
     * @return int
     */
    int readUnsignedShort();

    /**
     * 是否可读：是否存在可读字节数（读索引和写索引是否存在差集）
     *
     * @return readableBytes > 0
     * @see #readableBytes()
     */
    boolean readable();

    /**
     * 存在可读字节数
     *
     * @return 写索引 - 读索引
     */
    int readableBytes();

    /**
     * 当前读索引位置
     *
     * @return int
     */
    int readerIndex();

    /**
     * 设置读索引
     *
     * @param readerIndex readerIndex < writerIndex
     */
    void readerIndex(int readerIndex);

    /**
     * 重置读索引
     *
     * @return int
     */
    int resetReaderIndex();

    /**
     * 重置写索引
     *
     * @return int
     */
    int resetWriterIndex();

    /**
     * 是否可继续写入：是否存在可写字节数
     *
     * @return boolean 是否可写
     * @see #writableBytes()
     */
    boolean writable();

    /**
     * 可继续写入字节数
     *
     * @return (数组长度 - 写索引)
     */
    int writableBytes();

    /**
     * 写入1个字节
     *
     * @param value byte
     */
    void writeByte(int value);

    /**
     * 写入字节数组
     *
     * @param bytes byte[]
     */
    void writeBytes(byte[] bytes);

    /**
     * 写入字节数组
     *
     * @param bytes  源字节数组
     * @param offset 源数组偏移值（开始写入的位置，如为0则从头开始取，如为1则从第二个字节开始取）
     * @param length 写入字节数
     */
    void writeBytes(byte[] bytes, int offset, int length);

    /**
     * 写入十六进制字符串格式的值
     *
     * @param dataHex 16进制格式字符串（byte类型）
     */
    void writeHexDump(String dataHex);

    /**
     * 写入十六进制字符串格式的值
     *
     * @param dataHex 16进制格式字符串（byte类型）
     * @param len     写入字节长度，如len<dataHex.length则将length个字节写入数组
     */
    void writeHexDump(String dataHex, int len);

    /**
     * 写入整型数值
     *
     * @param value int
     */
    void writeInt(int value);

    /**
     * 写入长整型数值
     *
     * @param value long
     */
    void writeLong(long value);

    /**
     * 写入短整型
     *
     * @param value int
     */
    void writeShort(int value);

    /**
     * 编码写入字符串（缓冲区编码）
     *
     * @param str String
     */
    void writeString(String str);

    /**
     * 当前写索引位置
     *
     * @return int
     */
    int writerIndex();

    /**
     * 设置写索引
     *
     * @param writerIndex writerIndex > readerIndex
     */
    void writerIndex(int writerIndex);

    /**
     * 转换成16进制格式字符串输出
     *
     * @return String
     */
    String toHexString();

    /**
     * 转换成16进制偏移量格式字符串输出
     *
     * @return String
     */
    String dumpHexString();
}
