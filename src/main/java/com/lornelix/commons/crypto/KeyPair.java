/*
 * Holds a public and a private key as text in hex or Base64 and converts between that text and raw
 * bytes. The byte setters encode with the current encoding and the byte getters decode with it. So
 * the encoding should be set before keys are stored, since changing it later does not re-encode
 * stored text.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.Base64;
import com.lornelix.commons.util.HexDump;

import java.io.Serializable;

/**
 * 密钥对信息
 * 
 */
public class KeyPair implements Serializable {
    private static final long serialVersionUID = 8319477227615838946L;
    public static final String ENCODING_HEX = "HEX";
    public static final String ENCODING_BASE64 = "BASE64";
    /**
     * The no-argument constructor keeps hex. setEncoding accepts only HEX and BASE64 and throws
     * IllegalArgumentException for anything else, including null.
     */
    private String encoding = ENCODING_HEX;
    private String privateKey;
    private String publicKey;

    public KeyPair() {
    }

    public KeyPair(String publicKey, String privateKey) {
        this(publicKey, privateKey, ENCODING_HEX);
    }

    public KeyPair(String publicKey, String privateKey, String encoding) {
        // Encoding is validated first, so a bad value throws before any key is stored. The key
        // strings are kept as given and not checked against the encoding.
        setEncoding(encoding);
        setPrivateKey(privateKey);
        setPublicKey(publicKey);
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        if (ENCODING_HEX.equals(encoding) || ENCODING_BASE64.equals(encoding))
            this.encoding = encoding;
        else
            throw new IllegalArgumentException(encoding);
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public byte[] getPrivateKeyBytes() {
        byte[] privateKeyBuf;

        // Any encoding other than HEX is treated as Base64, which setEncoding limits to BASE64.
        if (ENCODING_HEX.equals(getEncoding()))
            privateKeyBuf = HexDump.toByteArray(getPrivateKey());
        else
            privateKeyBuf = Base64.decode(getPrivateKey());
        return privateKeyBuf;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        if (ENCODING_HEX.equals(getEncoding()))
            this.privateKey = HexDump.toHexString(privateKey);
        else
            this.privateKey = Base64.encode(privateKey);
    }

    public String getPublicKey() {
        return publicKey;
    }

    public byte[] getPublicKeyBytes() {
        byte[] publicKeyBuf;

        if (ENCODING_HEX.equals(getEncoding()))
            publicKeyBuf = HexDump.toByteArray(getPublicKey());
        else
            publicKeyBuf = Base64.decode(getPublicKey());
        return publicKeyBuf;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        if (ENCODING_HEX.equals(getEncoding()))
            this.publicKey = HexDump.toHexString(publicKey);
        else
            this.publicKey = Base64.encode(publicKey);
    }
}
