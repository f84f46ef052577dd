/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.parser.FileParser;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LiteHttpClient {

	// Plain-http sockets only: SSLConnectionSocketFactory cannot load beside the old
	// org.apache.http classes that android.jar carries.
	private final CloseableHttpClient client = HttpClients.custom().setConnectionManager(
			new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	public static LiteHttpClient newApacheHttpClient(Context context) {
		return new LiteHttpClient();
	}

	/** Sends the request and reads the whole reply body as text. */
	public Response execute(Request req) throws IOException {
		HttpRequestBase method;
		if (req.getMethod() == HttpMethod.Post) {
			HttpPost post = new HttpPost(req.getUrl());
			if (req.getHttpBody() != null) {
				post.setEntity(req.getHttpBody().toEntity());
			}
			method = post;
		} else {
			method = new HttpGet(req.getUrl());
		}
		// An https URL throws UnsupportedSchemeException here, because the pool registers only the
		// http scheme, while lite-http itself can request https.
		CloseableHttpResponse res = client.execute(method);
		try {
			HttpEntity entity = res.getEntity();
			return new Response(res.getStatusLine().getStatusCode(),
					entity == null ? "" : EntityUtils.toString(entity, "utf-8"));
		} finally {
			res.close();
		}
	}

	/** Downloads url into the parser's file; null when the server does not answer 2xx. */
	public File execute(String url, FileParser parser, HttpMethod method) throws IOException {
		HttpRequestBase req = method == HttpMethod.Post ? new HttpPost(url) : new HttpGet(url);
		CloseableHttpResponse res = client.execute(req);
		try {
			int status = res.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300 || res.getEntity() == null) {
				return null;
			}
			File file = parser.getFile();
			FileOutputStream out = new FileOutputStream(file);
			try {
				res.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			return file;
		} finally {
			res.close();
		}
	}
}
