/*
 * Recreates C string and memory routines over Java byte arrays. The str functions treat the first
 * 0 byte as the end of the text, the mem functions work on raw lengths, and most copy helpers
 * return silently when dest or src is null. strtok keeps its unread remainder in the shared static
 * TOKBUF.
 */
package com.lornelix.ccbjhzf.utils;

public class ByteUtils {
	/**
	 * A source string containing this marker, in the offset forms of memcpy or strcpy, has every
	 * occurrence removed and is decoded as hex instead of taken as text.
	 */
	public static String HEXTAG = "/x";

	public static int memcmp(byte[] data1, int pos1, byte[] data2, int pos2,
			int len) {
		byte[] data1temp = subBytes(data1, pos1);
		byte[] data2temp = subBytes(data2, pos2);
		return memcmp(data1temp, data2temp, len);
	}

	/**
	 * Compares bytes as unsigned values and stops at the first difference: {1, 0x90} against {1,
	 * 0x10} returns 1 because 144 > 16. len must not exceed either array's length.
	 */
	public static int memcmp(byte[] data1, byte[] data2, int len) {
		if (data1 == null && data2 == null) {
			return 0;
		}
		for (int i = 0; i < len; i++) {
			if ((data1[i] & 0XFF) > (data2[i] & 0XFF)) {
				return 1;
			} else if ((data1[i] & 0XFF) < (data2[i] & 0XFF)) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Same unsigned comparison, against the bytes CommonConvert.hexStringToByte decodes from
	 * dataHex.
	 */
	public static int memcmpHex(byte[] data1, String dataHex, int len) {
		if (data1 == null && dataHex == null) {
			return 0;
		}
		byte[] data2 = CommonConvert.hexStringToByte(dataHex);
		for (int i = 0; i < len; i++) {
			if ((data1[i] & 0XFF) > (data2[i] & 0XFF)) {
				return 1;
			} else if ((data1[i] & 0XFF) < (data2[i] & 0XFF)) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Counts zero bytes, so null, a zero-length array and an all-zero array all report empty.
	 */
	public static boolean isByteEmpty(byte[] data) {
		if (data == null) {
			return true;
		}
		int leng = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				leng++;
			}
		}
		return leng == data.length;
	}

	/**
	 * Returns the index of the first 0 byte, or the full length when none exists: {'a','b',0,'c'}
	 * gives 2.
	 */
	public static int strlen(byte[] buf) {
		if (isByteEmpty(buf)) {
			return 0;
		}
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == 0) {
				return i;
			}
		}
		return buf.length;
	}

	public static int strlen(byte[] buf, int begin) {
		if (buf == null) {
			return 0;
		}
		byte[] bs = subBytes(buf, begin);
		if (isByteEmpty(bs)) {
			return 0;
		}
		for (int i = 0; i < bs.length; i++) {
			if (bs[i] == 0) {
				return i;
			}
		}
		return bs.length;
	}

	/**
	 * Copies at most len decoded bytes to the start of buf; a two-byte decode with len 5 copies 2.
	 */
	public static void memcpyHex(byte[] buf, String data, int len) {
		if (buf == null || data == null) {
			return;
		}
		byte[] temp = CommonConvert.hexStringToByte(data);
		System.arraycopy(temp, 0, buf, 0, temp.length < len ? temp.length : len);
	}

	public static void memcpyHex(byte[] buf, String data, String target,
			String replacement, int len) {
		if (buf == null || data == null) {
			return;
		}
		String tempStr = StringUtils.replace(data, target, replacement);
		byte[] temp = CommonConvert.hexStringToByte(tempStr);
		System.arraycopy(temp, 0, buf, 0, temp.length < len ? temp.length : len);
	}

	/**
	 * Returns a new array of len bytes; begin + len must not exceed src.length.
	 */
	public static byte[] subBytes(byte[] src, int begin, int len) {
		if (src == null) {
			return null;
		}
		byte[] data = new byte[len];
		for (int i = begin; i < begin + len; i++) {
			data[i - begin] = src[i];
		}
		return data;
	}

	public static byte[] subBytes(byte[] src, int begin) {
		if (src == null) {
			return null;
		}
		int len = src.length - begin;
		return subBytes(src, begin, len);
	}

	/**
	 * Decodes the slice with new String(byte[]), which uses the platform default charset.
	 */
	public static String subBytesToString(byte[] src, int begin, int len) {
		if (src == null) {
			return null;
		}
		byte[] data = new byte[len];
		for (int i = begin; i < begin + len; i++) {
			data[i - begin] = src[i];
		}
		return new String(data);
	}

	public static String subBytesToString(byte[] src, int begin) {
		return subBytesToString(src, begin, src.length - begin);
	}

