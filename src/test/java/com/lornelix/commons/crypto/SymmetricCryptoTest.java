package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;
import org.junit.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** DES/3DES/SM4, MACs, PIN blocks, track encryption and CVN. */
public class SymmetricCryptoTest {

    private static final byte[] K1 = HexDump.toByteArray("0123456789ABCDEF");
    private static final byte[] K2 = HexDump.toByteArray("FEDCBA9876543210");
    private static final byte[] K12 = HexDump.toByteArray("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] DATA = "7654321 Now is the time for ".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void desTripleDesAndSm4EncryptAndDecrypt() {
        // FIPS 46 worked example
        assertEquals("85E813540F0AB405", DES.encode("0123456789ABCDEF", "133457799BBCDFF1"));
        assertEquals("0123456789ABCDEF", DES.decode("85E813540F0AB405", "133457799BBCDFF1"));
        // a double-length key is K1K2K1, so K||K is single DES
        byte[] kk = concat(K1, K1);
        assertArrayEquals(DES.encode(K2, K1), TripleDES.encode(K2, kk));
        assertArrayEquals(TripleDES.encode(K2, K12), TripleDES.encode(K2, concat(K12, K1)));
        assertArrayEquals(K2, TripleDES.decode(TripleDES.encode(K2, K12), K12));
        // CBC, zero IV, PKCS#5: openssl enc -des-cbc -K 0123456789ABCDEF -iv 0000000000000000
        byte[] cbc = CBCDES.encode(DATA, K1);
        assertEquals("21FB193693A16C286C463F0CB7167A6F956EE891E889D91E7045EECDCDE48FF2", HexDump.toHexString(cbc));
        assertArrayEquals(DATA, CBCDES.decode(cbc, K1));
        // GB/T 32907 example
        byte[] c = SM4.encode(K12, K12);
        assertEquals("681EDF34D206965E86B3E94F536E4246", HexDump.toHexString(c));
        assertArrayEquals(K12, SM4.decode(c, K12));
    }

    @Test
    public void macsMatchTheirDefinitions() throws Exception {
        byte[] padded = Arrays.copyOf(DATA, 32);
        // X9.9: DES-CBC with a zero IV, last block; 3DES when the key is double length
        assertArrayEquals(lastBlock(cbc("DES", K1, padded)), ANSIx99.mac(K1, DATA));
        assertArrayEquals(lastBlock(cbc("DESede", concat(K12, K1), padded)), ANSIx99.mac(K12, DATA));
        // X9.19: single-DES CBC under K1, then decrypt K2 and encrypt K1
        byte[] x919 = DES.encode(DES.decode(lastBlock(cbc("DES", K1, padded)), K2), K1);
        assertArrayEquals(x919, ANSIx919.mac(K12, DATA));
        // UnionPay ECB: xor the blocks, DES the hex halves, keep 8 hex characters
        byte[] x = new byte[8];
        for (int i = 0; i < 32; i++) {
            x[i % 8] ^= padded[i];
        }
        String hx = HexDump.toHexString(x);
        byte[] l = DES.encode(hx.substring(0, 8).getBytes(), K1);
        byte[] r = hx.substring(8).getBytes();
        for (int i = 0; i < 8; i++) {
            r[i] ^= l[i];
        }
        String ecb = HexDump.toHexString(DES.encode(r, K1)).substring(0, 8);
        assertEquals(ecb, new String(EcbMac.mac(DATA, K1)));
        // SM4 variant over 16-byte blocks
        byte[] y = new byte[16];
        for (int i = 0; i < 32; i++) {
            y[i % 16] ^= padded[i];
        }
        String hy = HexDump.toHexString(y);
        byte[] sl = SM4.encode(hy.substring(0, 16).getBytes(), K12);
        byte[] sr = hy.substring(16).getBytes();
        for (int i = 0; i < 16; i++) {
            sr[i] ^= sl[i];
        }
        assertArrayEquals(Arrays.copyOf(SM4.encode(sr, K12), 8), SM4Utils.mac(DATA, K12));
        // changing one byte changes every MAC
        byte[] other = DATA.clone();
        other[3] ^= 1;
        assertNotEquals(HexDump.toHexString(ANSIx919.mac(K12, DATA)), HexDump.toHexString(ANSIx919.mac(K12, other)));
    }

