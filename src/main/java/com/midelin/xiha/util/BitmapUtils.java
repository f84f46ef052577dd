/*
 * Downloads one image over a plain HttpURLConnection with 10 s connect and read timeouts, decodes
 * it in one call, and returns null on any failure. It blocks for the whole transfer.
 */
package com.midelin.xiha.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	/**
	 * Fetches an image over http and decodes it; null when it cannot be had.
	 */
	public static Bitmap decodeThumb(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream itself returns null when the data is not a decodable image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs even after an exception, so the connection is always released.
			if (conn != null)
				conn.disconnect();
		}
	}
}
