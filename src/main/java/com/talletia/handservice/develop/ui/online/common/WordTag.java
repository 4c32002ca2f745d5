/*
 * Defines the string keys for the text of each screen area: common dialogs and buttons, paging,
 * update, welcome, help, info, phone details, search, suggestions and favourites. Each value is
 * its constant's name in lower case. Looking one up through StringUtils.getWordString returns the
 * text loaded for the current language, or null when that language file has no entry for it.
 */
package com.talletia.handservice.develop.ui.online.common;

/**
 * Holds only static final strings, so it is used through the class name and never needs an
 * instance.
 */
public class WordTag {

	// 公共标签
	/*
	 * 对话框提示标签
	 */
	/*
	 * 退出提示
	 */
	public final static String COMMON_EXITTIP = "common_exittip";
	/*
	 * 退出
	 */
	public final static String COMMON_EXIT = "common_exit";
	/*
	 * 关闭
	 */
	public final static String COMMON_CLOSE = "common_close";
	/*
	 * 友情提醒
	 */
	public final static String COMMON_KINDLYREMINDER = "common_kindlyreminder";
	/*
	 * 查询数据
	 */
	public final static String COMMON_LOADING = "common_loading";
	/*
	 * 没有数据
	 */
	public final static String COMMON_NODATA = "common_nodata";
	/*
	 * 网络连接错误信息
	 */
	public final static String COMMON_NETERROR = "common_neterror";
	/*
	 * 连接超时信息
	 */
	public final static String COMMON_CONNECTTIMEOUT = "common_connecttimeout";
	/*
	 * 检查版本信息
	 */
	public final static String COMMON_CHECK_VERSION = "common_check_version";

	/*
	 * button标签
	 */
	/*
	 * 确定
	 */
	public final static String COMMON_OK = "common_ok";
	/*
	 * 重试
	 */
	public final static String COMMON_REPLAY = "common_replay";
	/*
	 * 取消
	 */
	public final static String COMMON_CANCEL = "common_cancel";

	/*
	 * 添加收藏
	 */
	public final static String COMMON_STORE = "common_store";
	/*
	 * 主页
	 */
	public final static String COMMON_INDEX = "common_index";
	/*
	 * 我的手机
	 */
	public final static String COMMON_MYPHONE = "common_myphone";
	/*
	 * 操作成功
	 */
	public final static String COMMON_ACTIONOK = "common_actionok";
	/*
	 * 去评论
	 */
	public final static String COMMON_ANSWER = "common_answer";
	/*
	 * 手机类型
	 */
	public final static String COMMON_TYPE = "common_type";
	/*
	 * 版权所有
	 */
	public final static String COMMON_COPYRIGHT = "common_copyright";
	/*
	 * 连接后才能浏览
	 */
	public final static String COMMON_UNLINESEE = "common_unlinesee";

	/*
	 * 软件版本信息
	 */
	public final static String COMMON_SOFTVERSION = "common_softversion";

	/*
	 * 建议
	 */
	public final static String COMMON_SUGGEST = "common_suggest";

	/*
	 * 帮助
	 */
	public final static String COMMON_HELP = "common_help";

	/*
	 * 搜索
	 */
	public final static String COMMON_SEARCH = "common_search";

	/*
	 * 返回
	 */

	public final static String COMMON_RETURN = "common_return";

	/*
	 * 页码标签
	 */
	public final static String INDEX_PAGE = "index_page";
	/*
	 * 最新
	 */
	public final static String INDEX_NEWEST = "index_newest";
	/*
	 * 最热下载
	 */
	public final static String INDEX_HOTTEST = "index_hottest";
	/*
	 * 页码
	 */
	public final static String INDEX_PAGETOTAL = "index_pagetotal";
	/*
	 * 条
	 */
	public final static String INDEX_TIAO = "index_tiao";

	/*
	 * 要执行的动作
	 */
	public final static String UPDATE_ACTION = "update_action";
	/*
	 * 对话框标题
	 */
	public final static String UPDATE_WARNMSG = "update_warnmsg";
	/*
	 * 开始时的信息提示
	 */
	public final static String UPDATE_RESULTMSG = "update_resultmsg";
	/*
	 * 发现新版本
	 */
	public final static String UPDATE_FIND = "update_find";
	/*
	 * 检查失败
	 */
	public final static String UPDATE_CHECKFAILED = "update_checkfailed";
	/*
	 * 获取文件大小
	 */
	public final static String UPDATE_GETSIZE = "update_getsize";
	/*
	 * 文件大小
	 */
	public final static String UPDATE_SIZE = "update_size";
	/*
	 * 退出
	 */
	public final static String UPDATE_EXITMSG = "update_exitmsg";
	/*
	 * 下载失败
	 */
	public final static String UPDATE_DOWNLOADFAILED = "update_downloadfailed";
	/*
	 * 下载失败提示
	 */
	public final static String UPDATE_DOWNLOADFAILEDMSG = "update_downloadfailedmsg";
	/*
	 * 正在下载
	 */
	public final static String UPDATE_ING = "update_ing";
	/*
	 * 当前速度
	 */
	public final static String UPDATE_SPEED = "update_speed";
	/*
	 * 秒
	 */
	public final static String UPDATE_SECONDS = "update_seconds";
	/*
	 * 剩余
	 */
	public final static String UPDATE_LEFT = "update_left";
	/*
	 * 重下载
	 */
	public final static String UPDATE_REPLAY = "update_replay";
	/*
	 * 升级失败
	 */
	public final static String UPDATE_FAILED = "update_failed";

