/*
 * Swaps the two-byte fields at offsets 1–2 and 3–4 of a five-byte TPDU, given as bytes or hex,
 * keeping byte 0.
 */
package com.lornelix.commons.util;

public final class TpduUtil {
	public static final int TPDU_LEN = 5;

	public static final byte[] exchange(byte[] tpdu) {
		if (tpdu == null || tpdu.length < TPDU_LEN ) {
			throw new IllegalArgumentException("tpdu must be 5 bytes");
		}
		// Bytes past index 4 are dropped: 60 00 01 00 02 FF gives 60 00 02 00 01.
		byte[] tpdu2 = new byte[5];
		tpdu2[0] = tpdu[0];
		tpdu2[1] = tpdu[3];
		tpdu2[2] = tpdu[4];
		tpdu2[3] = tpdu[1];
		tpdu2[4] = tpdu[2];
		return tpdu2;
	}

	public static final String exchange(String tpduHex) {
		if (tpduHex == null || tpduHex.length() < 2 * TPDU_LEN) {
			throw new IllegalArgumentException("tpdu must be 5 bytes or 10 hex");
		}
		byte[] tpdu = HexDump.toByteArray(tpduHex);
		return HexDump.toHexString(exchange(tpdu));
	}
}
