/*
 * Stand-in for lite-http (com.litesuits.http), which is not served: a small working replacement
 * with only the members this app calls, handing the HTTP work to Apache httpclient/httpmime.
 */
package com.litesuits.http.request.param;

public enum HttpMethod {
	Get, Post
}
