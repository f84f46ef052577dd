/*
 * One blocking call streams a URL into a file in 8 KB chunks, optionally appending, and reports
 * progress in whole percents. A non-2xx status or an I/O error is thrown to the caller, and the
 * streams and the connection are closed either way.
 */
package com.midelin.xiha.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到本地，按百分比报告进度，完成后回调 downloaded
 */
public class DownloadUtils {

	public interface DownloadListener {
		void downloading(int progress);

		void downloaded();
	}

	// append为true时接在已有文件后面写
	public static long download(String url, File dest, boolean append,
			DownloadListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			// Statuses are grouped by hundreds: 200 / 100 = 2 proceeds, and 404 / 100 = 4 throws.
			if (conn.getResponseCode() / 100 != 2) {
				throw new Exception("download failed: " + conn.getResponseCode());
			}
			// -1 when the server sends no length; progress is then not reported, but the download
			// still runs and downloaded is still called.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(dest, append);
			byte[] buffer = new byte[8192];
			long count = 0;
			int last = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (total > 0 && listener != null) {
					// Example: 5000 of 20000 bytes gives 5000 * 100 / 20000 = 25; count is a long,
					// so the product does not overflow for large files.
					int progress = (int) (count * 100 / total);
					// Reports only when the whole percent changes, so there are at most about 101
					// calls per file.
					if (progress != last) {
						last = progress;
						listener.downloading(progress);
					}
				}
			}
			out.flush();
			if (listener != null) {
				listener.downloaded();
			}
			// Returns the bytes written by this call, not the file's total size when appending.
			return count;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
	}
}
