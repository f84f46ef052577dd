/*
 * Immutable question-and-answer pair; both strings are fixed at construction.
 */
package com.midelin.xiha.bean;

/**
 * 使用帮助：一个问题和它的答案。
 */
public class useHelpInfo {

	private String question;
	private String answer;

	public useHelpInfo(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
