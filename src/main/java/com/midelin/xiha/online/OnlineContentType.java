/*
 * Type strings for online items; data requests choose which server call to make from them.
 */
package com.midelin.xiha.online;

public class OnlineContentType {
	public final static String ONLINE_CONTENT_ROOT = "Root";
	public final static String ONLINE_CONTENT_LIST = "List";
	public final static String ONLINE_CONTENT_MUSIC = "sound";
	public final static String ONLINE_CONTENT_ALBUM = "Album";
}
