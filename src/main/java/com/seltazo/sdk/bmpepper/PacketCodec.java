/*
 * Builds and reads packets that have an 8-byte big-endian header. pack writes the body length and
 * an error code of zero in front of the body. unpack accepts only data whose header length matches
 * the bytes that follow, reads the error code, and decrypts the body only when that code is zero.
 * A result is returned even when decryption fails, so callers must check body as well as the
 * header.
 */
package com.seltazo.sdk.bmpepper;

import com.seltazo.sdk.bmtools.log.Logger;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 授权请求的打包/解包。
 * 包格式: 包头 (UInt32 包体长度 + Int32 错误码, 大端) + 包体。
 * 请求包体为明文; 回包包体用请求里带上的 aeskey 做 AES/CBC 加密 (IV 即 aeskey)。
 */
public class PacketCodec
{
    private static final String TAG = PacketCodec.class.getName();
    private static final int HEADER_LEN = 8;

    public static class Header
    {
        private int errorCode;

        public int getErrorCode()
        {
            return errorCode;
        }
    }

    public static class UnpackResult
    {
        public Header header;
        public byte[] body;
    }

    public static byte[] pack(byte[] body)
    {
        // ByteBuffer is big-endian by default; a 5-byte body gives 13 bytes, starting 00 00 00 05
        // 00 00 00 00.
        return ByteBuffer.allocate(HEADER_LEN + body.length).putInt(body.length).putInt(0).put(body).array();
    }

    /**
     * 包不完整时返回 null; 错误码非 0 时 body 为 null; 解密失败时 body 为 null。
     */
    public static UnpackResult unpack(byte[] data, byte[] aesKey)
    {
        if (data == null || data.length < HEADER_LEN)
        {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        int bodyLen = buf.getInt();
        // The length must match exactly, so truncated data and trailing bytes are both rejected; a
        // length with its top bit set reads as negative and is rejected too.
        if (bodyLen < 0 || bodyLen != data.length - HEADER_LEN)
        {
            return null;
        }
        UnpackResult result = new UnpackResult();
        result.header = new Header();
        result.header.errorCode = buf.getInt();
        if (result.header.errorCode == 0)
        {
            try
            {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey));
                // PKCS5 padding needs a body that is a multiple of 16 bytes with valid padding; a
                // bad body, or a null or wrongly sized key, throws, and the catch below leaves
                // body null.
                result.body = cipher.doFinal(data, HEADER_LEN, bodyLen);
            } catch (Exception e)
            {
                Logger.error(TAG, "decrypt body error: " + e.getMessage());
            }
        }
        return result;
    }
}
