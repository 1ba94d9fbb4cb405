/*
 * Checks that the C struct classes report fixed byte sizes and that toBytes and toBean carry
 * values through a byte round trip. CommParaStruc's bytes are also checked at set offsets, and
 * nested struct arrays are checked through HUIDQPAYCHANNEL.
 */
package com.lornelix.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lornelix.utils.ByteUtils;
import com.lornelix.utils.CommonConvert;

import org.junit.Test;

/** The C struct layouts: fixed sizes, field offsets and a byte round trip. */
public class StructLayoutTest {

    @Test
    public void sizesAndRoundTrips() {
        // Each struct reports a fixed size whatever its field values are.
        assertEquals(168, new SysInfo().size());
        assertEquals(92, new NetSet().size());
        assertEquals(88, new HUIDQPAYWAYS().size());
        assertEquals(248, new HUIDQPAYCHANNEL().size());
        assertEquals(1148, new HuiDQInfo().size());

        CommParaStruc c = new CommParaStruc();
        c.curCommMode = 3;
        c.UseSSL = 1;
        // strcpy writes text into the struct's fixed-size byte arrays.
        ByteUtils.strcpy(c.netSet.NetServerIp, "10.1.2.3");
        ByteUtils.strcpy(c.netSet.NetServerPort, "9903");
        byte[] b = c.toBytes();
        // The serialized length matches size(), so toBytes emits every field.
        assertEquals(132, b.length);
        assertEquals(132, c.size());
        // curCommMode is a 4-byte C long, little-endian, then NetSet
        assertArrayEquals(new byte[]{3, 0, 0, 0}, ByteUtils.subBytes(b, 0, 4));
        // The 16 bytes right after the 4-byte long hold the IP text.
        assertEquals("10.1.2.3", CommonConvert.BytesToString(ByteUtils.subBytes(b, 4, 16)));
        CommParaStruc back = new CommParaStruc();
        // toBean fills every field from the bytes, nested NetSet included.
        back.toBean(b);
        assertEquals(3, back.curCommMode);
        assertEquals(1, back.UseSSL);
        assertEquals("9903", CommonConvert.BytesToString(back.netSet.NetServerPort));

        HUIDQPAYCHANNEL ch = new HUIDQPAYCHANNEL();
        ByteUtils.strcpy(ch.pay_channel_code, "WX");
        // Index 1 of the nested tPayWay array tests the offsets past the first element.
        ByteUtils.strcpy(ch.tPayWay[1].pay_way_name, "scan");
        HUIDQPAYCHANNEL ch2 = new HUIDQPAYCHANNEL();
        ch2.toBean(ch.toBytes());
        // Serializing the copy again must give the same bytes as the original.
        assertArrayEquals(ch.toBytes(), ch2.toBytes());
        assertEquals("scan", CommonConvert.BytesToString(ch2.tPayWay[1].pay_way_name));

        SysInfo s = new SysInfo();
        s.tradetype = 2;
        SysInfo s2 = new SysInfo();
        s2.toBean(s.toBytes());
        assertEquals(2, s2.tradetype);
        assertArrayEquals(s.toBytes(), s2.toBytes());
    }
}