    @Test
    public void pinBlocksIso0AndSm4() throws Exception {
        String pan = "4111111111111111";
        byte[] block = ANSIx98.encode("1234", pan, K12);
        // ISO-0: 04 1234 FF.. xor 0000 + 12 digits before the check digit
        assertEquals("041225EEEEEEEEEE", HexDump.toHexString(TripleDES.decode(block, K12)));
        assertEquals("1234", ANSIx98.decode(block, pan, K12));
        assertEquals("123456", ANSIx98.decode(ANSIx98.encode("123456", pan, K1), pan, K1));
        // a PAN shorter than 13 digits is zero-filled on the left
        assertEquals("1234", ANSIx98.decode(ANSIx98.encode("1234", "12345", K1), "12345", K1));

        byte[] sm4Block = SM4Utils.encodePin("123456", pan, K12);
        assertEquals("06123456FFFFFFFFFFFFFFFFFFFFFFFF",
                xorHex(SM4.decode(sm4Block, K12), "00001111111111110000000000000000"));
        assertEquals("123456", SM4Utils.decodePin(sm4Block, pan, K12));
    }

    @Test
    public void trackEncryptionChangesOnlyTdb2() {
        String track = "6222021234567890123=49121200000000000";
        String enc = SM4Utils.encodeTrack(track, K12);
        assertEquals(track.length(), enc.length());
        String d = track.replace('=', 'D');
        // 37 characters pad to 38: the 32 characters before the last two (and the pad) are encrypted
        assertEquals(d.substring(0, 4), enc.substring(0, 4));
        assertEquals(d.substring(36), enc.substring(36));
        assertNotEquals(d.substring(4, 36), enc.substring(4, 36));
        assertEquals(d, SM4Utils.decodeTrack(enc, K12));
        try {
            SM4Utils.encodeTrack("62220212345678=4912", K12);
            fail("short track accepted");
        } catch (IllegalArgumentException expected) {
            // at least 33 hex characters are needed
        }
    }

    @Test
    public void cvnOfThePublishedExample() {
        assertEquals("561", CVN.genCVN("4123456789012345", "8701", "101", "0123456789ABCDEF", "FEDCBA9876543210"));
    }

    @Test
    public void helperRulesTheJobsRestOn() {
        // hex is upper case, and a track's 'D' separator survives hex round trips
        assertEquals("0AFF", HexDump.toHexString(new byte[] {10, -1}));
        assertEquals("12", HexDump.toHexString((byte) 18));
        assertArrayEquals(new byte[] {10, -1}, HexDump.toByteArray("0aff"));
        // "left" keeps the PIN on the left; odd-length hex is still hex
        assertEquals("1234FFFFF", StringUtil.addChar("1234", 9, 'F', "left"));
        assertEquals("FFFFF1234", StringUtil.addChar("1234", 9, 'F', "right"));
        assertTrue(StringUtil.isHexDump("ABC"));
        assertEquals("000000000000", StringUtil.leftPad0ToBytes(null, 12));
        // hexDump stops at the end of the array
        assertEquals("0A0B", StringUtil.hexDump(new byte[] {9, 10, 11}, 1, 8));
    }

    private static byte[] cbc(String alg, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(alg + "/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(new byte[8]));
        return c.doFinal(data);
    }

    private static byte[] lastBlock(byte[] b) {
        return Arrays.copyOfRange(b, b.length - 8, b.length);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static String xorHex(byte[] a, String hex) {
        byte[] b = HexDump.toByteArray(hex);
        byte[] r = new byte[a.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return HexDump.toHexString(r);
    }
}
