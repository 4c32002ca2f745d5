/*
 * Serializable holder for one message entry: subjet, deatil, a response content and responder, and
 * creation and response times. Both times are kept as Strings, so no date parsing or formatting
 * happens here, unlike ChatMessage, which stores a Date.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.io.Serializable;

public class ViewMessageItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The field and accessor names use the spellings subjet and deatil. Any reflective or
	 * property-name mapping has to use these exact spellings.
	 */
	private String subjet;
	private String deatil;
	private String respContent;
	private String respCustomer;
	private String createTime;
	private String respDate;
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDeatil() {
		return deatil;
	}
	public void setDeatil(String deatil) {
		this.deatil = deatil;
	}
	public String getRespContent() {
		return respContent;
	}
	public void setRespContent(String respContent) {
		this.respContent = respContent;
	}
	public String getRespCustomer() {
		return respCustomer;
	}
	public void setRespCustomer(String respCustomer) {
		this.respCustomer = respCustomer;
	}
	public String getRespDate() {
		return respDate;
	}
	public void setRespDate(String respDate) {
		this.respDate = respDate;
	}
	public String getSubjet() {
		return subjet;
	}
	public void setSubjet(String subjet) {
		this.subjet = subjet;
	}

	
}
