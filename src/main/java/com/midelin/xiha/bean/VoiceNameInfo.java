/*
 * Mutable bean filled through setters. id and attribute can be set but have no getters here, so
 * only the pronunciation name, language and parameter name can be read back.
 */
package com.midelin.xiha.bean;

/**
 * One voice the toy can speak with, as listed by getVoiceName.
 */
public class VoiceNameInfo {
	private String id;
	private String nameOfPronunciation;
	private String attribute;
	private String language;
	private String parameterName;

	public void setId(String id) {
		this.id = id;
	}

	public String getNameOfPronunciation() {
		return nameOfPronunciation;
	}

	public void setNameOfPronunciation(String nameOfPronunciation) {
		this.nameOfPronunciation = nameOfPronunciation;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
}
