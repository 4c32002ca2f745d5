/*
 * Serializable base for server responses, holding a session id, an rt result code and an err
 * message.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.io.Serializable;

/**
 * 返回结果类的父类,具有是否请求成功的标志,以及哪个用户的会话ID"jsessionId"
 *    如果rt为0,则表示成功,否则,通过getErr来获取错误信息
 */
public class ReceiveMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String jsessionId;
	/**
	 * An Integer, so a missing code stays null. OptionActivity checks for null before comparing it
	 * with 0.
	 */
	private Integer rt;
	private String err;
	public String getJsessionId() {
		return jsessionId;
	}
	public void setJsessionId(String jsessionId) {
		this.jsessionId = jsessionId;
	}
	public Integer getRt() {
		return rt;
	}
	public void setRt(Integer rt) {
		this.rt = rt;
	}
	public String getErr() {
		return err;
	}
	public void setErr(String err) {
		this.err = err;
	}

}
