/*
 * Default HsmManager in which most operations throw UnsupportedOperationException, so a subclass
 * overrides only what its device supports. encryptTrack and decryptTrack are built on encryptData
 * and decryptData. They hex-pack the track, send one 8-byte window through the subclass's data
 * cipher and unpack the result. Both genMacXor overloads forward to the matching genMacEncryptXor,
 * so they work once that method is overridden. No state is held.
 */
package com.lornelix.commons.hsm;

import com.lornelix.commons.crypto.CertificateSubject;
import com.lornelix.commons.crypto.KeyPair;
import com.lornelix.commons.util.HexDump;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HsmManagerAdapter implements HsmManager {

	/**
	 * Each method that only throws gives UnsupportedOperationException with no message, until a
	 * subclass overrides it.
	 */
	@Override
	public String convertKeyToLMK(String zmkByLmk, String keyByZMK, String keyType, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String convertKeyToLMK(String zmkByLmk, String keyByZMK, String keyType) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String convertKeyToLMK(String keyByZMK, String keyType) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String convertKeyToZMK(String zmkByLmk, String keyByLMK, String keyType) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String convertKeyToZMK(String keyByLMK, String keyType) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String pan) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut, String algIn, String algOut) {
        throw new UnsupportedOperationException();
    }
	
	@Override
	public KeyInfo createTAK(String tmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createTAK(String tmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createTDK(String tmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createTDK(String tmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createTMK() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createTMK(String zmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createTMK(String zmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createTPK(String tmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createTPK(String tmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Map createWorkKeys(String zmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Map createWorkKeys(String zmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createZAK(String zmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createZAK(String zmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createZEK(String zmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createZEK(String zmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createZMK(String zmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createZMK(String zmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createZPK(String zmkByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyInfo createZPK(String zmkByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
    @Override
    public byte[] decryptData(String keyByLMK, byte[] data, String alg) {
        throw new UnsupportedOperationException();
    }
	
	@Override
	public String decryptPin(String keyByLMK, String pinBlock, String cardno) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String decryptPin(String keyByLMK, String pinBlock, String pan, String alg) {
	    throw new UnsupportedOperationException();
	}
	
	@Override
	public String decryptTrack(String keyByLMK, String track, String alg) {
		// An odd-length track gets a trailing "0" so it packs into whole bytes. For example, 37
		// characters become 38 digits, which is 19 bytes.
		int trackLen = StringUtils.length(track);
		
		byte[] trackBuf = HexDump.toByteArray((trackLen % 2 != 0)? track + "0":track);
		
		// the 8 bytes before the last byte of the track are encrypted
		byte[] data = new byte[8];
		// offset is the byte count minus 9: for 19 bytes, bytes 10..17 are processed and byte 18
		// stays unchanged. The packed track needs at least 9 bytes (17 or more characters);
		// otherwise offset is negative and the copy throws ArrayIndexOutOfBoundsException.
		int offset = trackBuf.length - (data.length + 1);		
		
		for(int i=0; i<data.length; i++){
			data[i] = trackBuf[offset + i];
		}
		
		// decryptData throws in this class, so decryptTrack works only in a subclass that
		// overrides it.
		byte[] data2 = this.decryptData(keyByLMK, data, alg);
		
		// Only the window is replaced; the bytes around it keep their original values.
		for(int i=0; i<data2.length; i++){
			trackBuf[offset + i] = data2[i];
		}
		
		String text = HexDump.toHexString(trackBuf);
		// Drops the padding digit added above, so 38 digits go back to 37.
		if(trackLen % 2 != 0){
			text = StringUtils.left(text, trackLen);
		}
		
		// Reverses the '=' to 'D' swap that encryptTrack makes before hex-packing.
		return text.replace('D', '=');
	}
	
	@Override
	public byte[] encryptData(String keyByLMK, byte[] data, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String encryptPin(String keyByLMK, String pin, String cardno) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String encryptPin(String keyByLMK, String pin, String pan, String alg) {
	    throw new UnsupportedOperationException();
	}
	
	@Override
	public String encryptTrack(String keyByLMK, String track, String alg) {
		// '=' is not a hex digit, so it becomes 'D' to let HexDump pack the track. A null track
		// fails here.
		String s = track.replace('=', 'D');
		
		int trackLen = StringUtils.length(s);
		byte[] trackBuf = HexDump.toByteArray((trackLen % 2 != 0)? s+"0":s);
		
		// the 8 bytes before the last byte of the track get encrypted
		byte[] data = new byte[8];
		// Same window as in decryptTrack: 8 bytes ending one byte before the end, so at least 17
		// characters are needed.
		int offset = trackBuf.length - (data.length + 1);
		
		for(int i=0; i<data.length; i++){
			data[i] = trackBuf[offset + i];
		}
		
		// encryptData throws in this class, so a subclass must override it for this method to
		// work.
		byte[] data2 = this.encryptData(keyByLMK, data, alg);
		
		for(int i=0; i<data2.length; i++){
			trackBuf[offset + i] = data2[i];
		}
		
		String text = HexDump.toHexString(trackBuf);
		if(trackLen % 2 != 0){
			text = StringUtils.left(text, trackLen);
		}

		// Unlike decryptTrack, the result keeps 'D' where the input had '='.
		return text;
	}
	
	@Override
	public String genMac(String data, String keyByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMac(byte[] data, String keyByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMac919(byte[] data, String keyByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMac919(byte[] data, String keyByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMac99(byte[] data, String keyByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMac99(byte[] data, String keyByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMacEcb(byte[] data, String keyByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMacEcb(byte[] data, String keyByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMacEncryptXor(byte[] data, String keyByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String genMacEncryptXor(byte[] data, String keyByLMK, String alg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
    public String genMacXor(byte[] data, String keyByLMK) {
        // Delegates through a virtual call, so whichever genMacEncryptXor a subclass provides
        // decides the result.
        return genMacEncryptXor(data, keyByLMK);
    }
	
	@Override
    public String genMacXor(byte[] data, String keyByLMK, String alg) {
        return genMacEncryptXor(data, keyByLMK, alg);
    }
	
	@Override
	public boolean verifyMac(String data, String mac, String keyByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean verifyMac(byte[] data, byte[] mac, String keyByLMK) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getCheckValue(String key) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyPair generateKeyPair() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyPair generateKeyPair(int keysize) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public byte[] getSelfCertificate(KeyPair keyPair,
			CertificateSubject subject, String firstDate, String lastDate) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public byte[] issuingCertificate(KeyPair issuerKeyPair,
			byte[] issuerCertificate, KeyPair keyPair,
			CertificateSubject subject, String firstDate, String lastDate,
			int sn) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public byte[] sign(KeyPair keyPair, byte[] data, String sigAlg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public byte[] sign(KeyPair keyPair, byte[] data) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean verifySign(KeyPair keyPair, byte[] data, byte[] sign,
			String sigAlg) {
		throw new UnsupportedOperationException();
	}
	
	@Override
    public boolean verifySign(KeyPair keyPair, byte[] data, byte[] sign) {
        throw new UnsupportedOperationException();
    }
	
	@Override
	public KeyPair decryptPrivateKey(KeyPair keyPair) {
		throw new UnsupportedOperationException();
	}

}
