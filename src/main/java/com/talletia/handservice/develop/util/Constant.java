/*
 * Holds the app's shared static constants: string keys whose values equal their own names, request
 * and notification IDs, HTTP result codes, timeouts, company and request-unit numbers, server URLs
 * and millisecond intervals. The evaluation interval 3 * 24 * 3600 * 1000 is computed in int as
 * 259,200,000 ms, which is three days, and then widened to long. The evaluate and boot
 * notification IDs hold the same number, so posting one replaces a shown notification of the
 * other. Fields without final, such as the intervals and the preferences file name, can be
 * reassigned at runtime by any caller.
 */
package com.talletia.handservice.develop.util;

public class Constant {
	public static final String TAG = "handservice";

	/**
	 * 【对外接口起始】
	 */
	/** 请求码：登陆 */
	public static final int LOGIN_REQUEST_CODE = 2000000;
	/** 请求码：选择图片 */
	public static int RESULT_LOAD_IMAGE = 1;
	/** 播放提示音的间隔 */
	public static long PLAY_SOUND_INTERVAL = 600000l;
	/** 欢迎界面显示时间 */
	public static final int LOADING_TIME = 1000;
	/**
	 * Each of these key strings equals its own constant name. Changing a value changes the key
	 * itself, while renaming only the constant leaves the key as it was.
	 */
	public static final String SIPHOST = "SIPHOST";                                    
	public static final String SIPPORT = "SIPPORT";                                    
	public static final String SIPCUSTOMER = "SIPCUSTOMER";                                
	public static final String SIPVNAME = "SIPVNAME";           
	public static final String SIPVPWD = "SIPVPWD";                                 
	public static final String CUSTOMERID = "CUSTOMERID";    
	public static final String CUSTOMERNAME = "CUSTOMERNAME";
	public static final String VISITORID = "VISITORID";             
	public static final String VISITORNAME = "VISITORNAME";   
	public static final String DEVICEID = "DEVICEID";               
	public static final String GROUPID = "GROUPID";                 
	public static final String WAITQUEUEID = "WAITQUEUEID"; 
	public static final String CHATID = "CHATID";
	public static final String NICKNAME = "NICKNAME";
	public static final String TOKEN = "TOKEN";
	public static final String QUEUE = "QUEUE";	
	public static final String RE_USER = "RE_USER";	
	
	public static final String DOWNLOAD = "DOWNLOAD";
	public static final String MODEL="MODEL";

	public static final String WAITINDEX = "WAITINDEX";
	
	public static final String GREETING = "GREETING";

	public static final String HASOPTIONED = "HASOPTIONED";
	
	public static final String INVITEING = "INVITEING";

	
	/** 共用参数：登录——sharedpreference名字 */
	public static final String PREFER_NAME = "doyoo.zte";
	/** 共用参数：登录——sharedprefence保存的用户名key */
	public static final String PREFER_ATTR_ACCOUNT = "PREFER_ATTR_ACCOUNT";
	/** 共用参数：登录——sharedprefence保存的用户代码key */
	public static final String PREFER_ATTR_PWD = "PREFER_ATTR_PWD";

	/** 通知ID：评估 */
	public static final int NOTIFICATION_ID_EVALUATE = 1130435567;
	/** 通知ID：开机*/
	public static final int NOTIFICATION_ID_BOOT = 1130435567;
	/** 信息通知ID*/
	public static final int NOTIFICATION_ID_MSG = 666;
	
	/** 用于接收数据服务显示通知命令 */
	public static final String ACTION_SHOW_NOTIFICATION = "com.talletia.handservice.SHOW_NOTIFICATION";
	/**用于退出对话界面*/
	public static final String ACTION_EXIT_CHAT = "com.doyoo.zte.exit_chat";
	/** 共用参数：EMAIL，数据服务自动检测到机后用来显示的参数 */
	public static final String EMAIL = "EMAIL";
	/**
	 * 【对外接口结束】
	 */

	/**
	 * 【内部共用参数开始】
	 */

	/** 动态更新的软件共用参数：版本 */
	public static final String VERSION = "VERSION";
	/** 动态更新的软件共用参数：唯一标识 */
	public static final String CODE = "CODE";
	/** 动态更新的软件共用参数：过滤后的UID */
	public static final String UID = "UID";
	/** 动态更新的软件共用参数：上传到服务器的路径 */
	public static final String UPLOADPATH = "UPLOADPATH";
	/** 动态更新的软件共用参数：是否是智能手机 */
	public static final String ROBOT = "ROBOT";
	/** 动态更新的软件共用参数：服务请求ID */
	public static final String EVENT = "EVENT";

	/** 动态更新的软件共用参数：用户ID */
	public static final String USERID = "USERID";

	/** 动态更新的软件共用参数：JSESSIONID */
	public static final String JSESSIONID = "JSESSIONID";

	/** 动态更新的软件共用参数：手机号码 */
	public static final String MOBILE = "MOBILE";

	/** 服务器地址 */
	public static final String HTTP_SEVER = "http://livechat1.vendor.example/api/chat";
	
	public static final String ZTE_HTTP_SEVER = "https://cloud.device-vendor.example/authorise/useraddaccount";

	/** 请求返回状态码：成功 */
	public static final int HTTP_RESULT_SUCCESS = 0;
	/** 请求返回状态码：失败 */
	public static final int HTTP_RESULT_FAILURE = 1;
	/** 请求返回状态码：连接异常 */
	public static final int HTTP_RESULT_NETWORK = 2;

	/** 超时异常：连接超时 */
	public static final Integer CONNECTION_TIMEOUT = 30000;
	/** 超时异常：Socket读取超时 */
	public static final Integer SO_TIMEOUT = 30000;
	

	/** RMA公司编码 */
	public static final Integer COMPANYID = 1;
	/** RMA数据请求单位 */
	public static final Integer FID = 51;
	
	/** 美国RMA数据请求单位 */
	public static final Integer FID_USA = 59;
	
	/** 消息：考核 */
	public static final int MESSAGE_EVALUATE = 4096;
	/** 消息：考核提交 */
	public static final int MESSAGE_EVALUATE_COMMIT = 4097;
	
	/**
	 * 用户无操作时间控制
	 */
	public static final int TIME_NOACTIVE_TOSERVER = 630000;
	
	/**
	 * 考核间隔时间控制
	 */
	public static long EVALUATE_INTERVAL_TIME = 3 * 24 * 3600 * 1000;
	/**
	 * Name of the SharedPreferences file that Preferences opens in private mode; if it is changed,
	 * Preferences opens a different file and values saved under the old name are no longer seen.
	 */
	public static String SHAREPREFERENCES_NAME = "setting";

	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, computed in int and then widened to
	 * long. Any product above about 24.8 days would overflow int before widening unless one factor
	 * is written as a long.
	 */
	public static long UPDATE_INTERVAL_TIME = 24 * 3600 * 1000;
}
