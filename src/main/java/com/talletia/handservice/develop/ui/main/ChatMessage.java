/*
 * Serializable value object for one chat message. It holds the message, chat, sender and receiver
 * ids, the text, the creation time, a read flag, a display name, a type tag and two side flags.
 * Fields are filled through the full constructor or through setters and read back through getters;
 * toString renders a multi-line summary with the time as yyyy-MM-dd HH:mm:ss.
 */
package com.talletia.handservice.develop.ui.main;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessage implements Serializable {
	/**
	 * A fixed stream id, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String msgId;
	private Integer chatId;
	private String fromId;
	private String toId;
	private Date createTime;
	private String message;
	private String ty;
	private Integer isRead;
	private String showName;
	private boolean isBuddy = false;
	private boolean isLeft;
	
	public ChatMessage() {
	}
	
	/**
	 * Sets every field except ty and isLeft, which stay null and false until their setters are
	 * called.
	 */
	public ChatMessage(String msgId, Integer chatId, String fromId,
			String toId, Date createTime, String message,Integer isRead,String showName,boolean isBuddy) {
		this.msgId = msgId;
		this.chatId = chatId;
		this.fromId = fromId;
		this.toId = toId;
		this.createTime = createTime;
		this.message = message;
		this.isRead = isRead;
		this.showName = showName;
		this.isBuddy = isBuddy;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Integer getChatId() {
		return chatId;
	}

	public void setChatId(Integer chatId) {
		this.chatId = chatId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		String s = "msgId:" + msgId + "\n";
		String s1 = "chatId:" + chatId + "\n";
		String s2 = "fromId:" + fromId + "\n";
		String s3 = "toId:" + toId + "\n";
		String s4 = "message:" + message + "\n";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// SimpleDateFormat.format throws NullPointerException on a null date, so toString needs
		// createTime to be set.
		String s5 = "createTime:" + sdf.format(createTime) + "\n";
		return s + s1 + s2 + s3 + s4 + s5;
	}

	/**
	 * Returns the boxed value, which is null if never set, so unboxing it straight into an int
	 * would throw.
	 */
	public Integer isRead() {
		return isRead;
	}

	public void setRead(Integer isRead) {
		this.isRead = isRead;
	}

	public String getTy() {
		return ty;
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	public boolean isBuddy() {
		return isBuddy;
	}

	public void setBuddy(boolean isBuddy) {
		this.isBuddy = isBuddy;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}
	
}
