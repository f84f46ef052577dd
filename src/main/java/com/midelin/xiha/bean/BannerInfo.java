/*
 * Holds three public string fields, an open id, an image URL and a browser URL, with a toString
 * that prints them.
 */
package com.midelin.xiha.bean;

import java.io.Serializable;

public class BannerInfo implements Serializable {
	public String open_id;
	public String image_url;
	public String browser_url;

	@Override
	public String toString() {
		return "BannerInfo [open_id=" + open_id + ", image_url=" + image_url
				+ ", browser_url=" + browser_url + "]";
	}

	
}
