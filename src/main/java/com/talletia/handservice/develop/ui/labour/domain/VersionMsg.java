/*
 * A ReceiveMsg for a version check: the version, the download link and a robot value. Each is a
 * plain string with a getter and a setter, and none is parsed.
 */
package com.talletia.handservice.develop.ui.labour.domain;

/**
 * ReceiveMsg的版本检测的返回结果的实现
 */
public class VersionMsg extends ReceiveMsg {
	private static final long serialVersionUID = 1L;
	private String version;
	private String downloadUrl;
	private String robot;
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getRobot() {
		return robot;
	}
	public void setRobot(String robot) {
		this.robot = robot;
	}
}
