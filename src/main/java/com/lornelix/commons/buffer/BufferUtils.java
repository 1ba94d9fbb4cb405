/*
 * Creates Buffer instances: fixed-size big-endian or little-endian buffers, a big-endian view over
 * an existing array, or a dynamic heap buffer.
 */
package com.lornelix.commons.buffer;

import java.nio.ByteOrder;

/**
 * 缓冲区工厂
 */
public final class BufferUtils {

    private BufferUtils() {
    }

    /**
     * 定长大端缓冲区, array() 正好 capacity 字节
     */
    public static Buffer buffer(int capacity) {
        return new BigEndianBuffer(capacity);
    }

    /**
     * Any order other than LITTLE_ENDIAN, null included, gives a big-endian buffer.
     */
    public static Buffer buffer(ByteOrder order, int capacity) {
        if (ByteOrder.LITTLE_ENDIAN.equals(order)) {
            return new LittleEndianBuffer(capacity);
        }
        return new BigEndianBuffer(capacity);
    }

    /**
     * 包装已有数组(不复制), 全部可读, 大端
     */
    public static Buffer wrappedBuffer(byte[] array) {
        return new BigEndianBuffer(array);
    }

    public static Buffer dynamicBuffer(int initCapacity) {
        return new DynamicHeapBuffer(initCapacity);
    }
}
