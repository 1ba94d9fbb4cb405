/*
 * Keeps the reader and writer indices of a buffer, with a saved mark for each so it can be rolled
 * back; the storage and capacity() come from subclasses. Every index change goes through setIndex,
 * which holds 0 <= readerIndex <= writerIndex <= capacity(). Readable bytes are writerIndex -
 * readerIndex and writable bytes are capacity() - writerIndex. For example, capacity 16 with
 * reader 4 and writer 10 gives 6 readable and 6 writable.
 */
package com.lornelix.commons.buffer;

/**
 * 缓冲区基类: 读写索引与标记
 */
public abstract class AbstractBuffer implements Buffer {

    protected int readerIndex;

    protected int writerIndex;

    private int markedReaderIndex;

    private int markedWriterIndex;

    /**
     * Both indices are checked before either is assigned, so a rejected call leaves the old pair
     * unchanged; with capacity 8, (3, 9) throws and (5, 4) throws.
     */
    protected void setIndex(int readerIndex, int writerIndex) {
        if (readerIndex < 0 || readerIndex > writerIndex || writerIndex > capacity()) {
            throw new IndexOutOfBoundsException("readerIndex: " + readerIndex + ", writerIndex: "
                    + writerIndex + ", capacity: " + capacity());
        }
        this.readerIndex = readerIndex;
        this.writerIndex = writerIndex;
    }

    protected void checkReadableBytes(int n) {
        if (readableBytes() < n) {
            throw new IndexOutOfBoundsException("need " + n + " readable bytes, but only "
                    + readableBytes() + " left");
        }
    }

    /**
     * Here a shortfall only throws; nothing is grown.
     */
    public void ensureWritableBytes(int n) {
        if (writableBytes() < n) {
            throw new IndexOutOfBoundsException("need " + n + " writable bytes, but only "
                    + writableBytes() + " left");
        }
    }

    @Override
    public int markReaderIndex() {
        markedReaderIndex = readerIndex;
        return markedReaderIndex;
    }

    @Override
    public int markWriterIndex() {
        markedWriterIndex = writerIndex;
        return markedWriterIndex;
    }

    /**
     * Marks start at 0 until set. The reset goes through setIndex against the current writer, so
     * it throws if the writer has since moved below the marked reader position.
     */
    @Override
    public int resetReaderIndex() {
        readerIndex(markedReaderIndex);
        return readerIndex;
    }

    @Override
    public int resetWriterIndex() {
        writerIndex(markedWriterIndex);
        return writerIndex;
    }

    @Override
    public boolean readable() {
        return readableBytes() > 0;
    }

    @Override
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    @Override
    public int readerIndex() {
        return readerIndex;
    }

    @Override
    public void readerIndex(int readerIndex) {
        setIndex(readerIndex, writerIndex);
    }

    @Override
    public boolean writable() {
        return writableBytes() > 0;
    }

    @Override
    public int writableBytes() {
        return capacity() - writerIndex;
    }

    @Override
    public int writerIndex() {
        return writerIndex;
    }

    /**
     * The reader index stays where it is, so moving the writer below it throws.
     */
    @Override
    public void writerIndex(int writerIndex) {
        setIndex(readerIndex, writerIndex);
    }
}