	/**
	 * Compares signed bytes up to the longer terminated length, so bytes at or above 0x80 sort
	 * below ASCII. When the shorter array runs out, the caught index error lets the longer text
	 * win: {'a','b'} against {'a','b','c'} returns -1.
	 */
	public static int strcmp(byte[] data1, byte[] data2) {
		if (data1 == null && data2 == null) {
			return 0;
		} else if (data1 == null && data2 != null) {
			return -1;
		} else if (data1 != null && data2 == null) {
			return 1;
		}
		int data1Len = strlen(data1);
		int data2Len = strlen(data2);
		int len = (data1Len > data2Len) ? data1Len : data2Len;
		for (int i = 0; i < len; i++) {
			try {
				if (data1[i] > data2[i]) {
					return 1;
				} else if (data1[i] < data2[i]) {
					return -1;
				}
			} catch (Exception e) {
				return data1Len > data2Len ? 1 : -1;
			}
		}
		return 0;
	}

	public static int strcmp(byte[] data1, String data2) {
		return strcmp(data1, CommonConvert.StringToBytes(data2));
	}

	public static void memcpy(byte[] dest, byte[] src, int len) {
		if (dest == null || src == null) {
			return;
		}
		System.arraycopy(src, 0, dest, 0, len);
	}

	public static void memcpy(byte[] dest, byte[] src) {
		if (dest == null || src == null) {
			return;
		}
		int len = src.length;
		memcpy(dest, src, len);
	}

	public static void memcpy(byte[] dest, String src) {
		if (dest == null || src == null) {
			return;
		}
		byte[] buf = CommonConvert.StringToBytes(src);
		int len = buf.length;
		System.arraycopy(buf, 0, dest, 0, len);
	}

	public static void memcpy(byte[] dest, String src, int len) {
		if (dest == null || src == null) {
			return;
		}
		System.arraycopy(CommonConvert.StringToBytes(src), 0, dest, 0, len);
	}

	public static void memcpy(byte[] dest, int destbegin, byte[] src,
			int srcbegin, int len) {
		if (dest == null || src == null) {
			return;
		}
		System.arraycopy(src, srcbegin, dest, destbegin, len);
	}

	/**
	 * With HEXTAG present, srcbegin and len index the decoded bytes, not characters; otherwise the
	 * text is encoded with String.getBytes in the default charset, not
	 * CommonConvert.StringToBytes.
	 */
	public static void memcpy(byte[] dest, int destbegin, String src,
			int srcbegin, int len) {
		if (dest == null || src == null) {
			return;
		}
		if (src.indexOf(HEXTAG) >= 0) {
			String tempStr = StringUtils.replace(src, HEXTAG, "");
			byte[] temp = CommonConvert.hexStringToByte(tempStr);
			System.arraycopy(temp, srcbegin, dest, destbegin, len);
		} else {
			System.arraycopy(src.getBytes(), srcbegin, dest, destbegin, len);
		}
	}

	/**
	 * Fills indexes start to start + len - 1 with the low eight bits of ch, so 0x141 writes 0x41.
	 */
	public static void memset(byte[] data, int start, char ch, int len) {
		if (data == null) {
			return;
		}
		for (int i = start; i < len + start; i++) {
			data[i] = (byte) ch;
		}
	}

	public static void memset(byte[] data, int start, int ch, int len) {
		if (data == null) {
			return;
		}
		for (int i = start; i < len + start; i++) {
			data[i] = (byte) ch;
		}
	}

	public static void memset(byte[] data, char ch, int len) {
		if (data == null) {
			return;
		}
		for (int i = 0; i < len; i++) {
			data[i] = (byte) ch;
		}
	}

	public static void memset(byte[] data, int ch, int len) {
		if (data == null) {
			return;
		}
		for (int i = 0; i < len; i++) {
			data[i] = (byte) ch;
		}
	}

	/**
	 * Invalid arguments return without change. Copying through a temporary array keeps overlapping
	 * moves correct: {1,2,3,4} with to 1, from 0, len 3 becomes {1,1,2,3}.
	 */
	public static void memmove(byte[] data, int to, int from, int len) {
		if (data == null) {
			return;
		}
		if (to < 0 || from < 0 || len < 0) {
			return;
		}
		int pos = to > from ? to : from;
		if (pos + len > data.length) {
			return;
		}
		byte[] temp = new byte[len];
		memcpy(temp, 0, data, from, len);
		memcpy(data, to, temp, 0, len);
	}

	public static void strcpy(byte[] dest, byte[] src, int len) {
		if (dest == null || src == null) {
			return;
		}
		System.arraycopy(src, 0, dest, 0, len);
	}

	/**
	 * Copies src up to its first 0 byte and writes no terminator, so dest keeps any bytes beyond
	 * the copied text.
	 */
	public static void strcpy(byte[] dest, byte[] src) {
		if (dest == null || src == null) {
			return;
		}
		int len = strlen(src);
		memcpy(dest, src, len);
	}

	public static void strcpy(byte[] dest, String src, int len) {
		if (dest == null || src == null) {
			return;
		}
		System.arraycopy(CommonConvert.StringToBytes(src), 0, dest, 0, len);
	}

	public static void strcpy(byte[] dest, String src) {
		if (dest == null || src == null) {
			return;
		}
		byte[] buf = CommonConvert.StringToBytes(src);
		System.arraycopy(buf, 0, dest, 0, buf.length);
	}

