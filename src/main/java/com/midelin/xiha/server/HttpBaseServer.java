/*
 * Shared HTTP helper for subclasses. _httpPostEx sends a UTF-8 form (an empty POST when params is
 * null) and _httpGet sends a plain GET. Both go through execute on one static client, so callers
 * get either a body or null and cannot tell a bad status from an exception. https connections come
 * from the nested factory, which connects a plain socket and wraps it in TLS with host-name
 * checking.
 */
package com.midelin.xiha.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 传输：表单POST和GET，返回响应内容；失败或非2xx时返回null
 */
public class HttpBaseServer {

	// httpclient's own SSLConnectionSocketFactory is shadowed by the platform's older
	// org.apache.http.conn.ssl classes, so https goes through PlatformTlsSocketFactory
	private static final CloseableHttpClient mClient = HttpClients.custom()
			.setSSLSocketFactory(new PlatformTlsSocketFactory()).build();

	protected String _httpPostEx(List<NameValuePair> params, String url) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		}
		return execute(post);
	}

	protected String _httpGet(String url) {
		return execute(new HttpGet(url));
	}

	private String execute(HttpUriRequest request) {
		// try-with-resources closes the response, which releases its connection back to the
		// client.
		try (CloseableHttpResponse response = mClient.execute(request)) {
			// The body is read before the status check so the entity is fully consumed in both
			// cases.
			String body = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
			// Integer division groups the statuses: 204 / 100 = 2 returns the body, and 302 / 100
			// = 3 gives null.
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return null;
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** TLS over the platform's default SSL socket factory, checking the server's host name. */
	private static class PlatformTlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			// An unconnected plain socket; connectSocket connects it and then layers TLS on top.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress,
				HttpContext context) throws IOException {
			// Uses the socket httpclient passes in when there is one, otherwise makes a new one
			// here.
			Socket socket = sock != null ? sock : createSocket(context);
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is the TLS target, so the name check and
			// SNI use it.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			// autoClose true: closing the TLS socket also closes the plain socket under it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			// HTTPS endpoint identification makes the handshake fail when the certificate does not
			// match the host name.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			// Handshakes now, so certificate or name errors surface at connect time instead of on
			// the first read.
			ssl.startHandshake();
			return ssl;
		}
	}
}
