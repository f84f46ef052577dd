/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http.response;

/** The status code and text body of a finished request. */
public class Response {

	private final int statusCode;
	private final String body;

	public Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	@Override
	public String toString() {
		return statusCode + " " + body;
	}
}
