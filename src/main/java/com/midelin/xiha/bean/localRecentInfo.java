/*
 * Serializable bean with two ways to build it: a no-argument constructor followed by the setters,
 * or a four-argument constructor that sets everything at once. Every field is a String, including
 * the id and the type.
 */
package com.midelin.xiha.bean;

import java.io.Serializable;

/**
 * A title stored on the toy or played recently on it: its row id, title, the toy's devSN and the
 * content type (music or story).
 */
public class localRecentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String devSN;
	private String type;

	/**
	 * Leaves all fields null until the setters run.
	 */
	public localRecentInfo() {
	}

	public localRecentInfo(String id, String title, String devSN, String type) {
		this.id = id;
		this.title = title;
		this.devSN = devSN;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDevSN() {
		return devSN;
	}

	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
