/*
 * String tags stored on a message to mark what kind of content it carries.
 */
package com.talletia.handservice.develop.ui.main;

/**
 * 消息类型
 *
 */
public class DoyooType {
	
	public static final String EmotIcon = "EMOTICON";	//表情
	
	public static final String NET = "NET";	//超级链接
}
