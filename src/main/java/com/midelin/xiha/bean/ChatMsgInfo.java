/*
 * Carries one chat message. Public fields hold sender, device, file URL and lengths, read and
 * deleted flags, and a nested time object with a $date string; name, date and text also have
 * getters and setters.
 */
package com.midelin.xiha.bean;

import com.midelin.xiha.util.ToyApp;

public class ChatMsgInfo {

	private boolean isComMsg = true;
	public String name;
	public String date;
	public String text;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The result comes from fromUID, not from isComMsg. It is true when fromUID differs from
	 * ToyApp.uid ignoring case, including when fromUID is null.
	 */
	public boolean getMsgType() {
		return !ToyApp.uid.equalsIgnoreCase(fromUID);
	}

	public void setMsgType(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}

	public class MyTime {
		public String $date;
	}

	public String uid;
	public String did;
	public String fileLen;
	public String timeLen;
	public String url;
	public boolean readed;
	public boolean deleted;
	public String id;
	public String fromName;
	public String fromUID;
	public String fromDevSN;
	public MyTime time;

	@Override
	public String toString() {
		return "ChatMsgInfo [uid=" + uid + ", did=" + did + ", fileLen="
				+ fileLen + ", timeLen=" + timeLen + ", url=" + url
				+ ", readed=" + readed + ", deleted=" + deleted + ", id=" + id
				+ ", fromName=" + fromName + ", fromUID=" + fromUID
				+ ", fromDevSN=" + fromDevSN + ", time=" + time + "]";
	}

}
