package com.lornelix.commons.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CBCDES {
    public static byte[] encode(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }

        try {
            // Create DESKeySpec from key.
            DESKeySpec desKeySpec = new DESKeySpec(key);

            // Get SecretKeyFactory for DES key.
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");

            // Generate DES secret key.
            Key skey = keyFactory.generateSecret(desKeySpec);

            // Get cipher instance for DES algorithm with CBC/Pkcs5Padding
            // transformation.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            // Initialize cipher with a zero IV.
            cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(new byte[8]));

            // Encrypt the data.
            byte[] result = cipher.doFinal(data);

            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException("Error encode. Cause: " + e);
        }
    }

    public static byte[] decode(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }

        try {
            // Create DESKeySpec from key.
            DESKeySpec desKeySpec = new DESKeySpec(key);

            // Get SecretKeyFactory for DES key.
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");

            // Generate DES secret key.
            Key skey = keyFactory.generateSecret(desKeySpec);

            // Get cipher instance for DES algorithm with CBC/Pkcs5Padding
            // transformation.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            // Initialize cipher with a zero IV.
            cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(new byte[8]));

            // Decrypt the data.
            byte[] result = cipher.doFinal(data);

            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException("Error encode. Cause: " + e);
        }
    }
}
