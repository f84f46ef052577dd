/*
 * Sends one byte array as an HTTP POST body to a host, port and path, blocks until the whole
 * response is read, and reports the outcome once through HttpCallback on the calling thread.
 * Success or a non-200 status passes the response bytes; a malformed URL, a timeout or another I/O
 * failure passes null. Streams and the connection are closed in finally whatever the outcome.
 */
package com.seltazo.sdk.bmtools.net;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 以POST方式发送HTTP请求，阻塞直到得到结果，并通过{@link HttpCallback}返回。
 */
public class HttpPoster {
    /** TAG */
    private static final String TAG = HttpPoster.class.getName();

    /** 连接超时 */
    private static final int CONNECT_TIMEOUT = 5000; // 5s

    /** 读取超时 */
    private static final int READ_TIMEOUT = 5000; // 5s

    private HttpCallback listener;

    /** 结果回调 */
    public interface HttpCallback {
        /**
         * Result codes passed as the first argument of onResponse; only SUCCESS and HTTP_ERROR
         * come with response bytes.
         */
        int RESULT_SUCCESS = 1;
        int RESULT_TIMEOUT = 2;
        int RESULT_HTTP_ERROR = 3;
        int RESULT_IO_ERROR = 4;
        int RESULT_MALFORMED_URL = 5;

        /** 返回看RESULT_* */
        void onResponse(int result, byte[] bufRecv);
    }

    /**
     * 阻塞，以POST方式，请给上服务器资源路径就行
     * 
     * @param ipAddr
     *            ip
     * @param port
     *            端口。支持非80服务
     * @param relativePath
     *            服务器资源路径
     * @param reqBuf
     *            发出去的数据，一般会在body中。
     * @param listener
     *            结果回调
     */
    public static void post(String ipAddr, int port, String relativePath, byte[] reqBuf, final HttpCallback listener) {
        Logger.debug(TAG, "httpPost");
        URL url;
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        final String urlStr = "http://" + ipAddr + ":" + port + relativePath;
        final byte[] buf = new byte[500];
        byte[] respBuf = new byte[0];
        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();

            // configure it.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Host carries only ipAddr, without the port.
            conn.setRequestProperty("Host", ipAddr);
            conn.setRequestProperty("User-Agent", "Android HTTP Client");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setUseCaches(false);
            // Connecting and each read wait at most 5 seconds; exceeding either raises
            // SocketTimeoutException.
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            // trigger request 
            conn.connect();

            os = conn.getOutputStream();
            os.write(reqBuf);
            os.flush();
            
            is = conn.getInputStream();
            // read message from respond
            int length = -1;

            // Reads in 500-byte chunks and regrows respBuf on each chunk: a 1200-byte body read as
            // 500, 500 and 200 builds arrays of 500, 1000 and 1200 bytes.
            while (-1 != (length = is.read(buf))) {
                byte[] temp = new byte[respBuf.length + length];
                System.arraycopy(respBuf, 0, temp, 0, respBuf.length);
                System.arraycopy(buf, 0, temp, respBuf.length, length);
                respBuf = temp;
            }
            Logger.debugf(TAG, "resp data = %s, len = %d", Util.byteArray2HexString(respBuf), respBuf.length);
            // The status is checked only after the body is read; for status 400 and above,
            // HttpURLConnection's getInputStream throws instead, so those responses end in the
            // IOException branch with RESULT_IO_ERROR.
            int respCode = conn.getResponseCode();

            Logger.debugf(TAG, "getResponseCode = %d", respCode);

            //if response code is not 200, then fail
            if (HttpURLConnection.HTTP_OK == respCode) {
                if (listener != null)
                    listener.onResponse(HttpCallback.RESULT_SUCCESS, respBuf);
            } else {
                Logger.error(TAG, "http error:" + respCode);
                if (listener != null)
                    listener.onResponse(HttpCallback.RESULT_HTTP_ERROR, respBuf);
            }
        } catch (MalformedURLException e) {
            // MalformedURLException and SocketTimeoutException both extend IOException, so they
            // must be caught before it to get their own result codes.
            Logger.error(TAG, "MalformedURLException:" +  e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(HttpCallback.RESULT_MALFORMED_URL, null);
            }
        } catch (SocketTimeoutException e) {
            Logger.error(TAG, "SocketTimeoutException:" +  e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(HttpCallback.RESULT_TIMEOUT, null);
            }
        } catch (IOException e) {
            Logger.error(TAG, "IOException:" +  e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(HttpCallback.RESULT_IO_ERROR, null);
            }
        } finally {
            // Closing goes output stream, input stream, then connection; an IOException from one
            // close is printed and skips the closes after it.
            try {
                //release resouces
                if (!Util.isNull(os)) {
                    os.close();
                }
                if (!Util.isNull(is)) {
                    is.close();
                }
                if (!Util.isNull(conn)) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
