/*
 * Holds one search result with a media URL, text content, id, image URL, type and a download flag,
 * each with a getter and a setter, and a toString over the five strings.
 */
package com.midelin.xiha.bean;

public class SearchInfo {
	/**
	 * Arguments are taken in the order media URL, content, id, image URL, type; the download flag
	 * is not set here.
	 */
	public SearchInfo(String contenturl_media, String content, String contentId,
			String contenturl_img, String contentType) {
		super();
		this.contenturl_media = contenturl_media;
		this.content = content;
		this.contentId = contentId;
		this.contenturl_img = contenturl_img;
		this.contentType = contentType;
	}

	public SearchInfo() {
		super();
	}

	private String contenturl_media;
	private String content;
	private String contentId;
	private String contenturl_img;
	private String contentType;
	/**
	 * False after either constructor until setDownload runs; toString leaves it out.
	 */
	protected boolean isDownload = false;

	public String getContenturl_media() {
		return contenturl_media;
	}

	public void setContenturl_media(String contenturl_media) {
		this.contenturl_media = contenturl_media;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContenturl_img() {
		return contenturl_img;
	}

	public void setContenturl_img(String contenturl_img) {
		this.contenturl_img = contenturl_img;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	@Override
	public String toString() {
		return "SearchInfo [contenturl_media=" + contenturl_media
				+ ", content=" + content + ", contentId=" + contentId
				+ ", contenturl_img=" + contenturl_img + ", contentType="
				+ contentType + "]";
	}
}
