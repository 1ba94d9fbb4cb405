package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;

/** 
 * This class represents a X9.8 PIN Block
 * 
 */
public class ANSIx98 {
    
	public static final int MAX_PIN_LEN = 12;
	
	private static byte[] expandDKey2TKey(byte[] dkey) {
		byte[] tkey = new byte[24];
		System.arraycopy(dkey, 0, tkey, 0, 16);
		System.arraycopy(dkey, 0, tkey, 16, 8);
		return tkey;
	}

	/**
	 * Get encrypted PIN Block
	 * @param pin, PIN (Personal identification number).
	 * 			    max len = 12
	 * @param pan, The account identifier is the rightmost 12 digits of the primary account number (PAN). 
	 * 				exclude the check digit.
	 * @param pinKey, pin encryption key.
	 *                if shorter than 16, use DES encryption.
	 *                otherwise, use Triple-DES encryption.
	 * @return encrypted PIN block
	 */
	public static byte[] encode(String pin, String pan, byte[] pinKey) {
		// Pin Block
		pin = pin == null ? "" : pin;
		if (pin.length() > MAX_PIN_LEN)
			pin = pin.substring(0, MAX_PIN_LEN);
		// format PIN - var length  with padding
		String varLen = StringUtil.addLeftZero(""+pin.length(), 2);
		String varDat = StringUtil.addChar(pin, 14, 'F', "left");
		String pinBlockHex =  varLen + varDat;
		byte[] pinBlock = HexDump.toByteArray(pinBlockHex);
		
		// PAN Block
		pan = pan == null ? StringUtil.addLeftZero("", MAX_PIN_LEN 
				+ 1) : (pan.length() < MAX_PIN_LEN + 1) ? StringUtil
				.addLeftZero(pan,MAX_PIN_LEN + 1) : pan;
		int beginIndex = pan.length() - MAX_PIN_LEN - 1;
		String panBlockHex =  "0000" + pan.substring(beginIndex,beginIndex + MAX_PIN_LEN); 
		byte[] panBlock = HexDump.toByteArray(panBlockHex); 

		byte[] buffer = new byte[8];
		for (int i = 0; i < 8; i++) {
			buffer[i] = (byte)(panBlock[i] ^ pinBlock[i]);
		}
		
		// encode
		byte[] cPinData = null;
		boolean isTripleDes = pinKey.length >= 16;
		if (isTripleDes) {
			cPinData = TripleDES.encode(buffer, expandDKey2TKey(pinKey));
		} else {
			cPinData = DES.encode(buffer, pinKey);
		}
		return cPinData;
	}

	/**
	 * Get encrypted PIN Block
	 * @param pin, PIN (Personal identification number).
	 * 			    max len = 12
	 * @param pan, The account identifier is the rightmost 12 digits of the primary account number (PAN). 
	 * 				exclude the check digit.
	 * @param pinKey, pin encryption key in hex.
	 *                if shorter than 16 bytes, use DES encryption.
	 *                otherwise, use Triple-DES encryption.
	 * @return encrypted PIN block in hex
	 */
	public static String encode(String pin, String pan, String pinKey) {
		byte[] bPinKey = HexDump.toByteArray(pinKey);
		
		byte[] pinBlock = encode(pin, pan,  bPinKey);		
		return HexDump.toHexString(pinBlock);
	}
	
	public static String decode(byte[] pinData, String cardno, byte[] pinKey) {
		cardno	= cardno == null ? StringUtil.addLeftZero("", MAX_PIN_LEN 
				+ 1) : (cardno.length() < MAX_PIN_LEN + 1) ? StringUtil
				.addLeftZero(cardno,MAX_PIN_LEN + 1) : cardno;
		int i 			= cardno.length() - MAX_PIN_LEN;
		String panBlockHex 	= "0000" + cardno.substring(i - 1, cardno.length() - 1);
		byte[] panBlock		= HexDump.toByteArray(panBlockHex);
		
		boolean isTripleDes = pinKey.length >= 16;
		byte[] buffer = isTripleDes ? TripleDES.decode(pinData, expandDKey2TKey(pinKey)) : DES.decode(pinData, pinKey);
		
		byte[] pinBlock = new byte[8];
		for(int i1 = 0; i1 < 8; i1++ )
			pinBlock[i1] = (byte)(panBlock[i1] ^ buffer[i1]);
		
		String pinBlockHex = HexDump.toHexString(pinBlock);
		int pinLen 		= 0;
		try {
		    pinLen = Integer.parseInt(pinBlockHex.substring(0, 2));
		} catch (Exception e) {
		}
		
		pinLen 			= Math.min(pinLen, MAX_PIN_LEN);
		String pin 		= pinBlockHex.substring(2, pinLen + 2);
		
		return pin;
	}
	
	public static String decode(String pinBlock, String cardno, String pinKey) {	
		byte[] bPinKey = HexDump.toByteArray(pinKey);
		byte[] bPinBlock = HexDump.toByteArray(pinBlock);
		
		return decode(bPinBlock, cardno, bPinKey);
	}
}
