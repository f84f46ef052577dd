/*
 * Declares native AES-CBC encrypt and decrypt and RSA public-key encrypt routines; the static
 * block loads both native libraries when the class is initialized, before any of them can be
 * called.
 */
package com.seltazo.bm.jni;

public class Java2CCrypt
{
    //static methods
    public static native byte[] aesCbcEncrypt(byte[] data, byte[] key);
    public static native byte[] aesCbcDecrypt(byte[] data, byte[] key);
    public static native byte[] rsaPublicEncrypt(byte[] srcData);

    static
    {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("seltazo");
    }
}