	/*
	 * 欢迎界面
	 */
	/*
	 * 正在检测网络
	 */
	public final static String WELCOME_CHECKNETWORK = "welcome_checknetwork";
	/*
	 * 正在检测更新
	 */
	public final static String WELCOME_CHECKUPDATE = "welcome_checkupdate";
	/*
	 * 正在获取数据
	 */
	public final static String WELCOME_GETDATA = "welcome_getdata";
	/*
	 * 没检测到可用的更新信息
	 */
	public final static String WELCOME_DATAUPDATEERRORMSG = "welcome_dataupdateerrormsg";
	/*
	 * 无移动网络
	 */
	public final static String WELCOME_NOMOBILEDATA = "welcome_nomobiledata";
	/*
	 * 专业版，敬请期待
	 */
	public final static String WELCOME_COMING = "welcome_coming";

	/*
	 * 帮助界面
	 */
	/*
	 * 标题
	 */
	public final static String HELP_TITLE = "help_title";
	/*
	 * 内容
	 */
	public final static String HELP_CONTENT = "help_content";

	/*
	 * 信息页面
	 */
	public final static String INFO_USEFULTOME = "info_usefultome";
	/**
	 * Belongs to the info-page group. It is a separate key from the STORE_ ones, so each can have
	 * its own text.
	 */
	public final static String INFO_STORE = "info_store";
	
	/*
	 * 手机信息
	 */
	/*
	 * 手机操作系统版本
	 */
	public final static String PHONE_OSVERSION = "phone_osversion";
	/*
	 * 手机型号
	 */
	public final static String PHONE_TYPE = "phone_type";
	/*
	 * 手机内存
	 */
	public final static String PHONE_MEMORY = "phone_memory";
	/*
	 * 手机内部存储空间
	 */
	public final static String PHONE_INNERSPACE = "phone_innerspace";
	/*
	 * 手机外围存储空间
	 */
	public final static String PHONE_EXTSPACE = "phone_extspace";

	/*
	 * 手机存储空间总大小
	 */
	public final static String PHONE_TOTALSPACE = "phone_totalspace";
	/*
	 * 手机存储空间可用大小
	 */
	public final static String PHONE_LEFTSPACE = "phone_leftspace";
	/*
	 * 手机的IMEI码
	 */
	public final static String PHONE_IMEI = "phone_imei";
	/*
	 * 手机MAC地址
	 */
	public final static String PHONE_WLANMAC = "phone_wlanmac";
	/*
	 * 查询提交提示
	 */
	public final static String SEARCH_ERRORMSG = "search_errormsg";
	/*
	 * 建议信息
	 */
	/*
	 * 建议类型
	 */
	public final static String SUGGEST_TYPE = "suggest_type";
	/*
	 * 建议类型 投诉与建议
	 */
	public final static String SUGGEST_TYPE_01 = "suggest_type_01";

	/*
	 * 建议类型 软件下载问题反馈
	 */
	public final static String SUGGEST_TYPE_02 = "suggest_type_02";
	/*
	 * 描述
	 */
	public final static String SUGGEST_DESC = "suggest_desc";
	/*
	 * 手机邮箱
	 */
	public final static String SUGGEST_PHONEMAIL = "suggest_phonemail";
	/*
	 * 建议
	 */
	public final static String SUGGEST_SUGGEST = "suggest_suggest";
	/*
	 * 建议信息
	 */
	public final static String SUGGEST_SUGGEST_CONTACTS = "suggest_suggest_contacts";
	/**
	 * Part of the suggestion group. Its key is distinct from SUGGEST_SUGGEST_CONTACTS, so the two
	 * texts are set independently per language.
	 */
	public final static String SUGGEST_SUGGEST_CHECK_ERROR = "suggest_suggest_check_error";
	/*
	 * 要执行的动作
	 */
	public final static String SUGGEST_ACTION = "suggest_action";
	/*
	 * 建议
	 */
	public final static String SUGGEST_ACTION_IMG = "suggest_action_img";
	/*
	 * 提交失败
	 */
	public final static String SUGGEST_ACTIONFAILED = "suggest_actionfailed";
	/*
	 * 提交成功
	 */
	public final static String SUGGEST_ACTIONOK = "suggest_actionok";

	/*
	 * 所有提示
	 */
	public final static String OTHER_WARN = "other_warn";

	/*
	 * 收藏夹
	 */
	/*
	 * 真的要删除所有吗
	 */
	public final static String STORE_WARNMSG = "store_warnmsg";
	/*
	 * 全选
	 */
	public final static String STORE_SELECTALL = "store_selectall";
	/*
	 * 取消全选
	 */
	public final static String STORE_NOSELECTALL = "store_noselectall";
	/*
	 * 删除选中
	 */
	public final static String STORE_DELSELECT = "store_delselect";
	/*
	 * 取消
	 */
	public final static String STORE_CANCEL = "store_cancel";
	/*
	 * 无收藏
	 */
	public final static String STORE_NOSTORE = "store_nostore";

}