	public static void strcpy(byte[] dest, int destbegin, byte[] src,
			int srcbegin, int len) {
		if (dest == null || src == null) {
			return;
		}
		System.arraycopy(src, srcbegin, dest, destbegin, len);
	}

	public static void strcpy(byte[] dest, int destbegin, String src,
			int srcbegin, int len) {
		if (dest == null || src == null) {
			return;
		}
		if (src.indexOf(HEXTAG) >= 0) {
			String tempStr = StringUtils.replace(src, HEXTAG, "");
			byte[] temp = CommonConvert.hexStringToByte(tempStr);
			System.arraycopy(temp, srcbegin, dest, destbegin, len);
		} else {
			System.arraycopy(src.getBytes(), srcbegin, dest, destbegin, len);
		}
	}

	/**
	 * Appends src's terminated text at dest's first 0 byte; no terminator is added and dest must
	 * have room.
	 */
	public static void strcat(byte[] dest, byte[] src) {
		if (dest == null || src == null) {
			return;
		}
		int destbegin = strlen(dest);
		System.arraycopy(src, 0, dest, destbegin, strlen(src));
	}

	public static void strcat(byte[] dest, String src) {
		if (dest == null || src == null) {
			return;
		}
		int destbegin = strlen(dest);
		System.arraycopy(CommonConvert.StringToBytes(src), 0, dest, destbegin,
				CommonConvert.StringToBytes(src).length);
	}

	/**
	 * Compares each signed byte with the char, so only chars 0 to 127 can match; returns a copy
	 * from the first match, or null.
	 */
	public static byte[] strchr(byte[] buf, char ch) {
		if (buf == null) {
			return null;
		}
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == ch) {
				return subBytes(buf, i);
			}
		}
		return null;
	}

	/**
	 * Also writes the match index, via CommonConvert.intToBytes, into the start of lenBuf; a null
	 * lenBuf skips that write.
	 */
	public static byte[] strchr(byte[] buf, char ch, byte[] lenBuf) {
		if (buf == null) {
			return null;
		}
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == ch) {
				memcpy(lenBuf, CommonConvert.intToBytes(i));
				return subBytes(buf, i);
			}
		}
		return null;
	}

	/**
	 * Static, so every caller and thread shares one tokenizer position.
	 */
	public static byte[] TOKBUF = null;

	/**
	 * Each call restarts on buf. Leading delimiters are dropped one at a time, rescanning from 0;
	 * the bytes before the next delimiter are returned and TOKBUF keeps the rest, delimiter
	 * included, so --ab-c with - returns ab and leaves -c. With no further delimiter the remainder
	 * is returned and TOKBUF cleared.
	 */
	public static byte[] strtok(byte[] buf, String delim) {
		if (buf == null) {
			return null;
		}
		int index = 0;
		byte[] data = null;
		if (buf != null) {
			TOKBUF = buf;
		}
		if (buf == null && TOKBUF == null) {
			return null;
		}
		for (int i = 0; i < TOKBUF.length; i++) {
			for (int j = 0; j < delim.length(); j++) {
				if (TOKBUF[i] == delim.charAt(j)) {
					index = i;
					index = (index == 0) ? 1 : index;
					data = subBytes(TOKBUF, 0, index);
					TOKBUF = subBytes(TOKBUF, index);
					for (int h = 0; h < delim.length(); h++) {
						if (data[0] == delim.charAt(h)) {
							i -= 1;
							index = 0;
							break;
						}
					}
					break;
				}
			}
			if (index != 0) {
				break;
			}
		}
		if (index == 0) {
			byte[] temp = TOKBUF;
			TOKBUF = null;
			return temp;
		}
		return data;
	}

	/**
	 * Copies up to num bytes, stops at src's first 0 or end and zero-fills the rest: {'a','b'}
	 * with num 4 gives a,b,0,0. Returns null without writing when num exceeds dest.length.
	 */
	public static byte[] strncpy(byte[] dest, byte[] src, int num) {
		if (dest == null || src == null) {
			return null;
		}
		int length = src.length;
		if (num > dest.length) {
			return null;
		}
		boolean endFlag = false;
		for (int i = 0; i < num; i++) {
			if (endFlag || i >= length || src[i] == 0) {
				endFlag = true;
				dest[i] = 0;
			} else {
				dest[i] = src[i];
			}
		}
		return dest;
	}

	public static boolean isdigit(byte data) {
		return (data >= 0x30 && data <= 0x39);
	}

	/**
	 * A null side returns the other array itself, not a copy.
	 */
	public static byte[] mergeByte(byte[] begin, byte[] end) {
		if (begin == null) {
			return end;
		} else if (end == null) {
			return begin;
		}
		byte[] temp = new byte[begin.length + end.length];
		System.arraycopy(begin, 0, temp, 0, begin.length);
		System.arraycopy(end, 0, temp, begin.length, end.length);
		return temp;
	}

	/**
	 * Compares signed bytes, so 0xFF counts as -1; arr needs at least one element.
	 */
	public static int getMax(byte[] arr) {
		int max = arr[0];
		for (int x = 1; x < arr.length; x++) {
			if (arr[x] > max) {
				max = arr[x];
			}
		}
		return max;
	}
}
