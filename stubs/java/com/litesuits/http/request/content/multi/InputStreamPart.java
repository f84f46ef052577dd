/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http.request.content.multi;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file part read from a stream; the stream is read whole and closed when the body is built. */
public class InputStreamPart extends AbstractPart {

	private final InputStream stream;
	private final String fileName;
	private final String mimeType;

	public InputStreamPart(String key, InputStream stream, String fileName, String mimeType) {
		super(key);
		this.stream = stream;
		this.fileName = fileName;
		this.mimeType = mimeType;
	}

	@Override
	public void addTo(MultipartEntityBuilder builder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = stream.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
		} finally {
			stream.close();
		}
		builder.addBinaryBody(key, bytes.toByteArray(), ContentType.create(mimeType), fileName);
	}
}
