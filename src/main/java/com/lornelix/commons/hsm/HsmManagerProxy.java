package com.lornelix.commons.hsm;

import java.util.Map;

/**
 * 加密服务机加密解密代理类 *
 */
public abstract class HsmManagerProxy extends HsmManagerAdapter {

	/**
	 * Each override passes its arguments through in the same order and returns the delegate's
	 * result as is, adding no checks of its own.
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

	@Override
	public String convertPin(String keyIn, String keyOut, String pinData,
			String cardno) {
		return this.getProxy().convertPin(keyIn, keyOut, pinData, cardno);
	}

	/**
	 * The no-argument createTMK forwards to the delegate's no-argument form, not through
	 * createTMK(String).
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
	 * Returns the delegate's raw Map untouched; no key or value types are enforced here.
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
	 * The String and byte[] overloads forward to the matching overload on the delegate, chosen by
	 * the static parameter type.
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

	/**
	 * Both data and mac are byte arrays here, unlike the String overload above.
	 */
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
	 * Called afresh by every delegating method and never cached, so a subclass may route each call
	 * to a different HsmManager. A null return makes that method throw NullPointerException.
	 */
	protected abstract HsmManager getProxy();

}
