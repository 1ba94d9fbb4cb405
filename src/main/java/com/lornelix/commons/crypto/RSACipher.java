/*
 * Wraps javax.crypto.Cipher for RSA encryption and decryption with a public key, a private key or
 * a certificate. The constructor checks the transformation once and stores it. Each encode or
 * decode call then builds its own Cipher, initialises it and runs doFinal over the whole input.
 * Any exception on that path is rethrown as IllegalArgumentException, so callers see no checked
 * exceptions.
 */
package com.lornelix.commons.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

/**
 * RSA 密钥加密，解密封装类。
 * 
 */
public class RSACipher {

    /**
     * 加密器/模式/填充方式. 默认"RSA/ECB/PKCS1Padding"
     */
    private final String transformation;

    /**
     * 构造实例，使用默认 transformation. 默认"RSA/ECB/PKCS1Padding"
     */
    public RSACipher() {
        this("RSA/ECB/PKCS1Padding");
    }

    /**
     * 构造实例
     * 
     * @param transformation
     * 加密器/模式/填充方式，不能为null，"RSA" 起始
     */
    public RSACipher(final String transformation) {
        if (transformation == null) {
            throw new IllegalArgumentException("transformation is null");
        }

        // The prefix test runs before any provider lookup, so for example 'AES/ECB/PKCS5Padding'
        // is rejected without touching Cipher.
        if (!transformation.startsWith("RSA")) {
            throw new IllegalArgumentException(transformation);
        }

        try {
            // The Cipher built here is discarded; the call only proves that a provider supports
            // the transformation, so a bad mode or padding fails at construction rather than on
            // first use.
            Cipher.getInstance(transformation);
        } catch (final Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        this.transformation = transformation;
    }

    /**
     * 加密
     * 
     * @param cert
     * 证书，公钥取自该证书。不能为null
     * @param data
     * 输入数据。不能为null
     * @return 输出数据
     */
    public byte[] encode(final Certificate cert, final byte[] data) {
        try {
            // A fresh Cipher per call means the instance holds no per-call state and calls never
            // share one Cipher.
            final Cipher cipher4Encrypt = Cipher.getInstance(transformation);
            // Initialising with a certificate uses its public key; an X.509 certificate whose
            // critical key-usage extension forbids this use makes init throw InvalidKeyException.
            cipher4Encrypt.init(Cipher.ENCRYPT_MODE, cert);
            // doFinal handles one RSA block: with PKCS1Padding the input may be at most the
            // modulus length minus 11 bytes, e.g. 256 - 11 = 245 bytes for a 2048-bit key. Longer
            // data fails with IllegalBlockSizeException, which is wrapped below.
            final byte[] encryptOut = cipher4Encrypt.doFinal(data);

            return encryptOut;
        } catch (final Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 加密
     * 
     * @param key
     * 公钥。不能为null
     * @param data
     * 输入数据。不能为null
     * @return 输出数据
     */
    public byte[] encode(final PublicKey key, final byte[] data) {
        try {
            final Cipher cipher4Encrypt = Cipher.getInstance(transformation);
            cipher4Encrypt.init(Cipher.ENCRYPT_MODE, key);
            final byte[] encryptOut = cipher4Encrypt.doFinal(data);

            return encryptOut;
        } catch (final Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 加密
     * 
     * @param key
     * 私钥。不能为null
     * @param data
     * 输入数据。不能为null
     * @return 输出数据
     */
    public byte[] encode(final PrivateKey key, final byte[] data) {
        try {
            final Cipher cipher4Encrypt = Cipher.getInstance(transformation);
            // Encrypting with the private key gives data that decode(PublicKey, ...) reverses.
            cipher4Encrypt.init(Cipher.ENCRYPT_MODE, key);
            final byte[] encryptOut = cipher4Encrypt.doFinal(data);

            return encryptOut;
        } catch (final Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 解密
     * 
     * @param key
     * 私钥。不能为null
     * @param data
     * 输入数据。不能为null
     * @return 输出数据
     */
    public byte[] decode(final PrivateKey key, final byte[] data) {
        try {
            final Cipher cipher4Decrypt = Cipher.getInstance(transformation);
            cipher4Decrypt.init(Cipher.DECRYPT_MODE, key);
            // The ciphertext can be at most one modulus long, 256 bytes for a 2048-bit key;
            // padding is checked and removed here, so a wrong key shows up as a wrapped exception.
            final byte[] decryptOut = cipher4Decrypt.doFinal(data);

            return decryptOut;
        } catch (final Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 解密
     * 
     * @param key
     * 公钥。不能为null
     * @param data
     * 输入数据。不能为null
     * @return 输出数据
     */
    public byte[] decode(final PublicKey key, final byte[] data) {
        try {
            final Cipher cipher4Decrypt = Cipher.getInstance(transformation);
            cipher4Decrypt.init(Cipher.DECRYPT_MODE, key);
            final byte[] decryptOut = cipher4Decrypt.doFinal(data);

            return decryptOut;
        } catch (final Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 解密
     * 
     * @param cert
     * 证书，公钥取自该证书。不能为null
     * @param data
     * 输入数据。不能为null
     * @return 输出数据
     */
    public byte[] decode(final Certificate cert, final byte[] data) {
        try {
            final Cipher cipher4Decrypt = Cipher.getInstance(transformation);
            cipher4Decrypt.init(Cipher.DECRYPT_MODE, cert);
            final byte[] decryptOut = cipher4Decrypt.doFinal(data);

            return decryptOut;
        } catch (final Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

}
