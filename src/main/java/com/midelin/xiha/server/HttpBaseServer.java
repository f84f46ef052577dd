package com.midelin.xiha.server;

import java.util.List;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 传输：表单POST和GET，返回响应内容；失败或非2xx时返回null
 */
public class HttpBaseServer {

	private static final CloseableHttpClient mClient = HttpClients.createDefault();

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
		try (CloseableHttpResponse response = mClient.execute(request)) {
			String body = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return null;
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
