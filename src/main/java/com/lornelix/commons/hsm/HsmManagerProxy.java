/*
 * Forwards each HSM operation declared here (key conversion and creation, PIN, data, track, MAC,
 * key pair, certificate and signature) to the HsmManager a subclass returns from getProxy.
 * Arguments go in the same order, and the delegate's result comes back unchanged. getProxy is
 * called afresh on every forwarded call and nothing is cached, so a subclass can decide the target
 * per call. No argument is checked and no exception is caught, so nulls and failures reach the
 * delegate and its errors reach the caller as they are.
 */
package com.lornelix.commons.hsm;

import com.lornelix.commons.crypto.CertificateSubject;
import com.lornelix.commons.crypto.KeyPair;

import java.util.Map;

/**
 * 加密服务机加密解密代理类 *
 */
public abstract class HsmManagerProxy extends HsmManagerAdapter {

	/**
	 * This three-argument form passes the ZMK explicitly; the two-argument convertKeyToLMK further
	 * down passes none, so which key that one uses is left entirely to the delegate.
	 */
	@Override
	public String convertKeyToLMK(String zmkByLmk, String keyByZMK,
			String keyType) {
		return this.getProxy().convertKeyToLMK(zmkByLmk, keyByZMK, keyType);
	}

	@Override
	public String convertKeyToZMK(String zmkByLmk, String keyByLMK,
			String keyType) {
		return this.getProxy().convertKeyToZMK(zmkByLmk, keyByLMK, keyType);
	}

	/**
	 * At this level one cardno is passed; the five-argument convertPin below instead takes
	 * separate input and output account numbers.
	 */
	@Override
	public String convertPin(String keyIn, String keyOut, String pinData,
			String cardno) {
		return this.getProxy().convertPin(keyIn, keyOut, pinData, cardno);
	}

	/**
	 * Nothing is passed here, so any protecting key is chosen by the delegate; the next overload
	 * hands over the ZMK under LMK explicitly.
	 */
	@Override
	public KeyInfo createTMK() {
		return this.getProxy().createTMK();
	}

	@Override
	public KeyInfo createTMK(String zmkByLmk) {
		return this.getProxy().createTMK(zmkByLmk);
	}

	@Override
	public KeyInfo createTAK(String tmkByLmk) {
		return this.getProxy().createTAK(tmkByLmk);
	}

	@Override
	public KeyInfo createTPK(String tmkByLmk) {
		return this.getProxy().createTPK(tmkByLmk);
	}

	@Override
	public KeyInfo createTDK(String tmkByLmk) {
		return this.getProxy().createTDK(tmkByLmk);
	}

	/**
	 * The raw Map is handed back as the delegate built it, so its keys and value types are defined
	 * there, not by this class.
	 */
	@Override
	public Map createWorkKeys(String zmkByLMK) {
		return this.getProxy().createWorkKeys(zmkByLMK);
	}

	@Override
	public KeyInfo createZMK(String zmkByLmk) {
		return this.getProxy().createZMK(zmkByLmk);
	}

	@Override
	public KeyInfo createZAK(String zmkByLmk) {
		return this.getProxy().createZAK(zmkByLmk);
	}

	@Override
	public KeyInfo createZPK(String zmkByLmk) {
		return this.getProxy().createZPK(zmkByLmk);
	}

	@Override
	public KeyInfo createZEK(String zmkByLmk) {
		return this.getProxy().createZEK(zmkByLmk);
	}

	/**
	 * Byte arrays are passed by reference; whether the delegate copies or alters them is not
	 * decided here.
	 */
	@Override
	public byte[] decryptData(String keyByLMK, byte[] data, String algFlag) {
		return this.getProxy().decryptData(keyByLMK, data, algFlag);
	}

	@Override
	public byte[] encryptData(String keyByLMK, byte[] data, String algFlag) {
		return this.getProxy().encryptData(keyByLMK, data, algFlag);
	}

