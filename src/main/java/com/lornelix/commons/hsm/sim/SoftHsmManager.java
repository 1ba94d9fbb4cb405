/*
 * Simulates a hardware security module in software: working keys travel as hex ciphertext under a
 * local master key (LMK) or a zone/terminal master key, and operations decrypt them with Triple
 * DES in memory, do the work, and re-encrypt the result. Key-creation methods draw a random key,
 * encrypt it under both the LMK and a master key, and return both in a KeyInfo, each followed by
 * the check value from getCheckValue. PIN, MAC and data methods first recover their key through
 * decodeKeyByLMK, then call ANSIx98, ANSIx919, ANSIx99, EcbMac, DES or TripleDES. RSA private keys
 * are kept padded and LMK-encrypted inside KeyPair and are decrypted only to sign, issue
 * certificates or export them. The LMK is a static field that getLMK rereads on each call, so all
 * instances share it.
 */
package com.lornelix.commons.hsm.sim;

import com.lornelix.commons.crypto.ANSIx919;
import com.lornelix.commons.crypto.ANSIx98;
import com.lornelix.commons.crypto.ANSIx99;
import com.lornelix.commons.crypto.CertificateSubject;
import com.lornelix.commons.crypto.DES;
import com.lornelix.commons.crypto.EcbMac;
import com.lornelix.commons.crypto.KeyPair;
import com.lornelix.commons.crypto.KeyReader;
import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.hsm.HsmException;
import com.lornelix.commons.hsm.HsmManagerAdapter;
import com.lornelix.commons.hsm.KeyInfo;
import com.lornelix.commons.util.ArrayUtil;
import com.lornelix.commons.util.DateTimeUtil;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.RandomUtils;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;

import javax.crypto.Cipher;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateIssuerName;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateSubjectName;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * 安全模块软件模拟
 */
public class SoftHsmManager extends HsmManagerAdapter {
    /**
     * Hex master key used as the starting value of LMK.
     */
    protected static final String LMK_DEFAULT = "11111111111111112222222222222222";
    /**
     * Static and not final, so every instance sees the same value, and getLMK reads it afresh on
     * each call; a subclass that reassigns it changes the key used by instances that already
     * exist.
     */
    protected static String LMK = LMK_DEFAULT;

    /**
     * Hex ZMK ciphertext under the LMK; getZMK decrypts it on every use rather than caching the
     * clear key.
     */
    protected final String zmkByLMK;
    /**
     * Length in hex characters of keys made by createTAK: 16 gives an 8-byte single-DES key, 32 a
     * 16-byte key; the constructor rejects any other value.
     */
    protected final int takLen;

    /**
     * Passes the current LMK hex as the ZMK ciphertext, so the default ZMK is the LMK decrypted
     * under itself.
     */
    public SoftHsmManager() {
        this(LMK);
    }

    /**
     * Uses a TAK length of 16 hex characters, i.e. an 8-byte TAK.
     */
    public SoftHsmManager(String zmkByLMK) {
        this(zmkByLMK, 16);
    }

    /**
     * Only takLen is validated here; a malformed zmkByLMK is not noticed until getZMK first
     * decodes it.
     */
    public SoftHsmManager(String zmkByLMK, int takLen) {
        this.zmkByLMK = zmkByLMK;

        if (takLen != 16 && takLen != 32) {
            throw new IllegalArgumentException("takLen=" + takLen);
        }
        this.takLen = takLen;
    }

    /**
     * Builds a new byte array from the hex string on each call, so callers may not rely on a
     * shared instance.
     */
    protected byte[] getLMK() {
        return HexDump.toByteArray(LMK);
    }

    protected byte[] getZMK() {
        return decodeKeyByLMK(this.zmkByLMK);
    }

