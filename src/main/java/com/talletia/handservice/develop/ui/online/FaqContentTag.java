/*
 * Holds one piece of FAQ text with an integer id (default -1) and a resend flag (default false);
 * the constructor sets only the text, and the other two keep their defaults until their setters
 * are called.
 */
package com.talletia.handservice.develop.ui.online;

public class FaqContentTag {

	String textContent = "";
	int id = -1;
	boolean bResend = false;
	public FaqContentTag(String content){
		textContent = content ;
	}
	public boolean isResend() {
		return bResend;
	}
	public void setResend(boolean bResend) {
		this.bResend = bResend;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setContent(String content) {
		this.textContent = content;
	}
	public String getContent() {
		return this.textContent;
	}

}
