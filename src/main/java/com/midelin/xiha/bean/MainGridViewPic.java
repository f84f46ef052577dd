/*
 * Immutable pair of a title and a drawable resource id, fixed at construction.
 */
package com.midelin.xiha.bean;

// 首页菜单的一格：标题和图标
public class MainGridViewPic {

	private String title;
	private int imageId;

	public MainGridViewPic(String title, int imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public int getImageId() {
		return imageId;
	}
}
