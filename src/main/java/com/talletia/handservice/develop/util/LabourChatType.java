/*
 * String constants for chat message types; EmotIcon.processMap assigns EmotIcon.
 */
package com.talletia.handservice.develop.util;

public class LabourChatType {
	/** 消息类型：网络异常 */
	public static final String NET = "NET";
	/** 消息类型：表情 */
	public static final String EmotIcon = "EMOTICON";

	
}
