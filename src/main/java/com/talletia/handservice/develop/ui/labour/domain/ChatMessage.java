/*
 * A Serializable value holder for one chat message: ids for the message, chat group, sender and
 * receiver, plus a display name, creation time, content, type, read state and two flags. The full
 * constructor sets everything except ty and isLeft, and explicitly leaves textMessage null.
 * toString prints a subset of the fields, one per line, with the time formatted.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String msgId;  //消息id
	private Integer chatId; //聊天组id
	private String fromId; //发信人id
	private String toId; //收信人id
	private String showName;
	private Date createTime; //消息创建时间
	private String message; //消息内容
	/**
	 * Has no constructor parameter; only setTy sets it.
	 */
	private String ty; //消息类型
	/**
	 * An Integer rather than a boolean, so it stays null unless the constructor or setRead
	 * supplies a value.
	 */
	private Integer isRead;
	private boolean isBuddy = false;
	/**
	 * Kept separate from message. Only setTextMessage fills it, because the constructor sets it to
	 * null.
	 */
	private String textMessage;
	/**
	 * Defaults to false and is changed only through setLeft.
	 */
	private boolean isLeft;
	public ChatMessage(){}
	
	public ChatMessage(String msgId, Integer chatId, String fromId, String toId, Date createTime, String message, Integer isRead,String showName, boolean isBuddy) {
		super();
		this.msgId = msgId;
		this.chatId = chatId;
		this.fromId = fromId;
		this.toId = toId;
		this.createTime = createTime;
		this.message = message;
		this.isRead = isRead;
		this.showName = showName;
		this.isBuddy = isBuddy;
		this.textMessage = null;
	}
	
	public String getTextMessage() {
		return textMessage;
	}
	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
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
		// Leaves out showName, ty, isRead, isBuddy, textMessage and isLeft.
		String str = "msgId:" + msgId + "\n";
		str += "chatId:" + chatId + "\n";
		str += "fromId:" + fromId + "\n";
		str += "toId:" + toId + "\n";
		str += "message:" + message + "\n";
		// A null createTime prints as null. The output is a 24-hour clock to the
		// second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		str += "createTime:" + (createTime == null ? null : sdf.format(createTime)) + "\n";
		return str;
	}
	/**
	 * Returns an Integer, not a boolean, so JavaBeans tools will not treat this as a boolean
	 * property getter.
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
