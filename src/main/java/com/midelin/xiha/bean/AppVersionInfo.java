/*
 * Holds a serializable response: a code string plus a nested data object with file length, URL,
 * version and version name strings.
 */
package com.midelin.xiha.bean;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String code;
	public MyData data;

	public class MyData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String fileLen;
		public String url;
		public String ver;
		public String verName;

		public MyData() {
		}
	}
}
