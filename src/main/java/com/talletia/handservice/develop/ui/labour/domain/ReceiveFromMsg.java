/*
 * Response that adds a list of ItemMsg entries to the status fields inherited from ReceiveMsg.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.util.List;

/**
 * ReceiveMsg的表单类的返回结果的实现
 */
public class ReceiveFromMsg extends ReceiveMsg {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until setMsgs is called.
	 */
	private List<ItemMsg> msgs;

	public List<ItemMsg> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<ItemMsg> msgs) {
		this.msgs = msgs;
	}
	
	
	
}