	@Override
	public String decryptPin(String keyByLMK, String pinData, String cardno) {
		return this.getProxy().decryptPin(keyByLMK, pinData, cardno);
	}

	@Override
	public String encryptPin(String keyByLMK, String pin, String cardno) {
		return this.getProxy().encryptPin(keyByLMK, pin, cardno);
	}

	@Override
	public String decryptTrack(String keyByLMK, String track, String algFlag) {
		return this.getProxy().decryptTrack(keyByLMK, track, algFlag);
	}

	@Override
	public String encryptTrack(String keyByLMK, String track, String algFlag) {
		return this.getProxy().encryptTrack(keyByLMK, track, algFlag);
	}

	/**
	 * The string and byte-array forms of genMac and verifyMac stay distinct overloads when
	 * forwarded, so each reaches the delegate's matching overload rather than being converted
	 * here.
	 */
	@Override
	public String genMac(String data, String keyByLMK) {
		return this.getProxy().genMac(data, keyByLMK);
	}

	@Override
	public String genMac(byte[] data, String keyByLMK) {
		return this.getProxy().genMac(data, keyByLMK);
	}

	@Override
	public boolean verifyMac(String data, String mac, String keyByLMK) {
		return this.getProxy().verifyMac(data, mac, keyByLMK);
	}

	@Override
	public boolean verifyMac(byte[] data, byte[] mac, String keyByLMK) {
		return this.getProxy().verifyMac(data, mac, keyByLMK);
	}

	@Override
	public String genMac919(byte[] data, String keyByLmk) {
		return this.getProxy().genMac919(data, keyByLmk);
	}

	@Override
	public String genMac99(byte[] data, String keyByLmk) {
		return this.getProxy().genMac99(data, keyByLmk);
	}

	@Override
	public String genMacEncryptXor(byte[] data, String keyByLMK) {
		return this.getProxy().genMacEncryptXor(data, keyByLMK);
	}

	@Override
	public String genMacEcb(byte[] data, String keyByLmk) {
		return this.getProxy().genMacEcb(data, keyByLmk);
	}

	@Override
	public String getCheckValue(String key) {
		return this.getProxy().getCheckValue(key);
	}

	/**
	 * The overloads from here on add an alg argument, which is passed through untouched, just as
	 * the earlier forms pass their arguments.
	 */
	@Override
	public String convertKeyToLMK(String zmkByLmk, String keyByZMK, String keyType, String alg) {
		return this.getProxy().convertKeyToLMK(zmkByLmk, keyByZMK, keyType, alg);
	}

	@Override
	public String convertKeyToLMK(String keyByZMK, String keyType) {
		return this.getProxy().convertKeyToLMK(keyByZMK, keyType);
	}

