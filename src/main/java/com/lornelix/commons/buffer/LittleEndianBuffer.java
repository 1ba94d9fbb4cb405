/*
 * Reads and writes 16-, 32- and 64-bit integers least significant byte first, on top of
 * HeapBuffer's array and indices. Reads fetch the whole field through readBytes, which advances
 * the reader index, and shift each byte into place. Writes fill a temporary array low byte first
 * and pass it to writeBytes, which does the capacity check and the writer-index advance.
 */
package com.lornelix.commons.buffer;

/**
 * 小端序Buffer
 *
 * @see BigEndianBuffer
 */
public class LittleEndianBuffer extends HeapBuffer {

    @SuppressWarnings("unused")
    public LittleEndianBuffer() {
    }

    @SuppressWarnings("unused")
    public LittleEndianBuffer(byte[] array, int readerIndex, int writerIndex) {
        super(array, readerIndex, writerIndex);
    }

    @SuppressWarnings("unused")
    public LittleEndianBuffer(byte[] array) {
        super(array);
    }

    @SuppressWarnings("unused")
    public LittleEndianBuffer(int size) {
        super(size);
    }

    @Override
    public int readInt() {
        final byte[] b = readBytes(4);
        int index = 0;
        // Byte 0 lands in bits 0-7 and byte 3 in bits 24-31; e.g. 0x78 0x56 0x34 0x12 gives
        // 0x12345678. Masking with 0xFF stops a negative byte from sign-extending over the other
        // bytes.
        return (b[index++] & 0xFF) << 0
                | (b[index++] & 0xFF) << 8
                | (b[index++] & 0xFF) << 16
                | (b[index] & 0xFF) << 24;
    }

    @Override
    public long readLong() {
        final byte[] b = readBytes(8);
        int index = 0;
        return ((long) b[index++] & 0xFF) << 0
                | ((long) b[index++] & 0xFF) << 8
                | ((long) b[index++] & 0xFF) << 16
                | ((long) b[index++] & 0xFF) << 24
                | ((long) b[index++] & 0xFF) << 32
                | ((long) b[index++] & 0xFF) << 40
                | ((long) b[index++] & 0xFF) << 48
                | ((long) b[index] & 0xFF) << 56;
    }

    @Override
    public short readShort() {
        final byte[] b = readBytes(2);
        int index = 0;
        // The last byte is left unmasked because its sign extension beyond bit 15 is dropped by
        // the short cast; e.g. 0x80 0xFF yields -128.
        return (short) (b[index++] & 0xFF | b[index] << 8);
    }

    @Override
    public void writeInt(int value) {
        final byte[] bytes = new byte[4];
        int index = 0;
        bytes[index++] = (byte) (value >>> 0);
        bytes[index++] = (byte) (value >>> 8);
        bytes[index++] = (byte) (value >>> 16);
        bytes[index] = (byte) (value >>> 24);
        writeBytes(bytes);
    }

    @Override
    public void writeLong(long value) {
        final byte[] bytes = new byte[8];
        int index = 0;
        bytes[index++] = (byte) (value >>> 0);
        bytes[index++] = (byte) (value >>> 8);
        bytes[index++] = (byte) (value >>> 16);
        bytes[index++] = (byte) (value >>> 24);
        bytes[index++] = (byte) (value >>> 32);
        bytes[index++] = (byte) (value >>> 40);
        bytes[index++] = (byte) (value >>> 48);
        bytes[index] = (byte) (value >>> 56);
        writeBytes(bytes);
    }

    @Override
    public void writeShort(int value) {
        final byte[] bytes = new byte[2];
        int index = 0;
        // Only the low 16 bits of value are stored, low byte first; e.g. 0x12345 is written as
        // 0x45 0x23.
        bytes[index++] = (byte) (value >>> 0);
        bytes[index] = (byte) (value >>> 8);
        writeBytes(bytes);
    }

}
