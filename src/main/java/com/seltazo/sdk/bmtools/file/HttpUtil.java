/*
 * Creates an HttpURLConnection for a URL with 30-second connect and read timeouts; it does not
 * connect yet.
 */
package com.seltazo.sdk.bmtools.file;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connection FileDownloadTask reads a file from.
 */
public class HttpUtil {
    private static final int TIMEOUT_MS = 30000;

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        // The read timeout applies to each blocking read, not to the whole download.
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
