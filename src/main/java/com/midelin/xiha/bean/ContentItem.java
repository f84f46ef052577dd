/*
 * Base record whose fields are set once in the constructor and read through getters; they are
 * protected, so subclasses can reach them directly.
 */
package com.midelin.xiha.bean;

import java.io.Serializable;

/**
 * Base of the media items: an id, a path (the media location) and a title.
 */
public class ContentItem implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String id;
	protected String path;
	protected String title;

	public ContentItem(String id, String path, String title) {
		this.id = id;
		this.path = path;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}
}
