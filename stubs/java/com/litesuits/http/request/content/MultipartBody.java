/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http.request.content;

import com.litesuits.http.request.content.multi.AbstractPart;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A multipart/form-data body, its parts in the order they were added. */
public class MultipartBody {

	private final List<AbstractPart> parts = new ArrayList<AbstractPart>();

	public MultipartBody addPart(AbstractPart part) {
		parts.add(part);
		return this;
	}

	public HttpEntity toEntity() throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (AbstractPart part : parts) {
			part.addTo(builder);
		}
		return builder.build();
	}
}
