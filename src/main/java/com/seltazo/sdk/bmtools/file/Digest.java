/*
 * Computes MD5 digests of byte arrays and files. Byte digests go through Util's hex helper, so a
 * failed digest gives an empty string rather than null. Files are read in chunks and give null on
 * any error.
 */
package com.seltazo.sdk.bmtools.file;

import com.seltazo.sdk.bmtools.Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * MD5 digests of bytes and files, as bytes or as lower-case hex text.
 */
public class Digest {

    /**
     * A null array makes MessageDigest throw; the catch turns that into null.
     */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static String digestToString(byte[] data) {
        // The hex text is already lower case; a null digest gives an empty string here.
        return Util.byteArray2HexString(digest(data)).toLowerCase(Locale.US);
    }

    public static String getMD5(byte[] data) {
        return digestToString(data);
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String getFileMD5(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // Reads 8 KB at a time, so the file never has to fit in memory; the result is always
            // 32 hex characters.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return Util.byteArray2HexString(md.digest()).toLowerCase(Locale.US);
        } catch (Exception e) {
            return null;
        } finally {
            // Receives null when the file could not be opened.
            FileUtil.closeQuietly(in);
        }
    }
}
