/*
 * Holds a generated key as two ciphertext strings, one under the LMK and one under the ZMK. They
 * are plain properties; nothing here checks their form or length.
 */
package com.lornelix.commons.hsm;

/**
 * 生成的密钥: LMK 下与 ZMK 下的密文(各 32 位密钥 + 16 位校验值)
 */
public class KeyInfo {

    private String cipherByLMK;

    private String cipherByZMK;

    public String getCipherByLMK() {
        return cipherByLMK;
    }

    public void setCipherByLMK(String cipherByLMK) {
        this.cipherByLMK = cipherByLMK;
    }

    public String getCipherByZMK() {
        return cipherByZMK;
    }

    public void setCipherByZMK(String cipherByZMK) {
        this.cipherByZMK = cipherByZMK;
    }
}