    /**
     * 根据key计算校验码
     */
    protected String getCheckValue(byte[] key) {
        // Encrypts one block of eight zero bytes under the key and returns the whole cipher block
        // as hex; keys of 16 bytes or more go through TripleDES, shorter ones through DES, e.g. a
        // 16-byte TMK uses TripleDES and an 8-byte TAK uses DES.
        byte[] zeroBytes = new byte[8];
        if (key.length >= 16) {
            byte[] checkVal = TripleDES.encode(zeroBytes, key);
            return HexDump.toHexString(checkVal);
        } else {
            byte[] checkVal = DES.encode(zeroBytes, key);
            return HexDump.toHexString(checkVal);
        }
    }

    /**
     * 用LMK解密key
     *
     * @param keyByLMK 经LMK加密的key
     */
    protected byte[] decodeKeyByLMK(String keyByLMK) {
        // Hex decode followed by Triple DES decryption under the LMK; the clear key is as long as
        // whatever TripleDES.decode returns for that ciphertext.
        byte[] key = HexDump.toByteArray(keyByLMK);
        return TripleDES.decode(key, getLMK());
    }

    /**
     * 用ZMK解密key
     *
     * @param keyByZMK 经ZMK加密的key
     */
    protected byte[] decodeKeyByZMK(String keyByZMK) {
        // Two decryptions in effect: getZMK first recovers the ZMK from zmkByLMK, then the given
        // ciphertext is decrypted under it.
        byte[] key = HexDump.toByteArray(keyByZMK);
        return TripleDES.decode(key, getZMK());
    }

