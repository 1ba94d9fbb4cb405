/*
 * Checks the static byte, card, money, number, IP, TPDU, Base64 and bean-copy helpers against
 * exact expected outputs. Byte inputs and outputs are written as hex strings through HexDump, so
 * every expectation can be read byte by byte.
 */
package com.lornelix.commons.util;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The byte, card, money, IP, number and TPDU utilities, Base64 and BeanUtil. */
public class UtilitiesTest {

    static byte[] hex(String h) {
        return HexDump.toByteArray(h);
    }

    @Test
    public void arrayUtilLengthPrefixesPaddingAndXor() {
        // LLLVAR puts a two-byte length before the data (0003) and LLVAR a one-byte length (03);
        // the XX forms below use ASCII digits instead, "005" and "02".
        assertEquals("0003112233", HexDump.toHexString(ArrayUtil.toLLLVAR(hex("112233"))));
        assertEquals("03112233", HexDump.toHexString(ArrayUtil.toLLVAR(hex("112233"))));
        assertEquals("005abcde", new String(ArrayUtil.toXXXVAR("abcde".getBytes()), StandardCharsets.US_ASCII));
        assertEquals("02ab", new String(ArrayUtil.toXXVAR("ab".getBytes()), StandardCharsets.US_ASCII));
        // A null input gives a single zero length byte.
        assertArrayEquals(new byte[1], ArrayUtil.toLLVAR(null));
        try {
            // 100 bytes are more than LLVAR accepts, so it must throw IllegalArgumentException.
            ArrayUtil.toLLVAR(new byte[100]);
            throw new AssertionError();
        } catch (IllegalArgumentException expected) {
        }
        // rightPad fills up to 4 bytes with the given FF; leftPad fills with 00 on the left.
        assertEquals("0102FFFF", HexDump.toHexString(ArrayUtil.rightPad(hex("0102"), 4, (byte) 0xFF)));
        assertEquals("00000102", HexDump.toHexString(ArrayUtil.leftPad(hex("0102"), 4)));
        // 13 bytes are padded up to the next multiple of 8, which is 16.
        assertEquals(16, ArrayUtil.rightPadToMultiOf8Bytes(new byte[13]).length);
        // The two 8-byte blocks are XORed together: 03 ^ 02 = 01 in every position.
        assertEquals("0101010101010101",
                HexDump.toHexString(ArrayUtil.xorPer8Bytes(hex("03030303030303030202020202020202"))));
        // One byte is first padded to a 16-byte block, and XOR over a single block leaves it as it
        // is.
        assertEquals("FF" + "00".repeat(15), HexDump.toHexString(ArrayUtil.xorPer16Bytes(hex("FF"))));
        // 10 bytes in pieces of 4 give 4, 4 and 2.
        List<?> parts = ArrayUtil.splitByLength(new byte[10], 4);
        assertEquals(3, parts.size());
        assertEquals(2, ((byte[]) parts.get(2)).length);
    }

