/*
 * Encrypts and decrypts byte arrays through Java2CCrypt's aesCbcEncrypt and aesCbcDecrypt, using
 * one key shared by every instance. The key is built from cryptKey on the first encode or decode
 * and cached in a static field.
 */
package com.seltazo.sdk.bmtools.codec;

import com.seltazo.bm.jni.Java2CCrypt;
import com.seltazo.sdk.bmtools.file.Digest;

/**
 * AES cipher with a fixed key derived from a constant string.
 */

public class AesCipher implements Codec {

    private static byte[] mKey = null;
    public static final String cryptKey = Digest.digestToString("CRYPT_KEY_PLACEHOLDER".getBytes()).substring(16);

    public static byte[] getKey() {
        if (mKey == null) {
            char[] keyChars = cryptKey.toCharArray();

            byte[] k = new byte[16];
            // Each char is narrowed to its low byte in a 16-byte array: a cryptKey shorter than 16
            // characters leaves trailing zeros, and a longer one throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < keyChars.length; i++) {
                k[i] = (byte) keyChars[i];
            }
            mKey = k;
        }
        return mKey;
    }

    @Override
    public byte[] encode(byte[] data) {
        return Java2CCrypt.aesCbcEncrypt(data, getKey());
    }

    @Override
    public byte[] decode(byte[] data) {
        return Java2CCrypt.aesCbcDecrypt(data, getKey());
    }

}
