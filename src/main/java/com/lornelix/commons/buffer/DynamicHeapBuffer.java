/*
 * Wraps a fixed-capacity Buffer of the chosen byte order and swaps it for a larger one whenever a
 * write would not fit, so callers see one buffer that grows. Each write method first calls
 * ensureWritableBytes with the number of bytes it will add and then delegates. Reads, index
 * setters and the dump methods delegate unchanged. Growth replaces the wrapped instance, so an
 * array obtained from array() before a write may no longer be the backing array after it.
 */
package com.lornelix.commons.buffer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

/**
 * 基于堆内存的缓冲区<br>
 * 超出范围会自动扩容
 *
 * @see AbstractBuffer
 */
public class DynamicHeapBuffer implements Buffer {

    /**
     * Current backing buffer; ensureWritableBytes replaces it rather than resizing it.
     */
    private Buffer buffer;

    /**
     * Kept so that each replacement buffer uses the same byte order as the first.
     */
    private final ByteOrder endianness;

    /**
     * 默认初始化容量2048、大端序
     *
     * @see #DynamicHeapBuffer(ByteOrder, int)
     */
    public DynamicHeapBuffer() {
        this(ByteOrder.BIG_ENDIAN);
    }

    public DynamicHeapBuffer(int initCapacity) {
        this(ByteOrder.BIG_ENDIAN, initCapacity);
    }

    public DynamicHeapBuffer(ByteOrder byteOrder) {
        // The default capacity, used when only the byte order is given, is 2048 bytes.
        this(byteOrder, 2048);
    }

    /**
     * @param endianness    ByteOrder.BIG_ENDIAN or ByteOrder.LITTLE_ENDIAN
     * @param initCapacity  初始化容量
     */
    public DynamicHeapBuffer(ByteOrder endianness, int initCapacity) {
        this.endianness = endianness;
        buffer = BufferUtils.buffer(endianness, initCapacity);
    }

    /**
     * 确保可用写字节（当writableBytes无法满足指定length时自动扩容）<br>
     * 重新创建新的Buffer对象，将原数据复制到新创建的Buffer中
     *
     * @param minWritableBytes 最小可写字节数
     */
    public void ensureWritableBytes(int minWritableBytes) {
        // 原缓冲区可写字节数满足
        if (minWritableBytes < writableBytes()) {
            // Growth happens unless the request is strictly smaller than the remaining space; e.g.
            // with 4 bytes left, writeInt still grows the buffer.
            return;
        }
        // The new capacity is exactly what the pending write needs beyond the current data; e.g.
        // writerIndex 2046 and a 4-byte write give 2050.
        int newCapacity = minWritableBytes + writerIndex();

        Buffer newBuffer = BufferUtils.buffer(endianness, newCapacity);
        // Only bytes 0..writerIndex are copied through data(); the readerIndex and both marks are
        // carried over to the new buffer.
        newBuffer.writeBytes(buffer.data());
        int readerIndex = buffer.readerIndex();
        int writerIndex = buffer.writerIndex();
        // The reset calls move the old buffer's indices back to their marks so the mark positions
        // can be read. This disturbs the old buffer's state, but it is dropped once the swap is
        // done.
        buffer.resetReaderIndex();
        int readerMark = buffer.readerIndex();
        // Dropping the reader index to 0 first keeps the writer index at or above it while the
        // writer index moves back to its mark.
        buffer.readerIndex(0);
        buffer.resetWriterIndex();
        int writerMark = buffer.writerIndex();
        // Each mark is rebuilt on the new buffer by moving the index to the old mark and calling
        // mark, then the real indices are restored. writerIndex is set before readerIndex so the
        // reader index never ends up past the writer index.
        newBuffer.readerIndex(readerMark);
        newBuffer.markReaderIndex();
        newBuffer.readerIndex(0);
        newBuffer.writerIndex(writerMark);
        newBuffer.markWriterIndex();
        newBuffer.writerIndex(writerIndex);
        newBuffer.readerIndex(readerIndex);
        buffer = newBuffer;
    }

    @Override
    public byte[] array() {
        return buffer.array();
    }

    @Override
    public int capacity() {
        return buffer.capacity();
    }

    @Override
    public byte[] data() {
        return buffer.data();
    }

