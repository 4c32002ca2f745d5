/*
 * Serializable holder of one robot question and answer, with an id, a creation time and an isLeft
 * flag. It exposes setters only, with no getters.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * One question and answer of a robot reply.
 */
public class RobotItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String question;
	private String answer;
	private Date createTime;
	private boolean isLeft;
	public void setId(int id) {
		this.id = id;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}
}
