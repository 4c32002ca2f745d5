/*
 * Plain holder for five nullable String settings: siphost, sipport, sipvname, sipvpwd and
 * sipcustomer, each with a getter and setter. Unlike the response classes that carry the same
 * fields, it does not implement Serializable.
 */
package com.talletia.handservice.develop.ui.labour.domain;

public class SipInfo {

	private String siphost;
	private String sipport;
	private String sipvname;
	private String sipvpwd;
	private String sipcustomer;
	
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
	
	
}