    @Test
    public void cardsMoneyAndNumbers() {
        // The Luhn check digit for 7992739871 is 3.
        assertEquals("3", CardUtil.genCardNoLuhnBit("7992739871"));
        assertEquals("2", CardUtil.genCardNoLuhnBit("62220212345678901")); // odd length
        assertNull(CardUtil.genCardNoLuhnBit("1"));
        // The PAN is the part of track 2 before the "=" or "D" separator.
        assertEquals("6222021234567890123", CardUtil.getPanFromTrack2("6222021234567890123=49121010000"));
        assertEquals("6222021234567890", CardUtil.getCardNoFromTrack2("6222021234567890D4912101"));
        // The first 6 and last 4 digits stay and the 9 between are masked; a 4-digit number is
        // returned unchanged.
        assertEquals("622202*********0123", CardUtil.shieldingCardNo("6222021234567890123"));
        assertEquals("1234", CardUtil.shieldingCardNo("1234"));

        // The delta is 0, so the sum must be exactly 0.3, which plain double addition of 0.1 and
        // 0.2 does not give.
        assertEquals(0.3, CurrencyUtils.add(0.1, 0.2), 0);
        assertEquals(1.1, CurrencyUtils.sub(3.3, 2.2), 0);
        assertEquals(0.01, CurrencyUtils.multiply(0.005, 1.0), 0); // HALF_UP at 2 places
        assertEquals(0.33, CurrencyUtils.divide(1, 3), 0);
        // 12.34 yuan is 1234 fen, written as 12 zero-padded digits for the string form.
        assertEquals(1234L, CurrencyUtils.yuanToFen(12.34));
        assertEquals("000000001234", CurrencyUtils.yuanToFenStr12(12.34));
        assertEquals(12.34, CurrencyUtils.fenToYuan("000000001234"), 0);
        assertEquals("12.34", CurrencyUtils.format(1234L));
        // The two values differ only in the third decimal place and compare as equal.
        assertTrue(CurrencyUtils.isEquals(1.004, 1.001));
        assertEquals(1, CurrencyUtils.compare(1.01, 1.0));

        // The double 2.675 is slightly below 2.675, yet HALF_UP at 2 places must still give 2.68.
        assertEquals(2.68, NumberUtil.round(2.675, 2, BigDecimal.ROUND_HALF_UP), 0);
        assertEquals(2.01, NumberUtil.roundUp(2.001, 2), 0);
        // 255 in base 16, padded to 4 lower-case characters.
        assertEquals("00ff", IntegerUtil.toFixedLengthString(255, 16, 4));
        assertEquals("000000FF", IntegerUtil.toHexString(255));
        // FFFFFFFF is read as a 32-bit two's-complement int, giving -1.
        assertEquals(-1, IntegerUtil.fromHexString("FFFFFFFF"));
        assertArrayEquals(hex("04030201"), IntegerUtil.integerToLittleEndian(0x01020304));
        assertEquals(0x01020304, IntegerUtil.bytesToInteger(hex("01020304"), ByteOrder.BIG_ENDIAN));
        assertEquals(0x0102030405060708L, LongUtil.littleEndianToLong(hex("0807060504030201")));
        assertArrayEquals(hex("0102030405060708"), LongUtil.longToBigEndian(0x0102030405060708L));
        // FFFE is read as unsigned 65534, not as -2.
        assertEquals(0xFFFE, ShortUtil.bigEndianToUnsignedShort(hex("FFFE")));
        assertArrayEquals(hex("FEFF"), ShortUtil.unsignedShortToLittleEndian(0xFFFE));
    }

    @Test
    public void streamsIpTpduBase64AndBeans() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes 258 as 00 00 01 02, then 7 as 8 little-endian bytes; the reads must come in the
        // same order because the stream is sequential.
        IntegerUtil.writeBigEndian(out, 258);
        LongUtil.writeLittleEndian(out, 7L);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(258, IntegerUtil.readBigEndian(in));
        assertEquals(7L, LongUtil.readLittleEndian(in));

        assertTrue(IPUtil.isValidIP("192.168.2.46"));
        assertFalse(IPUtil.isValidIP("192.168.256.1"));
        assertFalse(IPUtil.isValidIP("1.2.3"));
        // 192*16777216 + 168*65536 + 2*256 + 46 = 3232236078.
        assertEquals(3232236078L, IPUtil.ipToLong("192.168.2.46"));
        assertEquals("192.168.2.46", IPUtil.longToIp(3232236078L));
        assertEquals("127.0.0.1", IPUtil.hexToIp("7F000001"));

        // The two 2-byte addresses after the first byte swap places: 60|0000|0003 becomes
        // 60|0003|0000.
        assertEquals("6000030000", TpduUtil.exchange("6000000003"));
        assertArrayEquals(hex("6012340000"), TpduUtil.exchange(hex("6000001234")));

        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The wrapped form may contain line breaks, and decode must still give back all 100 bytes.
        String wrapped = Base64.encode(data, true);
        assertArrayEquals(data, Base64.decode(wrapped));
        // 3 bytes encode to 4 characters with no padding.
        assertEquals("AAEC", Base64.encode(new byte[]{0, 1, 2}));
        assertFalse(Base64.encode(data, false).contains("\n"));

        Bean from = new Bean();
        from.setName("n");
        from.setCount(3);
        from.setActive(true);
        Bean to = new Bean();
        to.setNote("keep");
        BeanUtil.copy(to, from); // null note is not copied over
        assertEquals("n", to.getName());
        assertEquals(Integer.valueOf(3), to.getCount());
        assertTrue(to.isActive());
        assertEquals("keep", to.getNote());
        // With true, a null source value overwrites the target, so note becomes null.
        BeanUtil.copy(to, from, true);
        assertNull(to.getNote());
    }

    /**
     * A JavaBean with one of each kind of property (String, Integer, boolean with an "is" getter)
     * for the BeanUtil copies.
     */
    public static class Bean {
        private String name;
        private Integer count;
        private boolean active;
        private String note;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
