/*
 * Response for a queue request: the inherited status fields plus SIP connection settings, a
 * customer name and id, and a chat id. Its fields are a subset of ReceiveChatMsg's, but both
 * classes extend ReceiveMsg directly, so neither can be cast to the other.
 */
package com.talletia.handservice.develop.ui.labour.domain;

/**
 * ReceiveMsg的排队的返回结果的实现
 */
public class ReceiveQueueMsg extends ReceiveMsg {
	private static final long serialVersionUID = 1L;
	/**
	 * The port is stored as a String, as it is in SipInfo and ReceiveChatMsg, so it is neither
	 * parsed nor range-checked here.
	 */
	private String siphost;
	private String sipport;
	private String sipvname;
	private String sipvpwd;
	private String sipcustomer;
	private String customerName;
	private Integer chatId;
	private String customerId;
	
	public String getSiphost() {
		return siphost;
	}
	public void setSiphost(String siphost) {
		this.siphost = siphost;
	}
	public String getSipport() {
		return sipport;
	}
	public void setSipport(String sipport) {
		this.sipport = sipport;
	}
	public String getSipvname() {
		return sipvname;
	}
	public void setSipvname(String sipvname) {
		this.sipvname = sipvname;
	}
	public String getSipvpwd() {
		return sipvpwd;
	}
	public void setSipvpwd(String sipvpwd) {
		this.sipvpwd = sipvpwd;
	}
	public String getSipcustomer() {
		return sipcustomer;
	}
	public void setSipcustomer(String sipcustomer) {
		this.sipcustomer = sipcustomer;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public Integer getChatId() {
		return chatId;
	}
	public void setChatId(Integer chatId) {
		this.chatId = chatId;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
}
