/*
 * A serializable pair of question and answer strings, both null until set; the setter names match
 * what the reflective parser builds from nodes named Question and Answer.
 */
package com.xml.entity;

import java.io.Serializable;

/**
 * 一条帮助：问题和回答，由Question、Answer节点填充。
 */
public class HelpEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
