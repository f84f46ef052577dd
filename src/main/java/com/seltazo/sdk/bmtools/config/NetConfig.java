/*
 * Holds static network settings: feature flags, a host name, and one-element arrays of connect and
 * read timeouts. ServerAddress is an immutable holder pairing a host and a name with a timestamp.
 */
package com.seltazo.sdk.bmtools.config;

public class NetConfig {
	public static final class ServerAddress {
		public final String host;
		public final long timestamp;
		public final String name;
		public ServerAddress(final long timestamp, final String host, final String name) {
			this.timestamp = timestamp;
			this.host = host;
			this.name = name;
		}
	}

	public static final boolean debugEnabled = true;
	
	public static final String hostName = "inet.conn.vendor.example";
	
	public static final boolean useProxy = false;
	
	public static final boolean compressEnabled = true;

	public static final boolean retryEnabled = true;
	
	public static final boolean keepAliveEnabled = true;

	public static final int[] connectTimeouts = {
		5000
	};
	
	public static final int[]  readTimeouts = {
		5000
	};

}
