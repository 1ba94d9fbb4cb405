package com.lornelix.commons.buffer;

import com.lornelix.commons.comm.PacketHelper;
import com.lornelix.commons.util.HexDump;
import org.junit.Test;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Big- and little-endian buffers, the dynamic buffer and PacketHelper. */
public class BuffersTest {

    @Test
    public void fixedBuffersInBothByteOrders() {
        Buffer be = BufferUtils.buffer(16);
        be.writeShort(0x0102);
        be.writeInt(0x03040506);
        be.writeHexDump("A0B1");
        be.writeString("ok");
        assertEquals("01020304 0506A0B1 6F6B", spaced(HexDump.toHexString(be.data())));
        assertEquals(16, be.array().length); // the backing array is exactly the capacity
        assertEquals(0x0102, be.readShort());
        be.markReaderIndex();
        assertEquals(0x03040506, be.readInt());
        be.resetReaderIndex();
        assertEquals(0x03040506L, be.readUnsignedInt());
        assertEquals("A0B1", be.readHexDump(2));
        assertEquals("ok", be.readString(2));
        assertEquals(0, be.readableBytes());
        try {
            be.readByte();
            fail("read past the writer index");
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            be.writeLong(1L); // 10 bytes written, 8 more do not fit in 16
            fail("write past the capacity");
        } catch (IndexOutOfBoundsException expected) {
        }

        Buffer le = BufferUtils.buffer(ByteOrder.LITTLE_ENDIAN, 14);
        le.writeShort(0x0102);
        le.writeInt(0x03040506);
        le.writeLong(0x1122334455667788L);
        assertEquals("02010605 04038877 66554433 2211", spaced(HexDump.toHexString(le.array())));
        assertEquals(0x0102, le.readUnsignedShort());
        assertEquals(0x03040506, le.readInt());
        assertEquals(0x1122334455667788L, le.readLong());

        Buffer wrapped = BufferUtils.wrappedBuffer(new byte[]{(byte) 0xFF, (byte) 0xFE});
        assertEquals(2, wrapped.readableBytes());
        assertEquals(0xFFFE, wrapped.readUnsignedShort());
    }

    @Test
    public void dynamicBufferGrowsAndKeepsItsReadPosition() {
        Buffer d = BufferUtils.dynamicBuffer(4);
        d.writeInt(7);
        assertEquals(7, d.readInt());
        d.writeString("grows past four bytes");
        assertTrue(d.capacity() >= 25);
        assertEquals("grows", d.readString(5)); // not the int again from offset 0
        Buffer dle = new DynamicHeapBuffer(ByteOrder.LITTLE_ENDIAN, 2);
        dle.writeInt(1);
        assertArrayEquals(new byte[]{1, 0, 0, 0}, dle.data());
    }

    @Test
    public void packetHelperFindsAndRemovesTheTelephoneHeader() {
        byte[] tpdu = HexDump.toByteArray("6000030000");
        byte[] tel = ("LRI" + "013800138000" + pad(18)).getBytes(StandardCharsets.US_ASCII);
        byte[] body = HexDump.toByteArray("0200702406");
        byte[] msg = concat(tpdu, tel, body);
        assertArrayEquals(tel, PacketHelper.getTelHead(msg));
        assertArrayEquals(concat(tpdu, body), PacketHelper.removeTelHead(msg));
        assertArrayEquals(concat(tpdu, body), PacketHelper.removeTelHead(msg, 5));
        byte[] plain = concat(tpdu, body);
        assertNull(PacketHelper.getTelHead(plain, 2));
        assertTrue(plain == PacketHelper.removeTelHead(plain)); // nothing to remove
    }

    static String pad(int n) {
        char[] c = new char[n];
        Arrays.fill(c, ' ');
        return new String(c);
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        int off = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, off, p.length);
            off += p.length;
        }
        return out;
    }

    static String spaced(String hex) {
        return hex.replaceAll("(.{8})(?!$)", "$1 ");
    }
}
