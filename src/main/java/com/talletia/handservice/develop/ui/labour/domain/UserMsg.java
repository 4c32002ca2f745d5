/*
 * Serializable login result holding the result code and the user's profile fields, including a
 * token. Every field has a setter only. code is an Integer, so it stays null when never set.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.io.Serializable;

/**
 * 登录的返回结果: the HTTP result code and the user's profile.
 */
public class UserMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer code;
	private String uid;
	private String deviceId;
	private String email;
	private String model;
	private String nickname;
	private String phone;
	private String token;
	public void setCode(Integer code) {
		this.code = code;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