    @Override
    public int markReaderIndex() {
        return buffer.markReaderIndex();
    }

    @Override
    public int markWriterIndex() {
        return buffer.markWriterIndex();
    }

    @Override
    public byte readByte() {
        return buffer.readByte();
    }

    @Override
    public byte[] readBytes(int bytes) {
        return buffer.readBytes(bytes);
    }

    @Override
    public String readHexDump(int bytes) {
        return buffer.readHexDump(bytes);
    }

    @Override
    public int readInt() {
        return buffer.readInt();
    }

    @Override
    public long readLong() {
        return buffer.readLong();
    }

    @Override
    public short readShort() {
        return buffer.readShort();
    }

    @Override
    public String readString(int bytes) {
        return buffer.readString(bytes);
    }

    @Override
    public String readString(int length, String charsetName) throws UnsupportedEncodingException {
        return buffer.readString(length, charsetName);
    }

    @Override
    public int readUnsignedByte() {
        return buffer.readUnsignedByte();
    }

    @Override
    public long readUnsignedInt() {
        return buffer.readUnsignedInt();
    }

    @Override
    public int readUnsignedShort() {
        return buffer.readUnsignedShort();
    }

    @Override
    public boolean readable() {
        return buffer.readable();
    }

    @Override
    public int readableBytes() {
        return buffer.readableBytes();
    }

    @Override
    public int readerIndex() {
        return buffer.readerIndex();
    }

    @Override
    public void readerIndex(int readerIndex) {
        buffer.readerIndex(readerIndex);
    }

    @Override
    public int resetReaderIndex() {
        return buffer.resetReaderIndex();
    }

    @Override
    public int resetWriterIndex() {
        return buffer.resetWriterIndex();
    }

    @Override
    public boolean writable() {
        return buffer.writable();
    }

    @Override
    public int writableBytes() {
        return buffer.writableBytes();
    }

    @Override
    public void writeByte(int b) {
        ensureWritableBytes(1);
        buffer.writeByte(b);
    }

    @Override
    public void writeBytes(byte[] bytes) {
        // Null counts as zero bytes, so no growth is requested for it.
        int writeLength = (bytes == null) ? 0 : bytes.length;
        ensureWritableBytes(writeLength);
        buffer.writeBytes(bytes);
    }

    @Override
    public void writeBytes(byte[] bytes, int offset, int length) {
        ensureWritableBytes(length);
        buffer.writeBytes(bytes, offset, length);
    }

    @Override
    public void writeHexDump(String dataHex) {
        // Two hex characters make one byte, rounded up; e.g. "0A1B2" reserves 3 bytes.
        ensureWritableBytes((byteLength(dataHex) + 1) / 2);
        buffer.writeHexDump(dataHex);
    }

    @Override
    public void writeHexDump(String dataHex, int length) {
        int strLength = length(dataHex);
        // e.g. "0A1B" with length 3 has 4 < 6 characters, so length becomes 2.
        if (strLength < length * 2) {
            // 每字节对应2个Hex字符，字符串不足时按实际长度截取
            length = (strLength / 2);
        }
        ensureWritableBytes(length);
        buffer.writeHexDump(dataHex, length);
    }

    @Override
    public void writeInt(int value) {
        ensureWritableBytes(4);
        buffer.writeInt(value);
    }

    @Override
    public void writeLong(long value) {
        ensureWritableBytes(8);
        buffer.writeLong(value);
    }

    @Override
    public void writeShort(int value) {
        ensureWritableBytes(2);
        buffer.writeShort(value);
    }

    @Override
    public void writeString(String str) {
        // Reserves the string's byte length in the platform default charset, not its character
        // count.
        ensureWritableBytes(byteLength(str));
        buffer.writeString(str);
    }

    @Override
    public int writerIndex() {
        return buffer.writerIndex();
    }

    @Override
    public void writerIndex(int writerIndex) {
        // Setting the writer index does not grow the buffer.
        buffer.writerIndex(writerIndex);
    }

    @Override
    public String dumpHexString() {
        return buffer.dumpHexString();
    }

    @Override
    public String toHexString() {
        return buffer.toHexString();
    }


    private int length(String str) {
        return str == null ? 0 : str.length();
    }

    private int byteLength(String str) {
        return (str == null || str.length() == 0) ? 0 : str.getBytes().length;
    }
}
