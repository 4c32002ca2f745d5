package com.talletia.handservice.develop.ui.labour.domain;

import java.io.Serializable;

/**
 * One message of a "get" reply: who sent it, its text and its type.
 */
public class ItemMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fromId;
	private String msg;
	private String type;
	public String getFromId() {
		return fromId;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
