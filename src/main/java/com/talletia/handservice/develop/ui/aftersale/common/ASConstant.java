/*
 * Holds the shared int codes, intent extra keys, a phone pattern and a time format used by the
 * after-sale screens. There is no state or behavior here, only constant values that callers
 * compare against or use as keys. The phone pattern accepts four parts in order: an optional plus
 * sign with digits, an optional digit group in parentheses, a core of at least four chars that
 * starts and ends with a digit, and an optional tag of 1 to 64 chars in parentheses. For example,
 * +86 (10) 1234-5678 matches.
 */
package com.talletia.handservice.develop.ui.aftersale.common;

import java.util.regex.Pattern;

public class ASConstant {
   
    /**
     * Request codes run 1000000, 1000001 and 1000002, well above the small result and channel
     * codes below.
     */
    public static final int AS_COMMON_REQUEST_CODE = 1000000;
    public static final int AS_ACCOUNT_REQUEST_CODE = 1000001;
    public static final int AS_EXIT_REQUEST_CODE = 1000002;
    public static final int AS_SITE_VIEW_COUNT = 2;
    public static final int VIEW_MULTIPLY_BASE = 10;
    /**
     * Hotline ids count down from -1: TEL_ID_1 is -1, TEL_ID_2 is -2 and PREORDER is -3, so all of
     * them are negative.
     */
    public static final int AS_HOTLINE_BASE_ID = -1;
    public static final int AS_HOTLINE_TEL_ID_1 = AS_HOTLINE_BASE_ID;
    public static final int AS_HOTLINE_TEL_ID_2 = AS_HOTLINE_BASE_ID - 1;
    public static final int AS_HOTLINE_PREORDER = AS_HOTLINE_BASE_ID - 2;

    /**
     * 微信 6
     */
    public static final int AS_WEICHAT = 6;
    /**
     * QQ 5
     */
    public static final int AS_QQ = 5;
    /**
     * Email 4
     */
    public static final int AS_EMAIL = 4;
    /**
     * 微博 3
     */
    public static final int AS_MICRO_BLOG = 3;
    /**
     * 官网 1
     */
    public static final int AS_WEB = 1;
    /**
     * 电话2
     */
    public static final int AS_TEL = 2;

    /**
     * 反馈 0
     */
    public static final int AS_NOTE = 0;
    /**
     * 更新省市
     */
    public static final int AS_UPDATE_PROVINCE_CITY = 0;

    public static final int AS_CITYS_NUM = 19;
    /**
     * 显示服务站点
     */
    public static final int AS_LOAD_DATA = 2;

    public static final String AS_DATA_FROM_SITES = "AS_DATA_FROM_SITES";
    public static final String AS_DATA_SIZE_FROM_SITES = "AS_DATA_SIZE_FROM_SITES";

    /**
     * 位置信息
     */
    public static final int AS_LOCATION_INFO = 3;

    public static final int AS_ADD_WEBSITE_VIEW = 1;





    public static final int AS_CITYS_COL = 4;

    /**
     * Result codes 1 and 2 have the same numbers as AS_WEB and AS_TEL, so what a value means
     * depends on which group of constants the caller checks it against.
     */
    public static final int AS_REGION_RESULT_CODE = 1;

    public static final int AS_SITES_RESULT_CODE = 2;

    public static final String AS_WEBSITE_DETAIL_INFO = "AS_WEBSITE_DETAIL_INFO";

    public static final String AS_LONGI_LATI_PAIR = "AS_LONGI_LATI_PAIR";


    /**
     * Each offset is its base plus one, giving 100001, 200001 and 300001.
     */
    public static final int VIEW_OFFSET_PREORDER = 100000 + 1;
    public static final int VIEW_OFFSET_TEL = 200000 + 1;
    public static final int VIEW_OFFSET_MAP = 300000 + 1;

    public static final String AS_PREORDER_CHAR_Y = "Y";
    public static final String AS_PREORDER_CHAR_N = "N";

    /**
     * 验证电话号码
     */
    public static final Pattern PHONE = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
            + "(\\([0-9]+\\)[\\- \\.]*)?" + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])" + "(\\([a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef]{1,64}\\))?");
    public static final String AS_SHOW_INPUTMETHOD = "AsShowInputMethod";

    public static final long AS_REQUEST_PERIOD = 3L;

    /**
     * A strftime-style pattern, not java.util.Formatter syntax: year, month and day, then a
     * literal T, then hours, minutes and seconds, with no separators.
     */
    public static final String AS_TIME_FORMAT = "%Y%m%dT%H%M%S";
}
