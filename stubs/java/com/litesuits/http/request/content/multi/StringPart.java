/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http.request.content.multi;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class StringPart extends AbstractPart {

	private final String value;
	private final String charset;
	private final String mimeType;

	public StringPart(String key, String value, String charset, String mimeType) {
		super(key);
		this.value = value;
		this.charset = charset;
		this.mimeType = mimeType;
	}

	@Override
	public void addTo(MultipartEntityBuilder builder) {
		builder.addTextBody(key, value, ContentType.create(
				mimeType == null ? "text/plain" : mimeType, charset));
	}
}
