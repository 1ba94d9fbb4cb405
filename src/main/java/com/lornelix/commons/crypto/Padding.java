/*
 * String constants for the padding part of a Cipher transformation string.
 */
package com.lornelix.commons.crypto;

public class Padding {

    public static final String NONE = "NoPadding";
    public static final String PKCS1 = "PKCS1Padding";
    public static final String PKCS5 = "PKCS5Padding";

}