	@Override
	public String convertKeyToZMK(String keyByLMK, String keyType) {
		return this.getProxy().convertKeyToZMK(keyByLMK, keyType);
	}

	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut) {
		return this.getProxy().convertPin(keyIn, keyOut, pinBlock, panIn, panOut);
	}

	@Override
	public String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut, String algIn, String algOut) {
		return this.getProxy().convertPin(keyIn, keyOut, pinBlock, panIn, panOut, algIn, algOut);
	}

	@Override
	public KeyInfo createTAK(String tmkByLMK, String alg) {
		return this.getProxy().createTAK(tmkByLMK, alg);
	}

	@Override
	public KeyInfo createTDK(String tmkByLMK, String alg) {
		return this.getProxy().createTDK(tmkByLMK, alg);
	}

	@Override
	public KeyInfo createTMK(String zmkByLMK, String alg) {
		return this.getProxy().createTMK(zmkByLMK, alg);
	}

	@Override
	public KeyInfo createTPK(String tmkByLMK, String alg) {
		return this.getProxy().createTPK(tmkByLMK, alg);
	}

	@Override
	public Map createWorkKeys(String zmkByLMK, String alg) {
		return this.getProxy().createWorkKeys(zmkByLMK, alg);
	}

	@Override
	public KeyInfo createZAK(String zmkByLMK, String alg) {
		return this.getProxy().createZAK(zmkByLMK, alg);
	}

	@Override
	public KeyInfo createZEK(String zmkByLMK, String alg) {
		return this.getProxy().createZEK(zmkByLMK, alg);
	}

	@Override
	public KeyInfo createZMK(String zmkByLMK, String alg) {
		return this.getProxy().createZMK(zmkByLMK, alg);
	}

	@Override
	public KeyInfo createZPK(String zmkByLMK, String alg) {
		return this.getProxy().createZPK(zmkByLMK, alg);
	}

	@Override
	public String decryptPin(String keyByLMK, String pinBlock, String pan, String alg) {
		return this.getProxy().decryptPin(keyByLMK, pinBlock, pan, alg);
	}

	@Override
	public String encryptPin(String keyByLMK, String pin, String pan, String alg) {
		return this.getProxy().encryptPin(keyByLMK, pin, pan, alg);
	}

	@Override
	public String genMac919(byte[] data, String keyByLMK, String alg) {
		return this.getProxy().genMac919(data, keyByLMK, alg);
	}

	@Override
	public String genMac99(byte[] data, String keyByLMK, String alg) {
		return this.getProxy().genMac99(data, keyByLMK, alg);
	}

	@Override
	public String genMacEcb(byte[] data, String keyByLMK, String alg) {
		return this.getProxy().genMacEcb(data, keyByLMK, alg);
	}

	@Override
	public String genMacEncryptXor(byte[] data, String keyByLMK, String alg) {
		return this.getProxy().genMacEncryptXor(data, keyByLMK, alg);
	}

	/**
	 * With no keysize, the size of the generated pair is left to the delegate; the next overload
	 * forwards an explicit int.
	 */
	@Override
	public KeyPair generateKeyPair() {
		return this.getProxy().generateKeyPair();
	}

	@Override
	public KeyPair generateKeyPair(int keysize) {
		return this.getProxy().generateKeyPair(keysize);
	}

	/**
	 * The dates travel as strings without parsing, so their accepted format is whatever the
	 * delegate accepts.
	 */
	@Override
	public byte[] getSelfCertificate(KeyPair keyPair, CertificateSubject subject, String firstDate, String lastDate) {
		return this.getProxy().getSelfCertificate(keyPair, subject, firstDate, lastDate);
	}

	/**
	 * sn is forwarded as given; no record of issued serial numbers is kept in this class.
	 */
	@Override
	public byte[] issuingCertificate(KeyPair issuerKeyPair, byte[] issuerCertificate, KeyPair keyPair, CertificateSubject subject, String firstDate, String lastDate, int sn) {
		return this.getProxy().issuingCertificate(issuerKeyPair, issuerCertificate, keyPair, subject, firstDate, lastDate, sn);
	}

	@Override
	public byte[] sign(KeyPair keyPair, byte[] data, String sigAlg) {
		return this.getProxy().sign(keyPair, data, sigAlg);
	}

	/**
	 * The shorter sign and verifySign forms pass no sigAlg, so the algorithm for them is chosen by
	 * the delegate.
	 */
	@Override
	public byte[] sign(KeyPair keyPair, byte[] data) {
		return this.getProxy().sign(keyPair, data);
	}

	@Override
	public boolean verifySign(KeyPair keyPair, byte[] data, byte[] sign, String sigAlg) {
		return this.getProxy().verifySign(keyPair, data, sign, sigAlg);
	}

	@Override
	public boolean verifySign(KeyPair keyPair, byte[] data, byte[] sign) {
		return this.getProxy().verifySign(keyPair, data, sign);
	}

	@Override
	public KeyPair decryptPrivateKey(KeyPair keyPair) {
		return this.getProxy().decryptPrivateKey(keyPair);
	}

	/**
	 * Supplies the target of every forwarded call and is invoked once per call; if it returns
	 * null, the forwarding line throws NullPointerException.
	 */
	protected abstract HsmManager getProxy();

}
