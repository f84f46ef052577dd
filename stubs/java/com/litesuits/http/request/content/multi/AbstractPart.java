/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http.request.content.multi;

import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.IOException;

/** One named part of a multipart body. */
public abstract class AbstractPart {

	protected final String key;

	protected AbstractPart(String key) {
		this.key = key;
	}

	public abstract void addTo(MultipartEntityBuilder builder) throws IOException;
}
