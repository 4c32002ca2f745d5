/*
 * Serializable holder for a device's screen-service state, passed between activities as an intent
 * extra. The constructor sets every field to false, "" or 0, so the getters return no null unless
 * a setter was given one. getMaskedPhoneNum gives a display form of the number, and toString gives
 * a multi-line dump for logging.
 */
package com.talletia.handservice.develop.ui.screenservice;

import java.io.Serializable;

public class ScreenServiceData implements Serializable{

	// 是否有碎屏服务
	private boolean hasScreenService;
	// 是否已激活
	private boolean isActivated;
	// 是否碎屏服务过期
	private boolean isExpired;
	// 姓名
	private String name;
	// 手机号码
	private String phoneNum;
	// 机型
	private String model;
	// IMEI号码
	private String imei;
	// 提示信息
	private String info;
	// 剩余次数
	private int leftTimes;

	public boolean isHasScreenService() {
		return hasScreenService;
	}

	public void setHasScreenService(boolean hasScreenService) {
		this.hasScreenService = hasScreenService;
	}

	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Example: "13812345678" gives "138****5678". Five characters such as "13812" give "138****",
	 * exactly seven also end with "****", and three or fewer are returned unchanged. A null
	 * phoneNum would throw.
	 */
	public String getMaskedPhoneNum() {
		// 隐藏第4到第7位
		if (phoneNum.length() < 7) {
			return phoneNum.length() <= 3 ? phoneNum : phoneNum.substring(0, 3) + "****";
		}
		return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param leftTimes
	 *            the leftTimes to set
	 */
	public void setLeftTimes(int leftTimes) {
		this.leftTimes = leftTimes;
	}

	/**
	 * @return the leftTimes
	 */
	public int getLeftTimes() {
		return leftTimes;
	}

	/**
	 * The defaults matter to callers; the change activity, for example, tests the model against ""
	 * to decide whether to use Build.MODEL.
	 */
	public ScreenServiceData() {
		init();
	}

	private void init() {
		// 默认无碎屏服务
		hasScreenService = false;
		// 默认未激活
		isActivated = false;
		// 默认未过期
		isExpired = false;
		// 设备名
		model = "";
		// imei号
		imei = "";
		// 人名
		name = "";
		// 手机号码
		phoneNum = "";
		// 剩余次数
		leftTimes = 0;
		// 提示信息
		info = "";
	}

	@Override
	public String toString() {
		String result = "";
		result += "hasScreenService:" + hasScreenService + "\n";
		result += "isActivated:" + isActivated + "\n";
		result += "isExpired:" + isExpired + "\n";
		result += "model:" + model + "\n";
		result += "imei:" + imei + "\n";
		result += "phoneNum:" + phoneNum + "\n";
		result += "leftTimes:" + leftTimes + "\n";
		result += "info:" + info + "\n";
		return result;
	}
}
