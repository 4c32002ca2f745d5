/*
 * Response for a chat request. To ReceiveMsg's session id, rt and err it adds SIP connection
 * settings, remsg and greeting text, an upload path, customer, user and visitor ids, chat and
 * group ids, and queue and wait-position values. Every field is a plain nullable property with a
 * getter and setter, and nothing is validated or derived. As ReceiveMsg states, an rt of 0 marks
 * success; otherwise err carries the error.
 */
package com.talletia.handservice.develop.ui.labour.domain;

/**
 * ReceiveMsg的聊天类的返回结果的实现
 */
public class ReceiveChatMsg extends ReceiveMsg {
	/**
	 * This class needs its own id because ReceiveMsg is Serializable. Changing the value makes
	 * previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These five sip fields have the same names and String types as those in SipInfo and
	 * ReceiveQueueMsg, but no conversion between the classes is defined here.
	 */
	private String siphost;
	private String sipport;
	private String sipvname;
	private String sipvpwd;
	private String sipcustomer;
	private String remsg;
	private String greeting;
	private String uploadPath;
	private String customerName;
	private Integer chatId;
	private String customerId;
	private Integer groupId;
	/**
	 * queue, waitIndex and waitqueueId are Integers, so they stay null when absent. Unboxing one
	 * of them to int while it is null throws NullPointerException.
	 */
	private Integer queue;
	private String userId;
	private String visitorId;
	private Integer waitIndex;
	private Integer waitqueueId;
	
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
	public String getRemsg() {
		return remsg;
	}
	public void setRemsg(String remsg) {
		this.remsg = remsg;
	}
	public String getGreeting() {
		return greeting;
	}
	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}
	public String getUploadPath() {
		return uploadPath;
	}
	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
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
	public Integer getGroupId() {
		return groupId;
	}
	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}
	public Integer getQueue() {
		return queue;
	}
	public void setQueue(Integer queue) {
		this.queue = queue;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getVisitorId() {
		return visitorId;
	}
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
	public Integer getWaitIndex() {
		return waitIndex;
	}
	public void setWaitIndex(Integer waitIndex) {
		this.waitIndex = waitIndex;
	}
	public Integer getWaitqueueId() {
		return waitqueueId;
	}
	public void setWaitqueueId(Integer waitqueueId) {
		this.waitqueueId = waitqueueId;
	}
}
