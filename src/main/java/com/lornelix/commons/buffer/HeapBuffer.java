/*
 * Stores bytes in a fixed-size array and implements the byte-level reads and writes shared by the
 * big- and little-endian subclasses, which only add multi-byte integer encoding. Reads check
 * availability through checkReadableBytes and advance readerIndex. Writes check space through
 * ensureWritableBytes and advance writerIndex; both indices come from AbstractBuffer. The array
 * field is final, so capacity is always its length.
 */
package com.lornelix.commons.buffer;

import com.lornelix.commons.util.HexDump;

import java.io.UnsupportedEncodingException;

/**
 * 堆缓冲区<br />内存
 * @see AbstractBuffer
 */
public abstract class HeapBuffer extends AbstractBuffer {

    /**
     * 数据存储数组
     */
    protected final byte[] array;

    public HeapBuffer() {
        this(512);
    }

    public HeapBuffer(int size) {
        array = new byte[size];
    }

    public HeapBuffer(byte[] array) {
        this(array, 0, array.length);
    }

    public HeapBuffer(byte[] array, int readerIndex, int writerIndex) {
        if (array == null) {
            throw new NullPointerException("array");
        }
        // The given array is stored as is, so later changes made through either reference are
        // visible through the other.
        this.array = array;
        setIndex(readerIndex, writerIndex);
    }

    @Override
    public int capacity() {
        return array.length;
    }

    @Override
    public byte readByte() {
        checkReadableBytes(1);
        return array[readerIndex++];
    }

    @Override
    public byte[] readBytes(int bytes) {
        checkReadableBytes(bytes);
        byte[] buf = new byte[bytes];
        System.arraycopy(array, readerIndex, buf, 0, buf.length);
        // 推进读索引
        readerIndex += buf.length;
        return buf;
    }

    @Override
    public String readHexDump(int bytes) {
        return HexDump.toHexString(readBytes(bytes));
    }

    @Override
    public String readString(int length) {
        // Decodes with the platform default charset.
        return new String(readBytes(length));
    }

    @Override
    public String readString(int length, String charset) throws UnsupportedEncodingException {
        return new String(readBytes(length), charset);
    }

    @Override
    public int readUnsignedByte() {
        return readByte() & 0xFF;
    }

    @Override
    public long readUnsignedInt() {
        // The long mask keeps all 32 bits as an unsigned value; e.g. bytes read as -1 give
        // 4294967295.
        return readInt() & 0xFFFFFFFFL;
    }


    @Override
    public int readUnsignedShort() {
        return readShort() & 0xFFFF;
    }

    @Override
    public byte[] array() {
        return array;
    }


    @Override
    public byte[] data() {
        // Copies bytes 0 to writerIndex, including bytes already read, so readerIndex has no
        // effect on the result.
        byte[] data = new byte[writerIndex];
        if (writerIndex > 0) {
            System.arraycopy(array, 0, data, 0, data.length);
        }
        return data;
    }

    @Override
    public void writeByte(int value) {
        ensureWritableBytes(1);
        array[writerIndex] = ((byte) value);
        writerIndex++;
    }

    @Override
    public void writeBytes(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            writeBytes(bytes, 0, bytes.length);
        }
    }

    @Override
    public void writeBytes(byte[] bytes, int offset, int length) {
        // Null or empty input, a negative offset or a non-positive length writes nothing and
        // leaves writerIndex unchanged.
        if (bytes != null && bytes.length > 0
                && offset >= 0 && length > 0) {
            ensureWritableBytes(length);
            System.arraycopy(bytes, offset, array, writerIndex, length);
            writerIndex += length;
        }
    }

    @Override
    public void writeHexDump(String dataHex) {
        writeBytes(HexDump.toByteArray(dataHex));
    }

    @Override
    public void writeHexDump(String dataHex, int length) {
        // Only the first length decoded bytes are written, starting from decoded offset 0.
        writeBytes(HexDump.toByteArray(dataHex), 0, length);
    }

    @Override
    public void writeString(String str) {
        if (str != null) {
            writeBytes(str.getBytes());
        }
    }

    @Override
    public String toHexString() {
        // Covers positions 0 to writerIndex, including bytes already read.
        return HexDump.toHexString(array, 0, writerIndex);
    }

    @Override
    public String dumpHexString() {
        return HexDump.dumpHexString(array, 0, writerIndex);
    }

}
