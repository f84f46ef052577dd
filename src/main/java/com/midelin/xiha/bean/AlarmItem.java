/*
 * Mutable holder of one alarm's settings. toString joins the four fields with single spaces, e.g.
 * time "07:30:00", repeat "135", music "bell", closed gives "07:30:00 135 bell false".
 */
package com.midelin.xiha.bean;

import java.io.Serializable;

/**
 * 闹钟：时间 (HH:mm:ss)、重复 (星期数字)、铃声名、是否开启。Serializable, so it can go into an Intent.
 */
public class AlarmItem implements Serializable {

	/**
	 * Explicit, so the serialized form's id does not depend on the compiler-computed default.
	 */
	private static final long serialVersionUID = 1L;

	private String time;
	private String repeat;
	private String music;
	private boolean open;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	@Override
	public String toString() {
		return time + " " + repeat + " " + music + " " + open;
	}
}