    /**
     * The alg argument picks how keyByZMK is wrapped; a null or unknown alg falls through to the
     * DES/3DES path because equalsIgnoreCase on a literal returns false for null.
     */
    @Override
    public String convertKeyToLMK(String zmkByLmk, String keyByZMK, String keyType, String alg) {
        // 根据ZMK的算法确定如何密钥格式化
        if ("RSA".equalsIgnoreCase(alg)) { // RSA公私钥
            // In the RSA case zmkByLmk holds an LMK-encrypted RSA private key, and keyByZMK is RSA
            // PKCS#1 ciphertext of the key; any failure is rethrown as HsmException with the cause
            // kept.
            try {
                byte[] zmkByLmkB = HexDump.toByteArray(zmkByLmk);
                byte[] zmk = TripleDES.decode(zmkByLmkB, getLMK()); // 解密RSA密钥
                RSAPrivateKey priKey = KeyReader.toRSAPrivateKey(zmk); // 转成对象

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, priKey);

                byte[] keyByZMKb = HexDump.toByteArray(keyByZMK);
                byte[] key = cipher.doFinal(keyByZMKb); // RSA解密key

                // Same output layout as the other conversions: LMK ciphertext hex followed by the
                // check value of the clear key.
                byte[] keyByLMK = TripleDES.encode(key, getLMK());
                String keyByLMKs = HexDump.toHexString(keyByLMK);
                String checkValue = getCheckValue(key);
                return keyByLMKs + checkValue;
            } catch (Exception e) {
                throw new HsmException(e.getMessage(), e);
            }
        } else if ("NONE".equalsIgnoreCase(alg)) { // 未加密的密钥
            // In the NONE case keyByZMK is the clear key in hex, so it is encrypted under the LMK
            // without any unwrapping.
            byte[] key = HexDump.toByteArray(keyByZMK);
            byte[] keyByLMK = TripleDES.encode(key, getLMK());
            String keyByLMKs = HexDump.toHexString(keyByLMK);
            String checkValue = getCheckValue(key);
            return keyByLMKs + checkValue;
        } else { // DES, 3DES
            return this.convertKeyToLMK(zmkByLmk, keyByZMK, keyType);
        }
    }

    /**
     * Decrypts the key under the given ZMK, re-encrypts it under the LMK and appends the check
     * value of the clear key; the check value lets the caller confirm both sides hold the same
     * key.
     */
    @Override
    public String convertKeyToLMK(String zmkByLMK, String keyByZMK, String keyType) {
        byte[] zmkBytes = decodeKeyByLMK(zmkByLMK);
        byte[] keyBytes = HexDump.toByteArray(keyByZMK);
        byte[] plainKey = TripleDES.decode(keyBytes, zmkBytes);
        byte[] keyByLMK = TripleDES.encode(plainKey, getLMK());
        String checkValue = getCheckValue(plainKey);
        String result = HexDump.toHexString(keyByLMK) + checkValue;
        return result;
    }

    /**
     * Uses the instance ZMK set in the constructor.
     */
    @Override
    public String convertKeyToLMK(String keyByZMK, String keyType) {
        return convertKeyToLMK(this.zmkByLMK, keyByZMK, keyType);
    }

    /**
     * Reverse of convertKeyToLMK: the LMK ciphertext is opened and the clear key is re-encrypted
     * under the given ZMK, with the same check-value suffix.
     */
    @Override
    public String convertKeyToZMK(String zmkByLMK, String keyByLMK, String keyType) {
        byte[] keyBytes = HexDump.toByteArray(keyByLMK);
        byte[] plainKey = TripleDES.decode(keyBytes, getLMK());

        byte[] zmkBytes = decodeKeyByLMK(zmkByLMK);
        byte[] keyByZMK = TripleDES.encode(plainKey, zmkBytes);
        String checkValue = getCheckValue(plainKey);
        String result = HexDump.toHexString(keyByZMK) + checkValue;
        return result;
    }

    /**
     * Uses the instance ZMK set in the constructor.
     */
    @Override
    public String convertKeyToZMK(String keyByLMK, String keyType) {
        return convertKeyToZMK(this.zmkByLMK, keyByLMK, keyType);
    }

    /**
     * Both keys arrive under the LMK; the PIN is recovered in clear from the ANSI X9.8 block and
     * re-encrypted under keyOut with the same PAN, so only the encrypting key changes.
     */
    @Override
    public String convertPin(String keyIn, String keyOut, String pinBlock, String pan) {
        byte[] keyInBytes = HexDump.toByteArray(keyIn);
        keyInBytes = TripleDES.decode(keyInBytes, getLMK());

        byte[] keyOutBytes = HexDump.toByteArray(keyOut);
        keyOutBytes = TripleDES.decode(keyOutBytes, getLMK());

        byte[] pinBlockBytes = HexDump.toByteArray(pinBlock);
        String pin = ANSIx98.decode(pinBlockBytes, pan, keyInBytes);

        byte[] pinByKeyOut = ANSIx98.encode(pin, pan, keyOutBytes);
        String result = HexDump.toHexString(pinByKeyOut);
        return result;
    }

    @Override
    public String convertPin(String keyIn, String keyOut, String pinBlock, String panIn, String panOut) {
        byte[] keyInBytes = HexDump.toByteArray(keyIn);
        keyInBytes = TripleDES.decode(keyInBytes, getLMK());

        byte[] keyOutBytes = HexDump.toByteArray(keyOut);
        keyOutBytes = TripleDES.decode(keyOutBytes, getLMK());

        byte[] pinBlockBytes = HexDump.toByteArray(pinBlock);
        String pin = ANSIx98.decode(pinBlockBytes, panIn, keyInBytes);

        byte[] pinByKeyOut = ANSIx98.encode(pin, panOut, keyOutBytes);
        String result = HexDump.toHexString(pinByKeyOut);
        return result;
    }

    /**
     * The TAK length follows takLen, unlike the other generators, which always make 32-hex keys;
     * the new key is encrypted under the TMK (not the ZMK), and that ciphertext is stored in the
     * cipherByZMK field.
     */
    @Override
    public KeyInfo createTAK(String tmkByLMK) {
        String plainKey = RandomUtils.randomHex(this.takLen);
        byte[] plainKeyBytes = HexDump.toByteArray(plainKey);

        byte[] tmk = decodeKeyByLMK(tmkByLMK);
        byte[] keyByTMK = TripleDES.encode(plainKeyBytes, tmk);

        byte[] keyByLMK = TripleDES.encode(plainKeyBytes, getLMK());
        String checkValue = getCheckValue(plainKeyBytes);

        String keyByTMKstr = HexDump.toHexString(keyByTMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        // For 8-byte TAKs, the hex of eight zero bytes is appended to both ciphertexts before the
        // check value, so the fields keep the same layout as a double-length key; e.g. takLen 16
        // yields the ciphertext hex, then the zero hex, then the DES check value.
        if (this.takLen <= 16) {
            String zero = HexDump.toHexString(new byte[8]);
            keyByTMKstr += zero;
            keyByLMKstr += zero;
        }

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByTMKstr + checkValue);
        return keyInfo;
    }

    /**
     * Makes a 16-byte key and encrypts it under the instance ZMK and under the LMK; the check
     * value comes from the TripleDES branch since the key is 16 bytes.
     */
    @Override
    public KeyInfo createTMK() {
        String plainKey = RandomUtils.randomHex(32);
        byte[] plainKeyBytes = HexDump.toByteArray(plainKey);
        byte[] keyByZMK = TripleDES.encode(plainKeyBytes, getZMK());
        byte[] keyByLMK = TripleDES.encode(plainKeyBytes, getLMK());
        String checkValue = getCheckValue(plainKeyBytes);

        String keyByZMKstr = HexDump.toHexString(keyByZMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByZMKstr + checkValue);
        return keyInfo;
    }

    /**
     * The zmk argument is LMK ciphertext; it is decrypted here and used in place of the instance
     * ZMK.
     */
    @Override
    public KeyInfo createTMK(String zmk) {
        String plainKey = RandomUtils.randomHex(32);
        byte[] plainKeyBytes = HexDump.toByteArray(plainKey);
        byte[] keyByZMK = TripleDES.encode(plainKeyBytes, decodeKeyByLMK(zmk));
        byte[] keyByLMK = TripleDES.encode(plainKeyBytes, getLMK());
        String checkValue = getCheckValue(plainKeyBytes);

        String keyByZMKstr = HexDump.toHexString(keyByZMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByZMKstr + checkValue);
        return keyInfo;
    }

    /**
     * The new 16-byte key is encrypted under the given TMK; cipherByZMK therefore holds TMK
     * ciphertext.
     */
    @Override
    public KeyInfo createTPK(String tmkByLMK) {
        String plainKey = RandomUtils.randomHex(32);
        byte[] plainKeyBytes = HexDump.toByteArray(plainKey);

        byte[] tmk = decodeKeyByLMK(tmkByLMK);
        byte[] keyByTMK = TripleDES.encode(plainKeyBytes, tmk);

        byte[] keyByLMK = TripleDES.encode(plainKeyBytes, getLMK());
        String checkValue = getCheckValue(plainKeyBytes);

        String keyByTMKstr = HexDump.toHexString(keyByTMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByTMKstr + checkValue);
        return keyInfo;
    }

    /**
     * Follows the same steps as createTPK; only the role the caller gives the key differs.
     */
    @Override
    public KeyInfo createTDK(String tmkByLMK) {
        String plainKey = RandomUtils.randomHex(32);
        byte[] plainKeyBytes = HexDump.toByteArray(plainKey);

        byte[] tmk = decodeKeyByLMK(tmkByLMK);
        byte[] keyByTMK = TripleDES.encode(plainKeyBytes, tmk);

        byte[] keyByLMK = TripleDES.encode(plainKeyBytes, getLMK());
        String checkValue = getCheckValue(plainKeyBytes);

        String keyByTMKstr = HexDump.toHexString(keyByTMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByTMKstr + checkValue);
        return keyInfo;
    }

    /**
     * A new ZMK is produced by the TMK path, so it comes back encrypted under the given zone key
     * and the LMK.
     */
    @Override
    public KeyInfo createZMK(String zmkByLMK) {
        return createTMK(zmkByLMK);
    }

    /**
     * Always a 32-hex key, even when takLen is 16; the local name keyByTMK here holds the
     * ciphertext under the given ZMK.
     */
    @Override
    public KeyInfo createZAK(String zmkByLMK) {
        String plainKey = RandomUtils.randomHex(32);
        byte[] plainKeyBytes = HexDump.toByteArray(plainKey);

        byte[] zmk = decodeKeyByLMK(zmkByLMK);
        byte[] keyByTMK = TripleDES.encode(plainKeyBytes, zmk);

        byte[] keyByLMK = TripleDES.encode(plainKeyBytes, getLMK());

        String checkValue = getCheckValue(plainKeyBytes);

        String keyByTMKstr = HexDump.toHexString(keyByTMK);
        String keyByLMKstr = HexDump.toHexString(keyByLMK);

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setCipherByLMK(keyByLMKstr + checkValue);
        keyInfo.setCipherByZMK(keyByTMKstr + checkValue);
        return keyInfo;
    }

    /**
     * Reuses createTPK, so the zone PIN key is encrypted under the given zone key.
     */
    @Override
    public KeyInfo createZPK(String zmkByLMK) {
        return createTPK(zmkByLMK);
    }

    /**
     * Reuses createTDK, so the zone encryption key is encrypted under the given zone key.
     */
    @Override
    public KeyInfo createZEK(String zmkByLMK) {
        return createTDK(zmkByLMK);
    }

    @Override
    public String decryptPin(String keyByLMK, String pinBlock, String pan) {
        // Returns the clear PIN that ANSIx98.decode recovers with the account number.
        byte[] pinKey = decodeKeyByLMK(keyByLMK);
        byte[] pinBlockBytes = HexDump.toByteArray(pinBlock);
        String result = ANSIx98.decode(pinBlockBytes, pan, pinKey);
        return result;
    }

    @Override
    public String encryptPin(String keyByLMK, String pin, String cardno) {
        // The card number is the account number that ANSIx98.encode binds into the block.
        byte[] pinKey = decodeKeyByLMK(keyByLMK);
        byte[] pinBlock = ANSIx98.encode(pin, cardno, pinKey);
        String result = HexDump.toHexString(pinBlock);
        return result;
    }

    @Override
    public String genMac(String data, String keyByLMK) {
        // data must be a hex string; it is turned into bytes and MACed with the ECB method, not
        // treated as text.
        byte[] dataBytes = HexDump.toByteArray(data);
        return genMac(dataBytes, keyByLMK);
    }

    @Override
    public String genMac(byte[] data, String keyByLMK) {
        // The default MAC in this simulator is the ECB method.
        return genMacEcb(data, keyByLMK);
    }

    @Override
    public String genMac919(byte[] data, String keyByLMK) {
        byte[] macKey = decodeKeyByLMK(keyByLMK);
        // ANSIx919.mac takes the key first and the data second, the opposite order to EcbMac.mac.
        byte[] mac = ANSIx919.mac(macKey, data);
        String result = HexDump.toHexString(mac);
        return result;
    }

    @Override
    public String genMac99(byte[] data, String keyByLMK) {
        byte[] macKey = decodeKeyByLMK(keyByLMK);
        // Same key handling as genMac919, computing the ANSI X9.9 MAC instead.
        byte[] mac = ANSIx99.mac(macKey, data);
        String result = HexDump.toHexString(mac);
        return result;
    }

    @Override
    public String genMacEcb(byte[] data, String keyByLMK) {
        byte[] macKey = decodeKeyByLMK(keyByLMK);
        // EcbMac.mac takes the data first and the key second.
        byte[] mac = EcbMac.mac(data, macKey);
        String result = HexDump.toHexString(mac);
        return result;
    }

    @Override
    public String genMacEncryptXor(byte[] data, String keyByLMK) {
        byte[] macKey = decodeKeyByLMK(keyByLMK);
        // The data is folded by ArrayUtil.xorPer8Bytes and the result is encrypted once, using the
        // same key-length rule as getCheckValue: 16 bytes or more uses TripleDES, otherwise DES.
        byte[] buffer = ArrayUtil.xorPer8Bytes(data);

        byte[] mac;
        if (macKey.length >= 16) {
            mac = TripleDES.encode(buffer, macKey);
        } else {
            mac = DES.encode(buffer, macKey);
        }
        String result = HexDump.toHexString(mac);
        return result;
    }

    @Override
    public String getCheckValue(String keyByZMK) {
        // Unlike the protected overload, this takes a key under the instance ZMK, decrypts it
        // there and returns the check value of the clear key.
        byte[] plainKey = decodeKeyByZMK(keyByZMK);
        String result = getCheckValue(plainKey);
        return result;
    }

    @Override
    public byte[] decryptData(String keyByLMK, byte[] data, String algFlag) {
        // The cipher is chosen only by the clear key length, 16 bytes or more uses TripleDES,
        // otherwise DES; block-size rules for data are left to those classes.
        byte[] key = decodeKeyByLMK(keyByLMK);
        if (key.length >= 16) {
            return TripleDES.decode(data, key);
        } else {
            return DES.decode(data, key);
        }
    }

    @Override
    public byte[] encryptData(String keyByLMK, byte[] data, String algFlag) {
        // Same key-length rule as decryptData, in the encrypt direction.
        byte[] key = decodeKeyByLMK(keyByLMK);
        if (key.length >= 16) {
            return TripleDES.encode(data, key);
        } else {
            return DES.encode(data, key);
        }
    }

    @Override
    public String decryptTrack(String keyByLMK, String track, String algFlag) {
        // Behaviour comes entirely from HsmManagerAdapter.
        return super.decryptTrack(keyByLMK, track, algFlag);
    }

    @Override
    public String encryptTrack(String keyByLMK, String track, String algFlag) {
        // Behaviour comes entirely from HsmManagerAdapter.
        return super.encryptTrack(keyByLMK, track, algFlag);
    }

    @Override
    public KeyPair generateKeyPair() {
        // Default RSA modulus size is 1024 bits.
        return this.generateKeyPair(1024);
    }

    @Override
    public KeyPair generateKeyPair(int keysize) {
        try {
            // The private key is padded to a multiple of 8 bytes so it fits Triple DES blocks,
            // then stored as LMK ciphertext hex; the public key stays in clear hex; an invalid
            // keysize raises the unchecked InvalidParameterException, which is not caught here.
            KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
            keygen.initialize(keysize, new SecureRandom());
            java.security.KeyPair keyPair = keygen.genKeyPair();
            byte[] pri = keyPair.getPrivate().getEncoded();
            byte[] pub = keyPair.getPublic().getEncoded();

            // 补齐到8字节的倍数后再用LMK加密私钥
            pri = ArrayUtil.rightPadToMultiOf8Bytes(pri);
            pri = TripleDES.encode(pri, getLMK());

            KeyPair kp = new KeyPair();
            kp.setPrivateKey(HexDump.toHexString(pri));
            kp.setPublicKey(HexDump.toHexString(pub));
            return kp;
        } catch (NoSuchAlgorithmException e) {
            // The cause is not attached to this HsmException, only its message.
            throw new HsmException(e.getMessage());
        }
    }

    /**
     * 生成自签名人证书<br>
     *
     * @throws HsmException 执行过程中发生错误时抛出此异常
     */
    @Override
    public byte[] getSelfCertificate(KeyPair keyPair, CertificateSubject subject, String firstDate, String lastDate) {
        try {
            // The same key pair signs and is certified, and the subject name is also used as the
            // issuer, which makes the certificate self-signed.
            byte[] pri = keyPair.getPrivateKeyBytes();
            byte[] pub = keyPair.getPublicKeyBytes();

            pri = TripleDES.decode(pri, getLMK()); // 先用LMK解密私钥

            PrivateKey privateKey = KeyReader.toRSAPrivateKey(pri);
            PublicKey publicKey = KeyReader.toRSAPublicKey(pub);

            // 根据私钥签名证书内容，自签名使用
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);

            X500Name me = new X500Name(subject.getSubject());

            Date firstDateTime = DateTimeUtil.toDate(firstDate);
            Date lastDateTime = DateTimeUtil.toDate(lastDate);
            // Moves the end time forward by 86,399,000 ms (one day minus one second), so if toDate
            // gives the start of lastDate the certificate expires at 23:59:59 that day; the
            // product fits in an int.
            lastDateTime.setTime(lastDateTime.getTime() + 24 * 60 * 60 * 1000 - 1000);// 当日过期

            CertificateValidity validity = new CertificateValidity(firstDateTime, lastDateTime);

            X509CertInfo info = new X509CertInfo();
            info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
            // The serial number is the start time in whole seconds cast to int, e.g.
            // 1,600,000,000,000 ms gives 1,600,000,000; later times beyond the int range wrap when
            // cast.
            info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber((int) (firstDateTime.getTime() / 1000)));
            AlgorithmId algID = AlgorithmId.get(signature.getAlgorithm());
            info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(algID));
            info.set(X509CertInfo.SUBJECT, me);
            info.set(X509CertInfo.KEY, new CertificateX509Key(publicKey));
            info.set(X509CertInfo.VALIDITY, validity);
            info.set(X509CertInfo.ISSUER, me);

            // sign builds the signature and re-encodes the certificate, so getEncoded returns the
            // signed DER bytes; any error becomes HsmException without the cause.
            X509CertImpl cert = new X509CertImpl(info);
            // 用私钥签名，同时重新编码该证书
            cert.sign(privateKey, signature.getAlgorithm());
            return cert.getEncoded();
        } catch (Exception e) {
            throw new HsmException(e.getMessage());
        }
    }

    /**
     * 用签发者的私钥和证书签发证书
     *
     * @throws HsmException 执行过程中发生错误时抛出此异常
     */
    @Override
    public byte[] issuingCertificate(KeyPair issuerKeyPair, byte[] issuerCertificate, KeyPair keyPair,
                                     CertificateSubject subject, String firstDate, String lastDate, int sn) {
        try {
            // The signing key comes from the issuer pair and the certified public key from the
            // subject pair, so the two pairs have distinct roles.
            byte[] pri = issuerKeyPair.getPrivateKeyBytes();
            byte[] pub = keyPair.getPublicKeyBytes();

            pri = TripleDES.decode(pri, getLMK()); // 先用LMK解密私钥

            PrivateKey privateKey = KeyReader.toRSAPrivateKey(pri);
            PublicKey publicKey = KeyReader.toRSAPublicKey(pub);

            // 用签发者私钥签名证书内容
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);

            // The issuer name is copied from the subject field of the issuer certificate, which
            // links the new certificate to it.
            X509CertImpl issuerCert = new X509CertImpl(issuerCertificate);
            X509CertInfo issuerInfo = (X509CertInfo) issuerCert.get("x509.info");
            X500Name issuerX500Name = (X500Name) issuerInfo.get(X509CertInfo.SUBJECT);

            Date firstDateTime = DateTimeUtil.toDate(firstDate);
            Date lastDateTime = DateTimeUtil.toDate(lastDate);
            // Same end-of-day extension as in getSelfCertificate.
            lastDateTime.setTime(lastDateTime.getTime() + 24 * 60 * 60 * 1000 - 1000);// 当日过期

            CertificateValidity validity = new CertificateValidity(firstDateTime, lastDateTime);

            X509CertInfo info = new X509CertInfo();
            info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
            // A positive sn is used as given; zero or negative falls back to the start time in
            // seconds, as in getSelfCertificate.
            if (sn <= 0) {
                info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber((int) (firstDateTime.getTime() / 1000)));
            } else {
                info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(sn));
            }
            AlgorithmId algID = AlgorithmId.get(signature.getAlgorithm());
            info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(algID));
            info.set(X509CertInfo.SUBJECT, new X500Name(subject.getSubject()));
            info.set(X509CertInfo.KEY, new CertificateX509Key(publicKey));
            info.set(X509CertInfo.VALIDITY, validity);
            info.set(X509CertInfo.ISSUER, issuerX500Name);

            // Signing re-encodes the certificate; errors become HsmException without the cause.
            X509CertImpl cert = new X509CertImpl(info);
            // 用私钥签名，同时重新编码该证书
            cert.sign(privateKey, signature.getAlgorithm());
            return cert.getEncoded();
        } catch (Exception e) {
            throw new HsmException(e.getMessage());
        }
    }

    @Override
    public byte[] sign(KeyPair keyPair, byte[] data, String sigAlg) {
        // The private key is decrypted under the LMK just for this call; sigAlg must be a name
        // that Signature.getInstance accepts for an RSA key.
        try {
            byte[] pri = keyPair.getPrivateKeyBytes();
            pri = TripleDES.decode(pri, getLMK()); // 先用LMK解密私钥

            PrivateKey privateKey = KeyReader.toRSAPrivateKey(pri);

            Signature signature = Signature.getInstance(sigAlg);
            signature.initSign(privateKey);
            signature.update(data);

            byte[] sign = signature.sign();
            return sign;
        } catch (Exception e) {
            throw new HsmException(e.getMessage(), e);
        }
    }

    /**
     * Defaults to SHA1WithRSA, matching the algorithm used for certificates.
     */
    @Override
    public byte[] sign(KeyPair keyPair, byte[] data) {
        return sign(keyPair, data, "SHA1WithRSA");
    }

    @Override
    public boolean verifySign(KeyPair keyPair, byte[] data, byte[] sign, String sigAlg) {
        // Needs only the clear public key, so the LMK is not used; a mismatched signature returns
        // false, while a malformed one or an unknown sigAlg is rethrown as HsmException.
        try {
            byte[] pub = keyPair.getPublicKeyBytes();

            PublicKey publicKey = KeyReader.toRSAPublicKey(pub);

            Signature signature = Signature.getInstance(sigAlg);
            signature.initVerify(publicKey);
            signature.update(data);

            return signature.verify(sign);
        } catch (Exception e) {
            throw new HsmException(e.getMessage(), e);
        }
    }

    @Override
    public boolean verifySign(KeyPair keyPair, byte[] data, byte[] sign) {
        // Defaults to SHA1WithRSA, the same default as sign.
        return verifySign(keyPair, data, sign, "SHA1WithRSA");
    }

    @Override
    public KeyPair decryptPrivateKey(KeyPair keyPair) {
        // Returns a new KeyPair and leaves the argument unchanged; parsing the decrypted buffer
        // and calling getEncoded stores the key's own encoding rather than the padded buffer made
        // by generateKeyPair.
        try {
            KeyPair newKeyPair = new KeyPair();
            newKeyPair.setEncoding(keyPair.getEncoding());
            newKeyPair.setPublicKey(keyPair.getPublicKey());

            byte[] priKeyBuf = keyPair.getPrivateKeyBytes();
            priKeyBuf = TripleDES.decode(priKeyBuf, getLMK());
            PrivateKey privateKey = KeyReader.toRSAPrivateKey(priKeyBuf);
            newKeyPair.setPrivateKey(privateKey.getEncoded());

            return newKeyPair;
        } catch (Exception e) {
            throw new HsmException(e.getMessage(), e);
        }
    }

}
