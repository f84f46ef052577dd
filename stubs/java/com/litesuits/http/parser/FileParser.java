/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http.parser;

import java.io.File;

/** Where a download is saved. */
public class FileParser {

	private final File file;

	public FileParser(String path) {
		file = new File(path);
	}

	public File getFile() {
		return file;
	}
}
