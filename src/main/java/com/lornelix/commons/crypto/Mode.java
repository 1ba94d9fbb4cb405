/*
 * String constants for the mode part of a Cipher transformation such as 'RSA/ECB/PKCS1Padding'.
 */
package com.lornelix.commons.crypto;

public class Mode {

    public static final String CBC = "CBC";
    public static final String ECB = "ECB";
    public static final String NONE = "NONE";

}
