/*
 * Extends MediaItem with fields for an online entry: type, category, thumbnail URL, open id,
 * description, creation time, album id, size and a download flag. It also holds a list of child
 * entries. setSubContent replaces that list, updateSubContent appends to it, and getCurrentOffset
 * reports how many children are held. loadSubContent and loadThumb only build ThreadPool jobs
 * (OnlineDataRequest, OnlineThumbRequest) around this item, and every constructor passes isLocal
 * false through MediaItem.
 */
package com.midelin.xiha.bean;

import android.graphics.Bitmap;

import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.online.OnlineDataRequest;
import com.midelin.xiha.online.OnlineThumbRequest;
import com.midelin.xiha.util.ThreadPool;

import java.util.ArrayList;

public class OnlineMediaItem extends MediaItem {

	private static final long serialVersionUID = 3868504369680070299L;

	/**
	 * Key strings, each equal to the name of the field it refers to; albumId, mTotal and mOffset
	 * have none.
	 */
	public static final String DB_ID = "id";
	public static final String DB_PATH = "path";
	public static final String DB_TITLE = "title";
	public static final String DB_CATEGORY = "category";
	public static final String DB_DESCRIPTION = "description";
	public static final String DB_TYPE = "type";
	public static final String DB_THUMBURL = "thumbUrl";
	public static final String DB_OPENID = "open_id";
	public static final String DB_CREATETIME = "create_time";
	public static final String DB_SIZE = "size";
	public static final String DB_ISDOWNLOAD = "isDownload";

	// 对应json中的属性
	protected String type;
	protected String open_id;
	protected String description;
	protected String create_time;
	protected String thumbUrl;
	protected String category;
	/**
	 * Defaults to the string "1" rather than a boolean, and no constructor changes it.
	 */
	protected String isDownload = "1";// 是否下载
	/**
	 * Null until setSubContent runs or the first non-empty updateSubContent call creates it.
	 */
	protected ArrayList<OnlineMediaItem> subFiles;
	private int mTotal;// 请求数据个数
	private int mOffset;// 请求数据偏移量
	private String albumId;
	private String size;

	public OnlineMediaItem(String id, String uri, String title) {
		super(id, uri, title);
	}

	public OnlineMediaItem(String type, String id, String uri, String title,
			String thumbUrl, String category, String open_id,
			String description, String create_time, String albumId) {
		super(id, uri, title);
		this.type = type;
		this.thumbUrl = thumbUrl;
		this.category = category;
		this.open_id = open_id;
		this.description = description;
		this.create_time = create_time;
		this.albumId = albumId;
	}

	/**
	 * Leaves id, path, title and every added field null, with isDownload still "1".
	 */
	public OnlineMediaItem() {
		this(null, null, null);
	}

	/**
	 * id, path and title are inherited from ContentItem; these setters write them directly.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setThumb(String thumb) {
		this.thumbUrl = thumb;
	}

	public String getThumb() {
		return thumbUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setOpenId(String open_id) {
		this.open_id = open_id;
	}

	public String getOpenId() {
		return open_id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(String isDownload) {
		this.isDownload = isDownload;
	}

	public void setCreatetime(String create_time) {
		this.create_time = create_time;
	}

	public String getCreatetime() {
		return create_time;
	}

	/**
	 * Stores the given list itself, replacing any children already held; later updateSubContent
	 * calls append to that same list.
	 */
	public void setSubContent(ArrayList<OnlineMediaItem> subs) {
		subFiles = subs;
	}

	/**
	 * Appends in order while holding this item's lock. A null or empty argument returns at once
	 * and does not create the list.
	 */
	public synchronized void updateSubContent(ArrayList<OnlineMediaItem> subs) {
		if (subs == null || subs.size() == 0) {
			return;
		}
		if (subFiles == null) {
			subFiles = new ArrayList<OnlineMediaItem>();
		}
		for (OnlineMediaItem item : subs) {
			subFiles.add(item);
		}
	}

	public ArrayList<OnlineMediaItem> getSubContent() {
		return subFiles;
	}

	public int getmTotal() {
		return mTotal;
	}

	public void setmTotal(int mTotal) {
		this.mTotal = mTotal;
	}

	public int getmOffset() {
		return mOffset;
	}

	public void setmOffset(int mOffset) {
		this.mOffset = mOffset;
	}

	/**
	 * Number of children held so far, 0 before any arrive. For example, after appends of 20 and 15
	 * items it returns 35.
	 */
	public int getCurrentOffset() {
		return subFiles == null ? 0 : subFiles.size();
	}

	/**
	 * Only builds the job for this item and offset; nothing is fetched until that job runs.
	 */
	public ThreadPool.Job<ArrayList<OnlineMediaItem>> loadSubContent(
			XihaApplication app, int offset) {
		return new OnlineDataRequest(app, this, offset);
	}

	public ThreadPool.Job<Bitmap> loadThumb(XihaApplication app) {
		return new OnlineThumbRequest(app, this);
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	@Override
	public String toString() {
		// Labels mOffset as offset and mTotal as limit.
		return "OnlineMediaItem [path=" + path + ", title=" + title + ", type="
				+ type + ", open_id=" + open_id + ", thumbUrl=" + thumbUrl
				+ ", offset=" + mOffset + ",limit=" + mTotal + ", albumId=" + albumId + ", size=" + size + ", isDownload=" + isDownload + "]";
	}

}
