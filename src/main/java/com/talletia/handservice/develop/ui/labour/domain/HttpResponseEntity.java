/*
 * Public-field holder for a response stream, session id and result code.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.io.InputStream;

public class HttpResponseEntity {

	public InputStream inStream;  //返回的输入流
	public String jsessionid;	//如果已经登陆,返回的sessionid
	public Integer resultCode; 
	
}
