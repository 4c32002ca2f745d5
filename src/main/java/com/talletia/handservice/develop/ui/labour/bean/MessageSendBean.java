package com.talletia.handservice.develop.ui.labour.bean;

/**
 * The outcome of sending one chat message, handed from ChatService through LabourChat to the chat
 * page: the message and its type, the time it was created (0 when none), whether it was sent, and
 * the id of the view that shows it (-1 when none).
 */
public class MessageSendBean {
	private long currentTime;
	private String msg;
	private boolean result;
	private String msgtype;
	private int sessionID;

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public int getSessionID() {
		return sessionID;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}
}
