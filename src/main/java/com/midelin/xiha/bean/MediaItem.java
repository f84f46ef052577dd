/*
 * Adds a local-file flag to ContentItem. Both constructors go through the four-argument one, which
 * overwrites the field's initial true; the three-argument form sets it false.
 */
package com.midelin.xiha.bean;

public class MediaItem extends ContentItem {
	private static final long serialVersionUID = -2059757947959736780L;
	protected boolean mIsLocal = true;

	public MediaItem(String id, String path, String title, boolean isLocal) {
		super(id, path, title);
		this.mIsLocal = isLocal;
	}

	public MediaItem(String id, String path, String title) {
		this(id, path, title, false);
	}

	public boolean isLocalFile() {
		return mIsLocal;
	}
}
