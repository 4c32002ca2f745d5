/*
 * Shared values for the FAQ client: preference keys for ComContext's settings file, message and
 * status codes, timeouts in milliseconds, and storage directory names. It also holds the class
 * names that ComContext.killAccess looks for among running services. Most are static final, but
 * the screen size and FAQ_* status fields are plain statics that can be reassigned at runtime.
 */
package com.talletia.handservice.develop.ui.online.common;

import android.net.Uri;

public class Constant {
    /**
     * Name of the private SharedPreferences file used by writeConfig, getConfig and clearConfig.
     */
    public static final String CONFIG = "setupProperties";
    public static final int TIME_OUT = 1000 * 10; // 超时时间设置10s
    public static final int MSG_SHOW_TIME = 1000 * 1;
    public static final String PICTURE_SUFFIX = ".dat";// 图片文件的后缀
    public static final int TITLE_UPDATING = 1; // 更新title
    public static final int HIT_UPDATING = 2; // 更新hit
    public static final int TITLE_GET_SUCCESS = 3; // 成功获取title
    public static final int TITLE_NETWORK_ERROR = 6;
    public static final int ASK_ANSWER_OK = 9; // 找到答案
    public static final int CHANNEL_CHANGE_TIME = 1000 * 10;
    public static final String KEY_WORLD = "KEY_WORLD";
    public static final String ZH_CN = "zh";
    public static final String EN_US = "en";
    public static final String LANGUAGE = "language";
    public static final int PORT_TEST = 8004;
    public static final boolean IS_TEST = false;
    public static final String DOMAIN = "faqservice.example";
    public static final String DOMAIN_TEST = "192.168.25.5";
    public static final String RUN_LOG_DIR = "ztefaq/log/";
    public static final String UPDATE_IMG_DIR ="ztefaq/imgs/";
    public static final String UPDATE_SOFTWARE_DIR = "ztefaq/software/";
    public static final String UPDATE_SOFT_NAME = "faqclient.apk";
    public static final String LOGIN_FIAG = "ON";
    //登陆 反馈 状态
    public static final int LOGIN_FEEDBACK_FAILURE = 11;
    
    public static final int TIME_OUT_COUNT = 1;
    /**
     * 6,000 ms, shorter than the 10,000 ms of TIME_OUT.
     */
    public static final int CONNECT_TIME_OUT = 1000 * 6;

    public static final String PROXY_IP =  "10.0.0.172";
    public static final int PROXY_PORT =  80;
    
    
    public final static String HIT_DATA = "HIT_DATA"; //保存点击统计数据的key
    //详细信息参数常量
    public static final String FAQ_ID = "faqid";
    public static final String FAQ_TITLE = "faqTitle";
    
    // channel 发生 变化时 传递常量
    public static final String CHANNEL_INFO = "channel_info";
    public static final String LAST_TYPE_UPDATE_TIME = "LAST_TYPE_UPDATE_TIME";
    public static final String LAST_VERSION_UPDATE_TIME ="LAST_VERSION_UPDATE_TIME";
    public static final String LAST_CHANNEL_UPDATE_TIME ="LAST_CHANNEL_UPDATE_TIME";
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String LAST_HIT_UPDATE_TIME = "LAST_HIT_UPDATE_TIME";
	public static final String WHERE_FROM = "FROM_SETTING"; //本地存储 登录 设置 
	
	// 来自setting
	public static final int FROM_SETTING_VALUE = 1;
	public static final int FROM_LOGIN_VALUE = 0;
    //问答反馈
    public static final int ASK_ANSWER_NOT_MATCH = 0X000A;
    public static final int ASK_ANSWER_FAILURE = 0X000C;
    
    /**
     * Not final, so any code can reassign these values; they start at 0, 1 and 2.
     */
    public static int FAQ_NOT_NULL = 0;
    public static int FAQ_NETWORK_ERROR = 1;
    public static int FAQ_NULL = 2;
  //网络上传数据返回状态
  	public static final int NO_MOBILE_DATA = 5;
  	 public static final int VERSION_UPDATE_ERROR = 8;
    /**
     * Not final, and 0 until some code assigns a real size.
     */
    public  static int SCREEN_WIDTH = 0;
    public static  int SCREEN_HEIGHT = 0;
    public static final String DETAIL_CHANNEL = "detail_channel";
    public static final String LAST_LAN_ONLINE ="lastLanOnline"; 
    public static final String LAST_LAN_FAQ ="lastLanFaq"; 
    public static final String LAST_TITLE_UPDATE_TIME ="LAST_TITLE_UPDATE_TIME";
    public static final String LAST_FIRST_THREE_TITLE_UPDATE_TIME ="LAST_FIRST_THREE_TITLE_UPDATE_TIME";

    /**
     * These names match the keys hitDataToJson writes. Its empty-data template repeats them as
     * literals, so a change here must be mirrored there.
     */
    public static final String PREIS_SUCCESS = "preIsSuccess";
    public static final String FAQ_HIT_ARRAY = "faqHitArray";
    public static final String ATTENTION_ARRAY = "attentionArray";
    public static final String CHANNEL_HIT_ARRAY = "channelHitArray";
    public static final String KEY_ARRAY = "keyArray";
    public static final String FIRST_LOGIN = "firstLogin"; //是否第一次登录的标记
    public static final String LAST_KEY_UPDATE_TIME = "LAST_KEY_UPDATE_TIME";
    public static final String LAST_HELP_UPDATE_TIME = "LAST_HELP_UPDATE_TIME";
    public static final int FLING_MIN_DISTANCE = 50;
    public static final int FLING_MIN_VELOCITY = 0;
    //广播相关
    public static final String FAQ_UPDATE_SERVICE = "com.farben.faq.service.FAQUpdateService";
    public static final String FAQ_UPDATE_BROADCAST = "com.farben.faq.service.FAQ_BROADCAST";
    
    public static final String VERSIONNAME = "VERSIONNAME";
    public static final String VERSIONCODE = "VERSIONCODE";
    
    /**
     * Mutable static strings, null until assigned.
     */
    public static  String telDush = null;
    public static String detailDush = null;
    public static final String FAQ_VERSION_INFO = "versionbean";
    public final static String FAQ_TYPE = "faqType";
    public static final String FAQ_NEXTPAGE = "faqNextPage";
    
    /**
     * Content URI of the preferred APN row in the Android telephony provider.
     */
    public static final Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");
   
}
