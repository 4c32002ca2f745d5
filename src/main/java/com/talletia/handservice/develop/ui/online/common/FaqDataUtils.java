/*
 * Calls the remote FAQ service and turns its JSON replies into beans. Each read method builds a
 * URL from an action constant plus "&"-prefixed query parameters and the locale from
 * StringUtils.getLocale, then calls FaqInfoHelp.GethttpResponse. That call returns an array in
 * which index 2 is a status, index 0 is the body and index 1 is a server update time. The list and
 * category reads keep a stored update time in ComContext config: they send it to ask only for
 * changes, and they overwrite it after a DATA_NOT_NULL reply. Feedback and hit records go out
 * through FaqInfoHelp's send methods instead.
 */
package com.talletia.handservice.develop.ui.online.common;

import android.app.Activity;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.bean.CategoryBean;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.FAQListBean;
import com.talletia.handservice.develop.ui.online.bean.ResponseBean;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqDataUtils {
	/**
	 * interface of app to fieback
	 */
	public static final int SEND_TYPE_LOG = 1000110;

	public static final int SEND_TYPE_FEED_COUNT = 1000111;

	public static final int SEND_TYPE_FEED_MSG = 1000112;

	/**
	 * The root already ends in "action=", so each endpoint constant appends only the action name,
	 * and every later parameter must start with "&".
	 */
	private static final String ROOT_URL = "http://faqservice.example/FaqMobile/FAQService.action?action=";

	private static final String URL_FAQ_SEND_LOG = ROOT_URL
			.concat("FeedLog");

	private static final String URL_FAQ_SEND_FEED = ROOT_URL
			.concat("Feedback");
	
	private static final String URL_FAQ_HIT = ROOT_URL
			.concat("GetHit");
	private static final String URL_FAQ_HELP = ROOT_URL
			.concat("GetHelp");
	private static final String URL_FAQ_CLASS = ROOT_URL
			.concat("GetClass");
	private static final String URL_FAQLIST = ROOT_URL
			.concat("GetFAQList");
	private static final String URL_CONTENT_ID = ROOT_URL
			.concat("GetFAQ");
	
	private static final String URL_HOT_KEY = ROOT_URL
			.concat("HotKey");

	/**
	 * FAQ channel
	 */
	private static final String URL_CHANNEL = ROOT_URL
			.concat("Channel");

	/**
	 * check version
	 */
	private static final String URL_VERSION = ROOT_URL
			.concat("CheckVersion");

	/**
	 * search key
	 */
	private static final String URL_SEARCH_KEY = ROOT_URL
			.concat("SearchKey");

	/**
	 * message of feedbak
	 */
	private static final String URL_FEEDMSG_KEY = ROOT_URL
			.concat("FeedMessage");

	/**
	 * login key
	 */
	private static final String URL_LOGIN = ROOT_URL
			.concat("Login");

	
	/**
	 * ask and answer key
	 */
	private static final String URL_ASK_ANSWER = ROOT_URL
			.concat("IntelligentSearch");
	/**
	 * getfaqSupportId key
	 */
	private static final String URL_FAQ_SUPPORT_ID = ROOT_URL
	.concat("GetFAQID");

		
	public static final String CONTENT_TYPE_ALL = "all";

	public static final String CONTENT_TYPE_TITLE = "title";

	public static final String CONTENT_TYPE_CONTENT = "content";


	public static final int FAQ_UPDATE_TYPE_COMMON = 0;

	public static final int FAQ_UPDATE_TYPE_INCREMENT = 1;

	
	/**
	 * Always returns a non-null bean; code and description are set only when the status is
	 * DATA_NOT_NULL and the body is non-empty. A missing "code" or "description" key makes
	 * getString throw, and that exception propagates to the caller.
	 */
	public static ResponseBean LonginFeedback(Activity mAct) throws Exception {
		String httpUrl;
		httpUrl = URL_LOGIN;
		// language
		String defaultLanguage = StringUtils.getLocale(mAct);
		httpUrl = httpUrl.concat("&lang=" + defaultLanguage);
		String[] data = FaqInfoHelp.GethttpResponse(httpUrl, mAct);

		ResponseBean bean= new ResponseBean();
		// The status is matched case-insensitively against the three FaqInfoHelp constants; any
		// other value falls through and leaves the bean empty.
		String status = data[2];
		if (status.equalsIgnoreCase(FaqInfoHelp.NETWORK_FAILURE)) {
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NULL)) {
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NOT_NULL)) {
			if (data[0] != null && !"".equals(data[0])) {
				JSONObject jsonData = new JSONObject(data[0]);
				Log.e("LonginFeedback", "jsonData=" + jsonData);
				if (jsonData != null) {
					bean.setCode(jsonData.getString("code"));
					bean.setDesccription(jsonData.getString("description"));
					Log.e("LonginFeedback", "over");

				}
			}
		}
		return bean;
	}
	
	/*
	 * intelligent answer search
	 * 
	 * @param key
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */
	public static FAQListBean getFAQByAsk(String key, Activity mAct)
			throws Exception {
		// URLEncoder turns spaces into '+' and percent-escapes reserved characters, so a key of "a
		// b&c" is sent as "a+b%26c" and cannot split the query.
		String p = URLEncoder.encode(key, "UTF-8");
		String httpUrl = URL_ASK_ANSWER.concat("&key=").concat(p);
		String defaultLanguage = StringUtils.getLocale(mAct);
		httpUrl = httpUrl.concat("&lang=" + defaultLanguage);
		Log.e("getFAQByAsk", "httpUrl=" + httpUrl);
		String[] data = FaqInfoHelp.GethttpResponse(httpUrl, mAct);

		// Stays null on a network failure, or on DATA_NOT_NULL with an empty body. DATA_NULL or an
		// empty array gives a bean with totalcount 0; otherwise totalcount is the array length.
		FAQListBean bean = null;
		String status = data[2];
		if (status.equalsIgnoreCase(FaqInfoHelp.NETWORK_FAILURE)) {
			Log.e("getFAQByAsk", "NETWORK_FAILURE");
			
		}else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NULL)) {
			Log.e("getFAQByAsk", "DATA_NULL");
			bean = new FAQListBean();
			bean.setTotalcount(0);
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NOT_NULL)) {
			if (data[0] != null && !"".equals(data[0])) {
				Log.e("getFAQByAsk", "data[0]=" + data[0]);
				// This reply is a bare JSON array whose objects carry only "id" and "title", so it
				// goes through convertJSONArrayToList rather than the full parser.
				JSONArray array=new JSONArray(data[0]);
				if (array != null && array.length() > 0) {
					bean = new FAQListBean();
					bean.setTotalcount(array.length());
					bean.setFAQBeanList(convertJSONArrayToList(array));
				} else {
					Log.e("getFAQByAsk", "DATA_NULL---[]");
					bean = new FAQListBean();
					bean.setTotalcount(0);
				}
			}
		}
		return bean;
	}
	
	/**
	 * @return
	 * @throws Exception 
	 */
	public static FAQBean getFAQContentByID(int ID,String updateTime,Activity mAct)
			throws Exception {
		// The update time is appended only when it is non-null. The result is null unless the
		// status is DATA_NOT_NULL with a non-empty body.
		String httpUrl = URL_CONTENT_ID.concat("&id=").concat(String.valueOf(ID));
		if(updateTime!=null){
			httpUrl = httpUrl.concat("&updatetime=").concat(updateTime);
		}
		String defaultLanguage = StringUtils.getLocale(mAct);
		httpUrl = httpUrl.concat("&lang=" + defaultLanguage);
		String[] data = FaqInfoHelp.GethttpResponse(httpUrl, mAct);

		FAQBean bean = null;
		String status = data[2];
		if (status.equalsIgnoreCase(FaqInfoHelp.NETWORK_FAILURE)) {
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NULL)) {
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NOT_NULL)) {
			if (data[0] != null && !"".equals(data[0])) {
				// An empty object "{}" skips the parse below and returns this blank bean instead
				// of null.
				bean =new  FAQBean();
				JSONObject jsonData = new JSONObject(data[0]);
				if (jsonData != null && jsonData.length() > 0) {
					bean = getFAQBean(jsonData);
				}
			}
		}
		return bean;
	}

	/**
	 * get the faq content list
	 * @param mAct
	 * @param pageIndex
	 * @param pageSize
	 * @param contentType
	 * @param updateType
	 * @return
	 * @throws Exception
	 */
	public static FAQListBean getFAQList(Activity mAct,
			int pageIndex,int pageSize,String contentType,int updateType) throws Exception {
		String httpUrl = URL_FAQLIST.concat("&pageIndex=");
		httpUrl = httpUrl.concat(String.valueOf(pageIndex));
		httpUrl = httpUrl.concat("&pageSize=").concat(String.valueOf(pageSize));
		httpUrl = httpUrl.concat("&typecontent=").concat(contentType);
		String updateTime=null;
		int totalRecord;
		// Page size picks which stored time is used, and the same split picks which key is written
		// back later: pageSize 3 uses LAST_FIRST_THREE_TITLE_UPDATE_TIME, pageSize 20 uses
		// LAST_TITLE_UPDATE_TIME.
		if(pageSize<=5){
			updateTime=ComContext.getConfig(mAct, "LAST_FIRST_THREE_TITLE_UPDATE_TIME");
			Log.e("getFAQList", "updateTime1="+updateTime);
		}else if(pageSize>5){
			updateTime=ComContext.getConfig(mAct, "LAST_TITLE_UPDATE_TIME");
			Log.e("getFAQList", "updateTime2="+updateTime);
		}
		// The update time is sent only when a stored time exists, the local FAQ table has rows and
		// updateType is FAQ_UPDATE_TYPE_INCREMENT. With zero local rows, a stored time is ignored
		// and the full list is requested.
		if(updateTime!=null){
			FAQDao faqDao=new FAQDao(mAct);
			totalRecord=faqDao.getFaqTotalCount();
			if(totalRecord>0 && updateType == FAQ_UPDATE_TYPE_INCREMENT )
				httpUrl = httpUrl.concat("&updatetime=").concat(updateTime);
		}
		String defaultLanguage = StringUtils.getLocale(mAct);
		httpUrl = httpUrl.concat("&lang=" + defaultLanguage);
		String[] data = FaqInfoHelp.GethttpResponse(httpUrl, mAct);

		// Stays null when DATA_NOT_NULL arrives with an empty body or an empty FAQBeanList. The
		// failure and DATA_NULL branches return a bean whose status says which case occurred.
		FAQListBean bean = null; 
		String status = data[2];
		if (status.equalsIgnoreCase(FaqInfoHelp.NETWORK_FAILURE)) {
			bean = new FAQListBean();
			bean.setStatus(Constant.FAQ_NETWORK_ERROR);
			Log.e("getFAQList", "NETWORK_FAILURE");
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NULL)) {
			bean = new FAQListBean();
			bean.setStatus(Constant.FAQ_NULL);
			Log.e("getFAQList", "DATA_NULL");
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NOT_NULL)) {
			Log.e("getFAQList", "DATA_NOT_NULL");
			if (data[0] != null && !"".equals(data[0])) { 
				JSONObject jsonData = new JSONObject(data[0]);
				// The body must be an object holding a "FAQBeanList" array and an integer
				// "totalcount"; getJSONArray and getInt throw if either is missing.
				JSONArray array=jsonData.getJSONArray("FAQBeanList");
				if (array != null && array.length() > 0) {
					bean = new FAQListBean();
					bean.setStatus(Constant.FAQ_NOT_NULL);
					// totalcount comes from the server rather than the array length, so it can
					// exceed pageSize and describe the whole result set for paging.
					bean.setTotalcount(jsonData.getInt("totalcount"));
					bean.setFAQBeanList(convertJSONToList(array));
				}
			}
			// The new time in data[1] is stored only in incremental mode, and it is stored even
			// when the page had no items, so the next incremental call asks only for changes after
			// it.
			String upTime = data[1];
			if (upTime != null && !"".equals(upTime) && updateType == FAQ_UPDATE_TYPE_INCREMENT ) {
				if(pageSize<=5){
					ComContext.writeConfig(mAct, "LAST_FIRST_THREE_TITLE_UPDATE_TIME",upTime);
					Log.e("getFAQList", "write updateTime1="+upTime);
				}else if(pageSize>5){
					ComContext.writeConfig(mAct, "LAST_TITLE_UPDATE_TIME",upTime);
					Log.e("getFAQList", "write updateTime2="+upTime);
				}
			}
		}
		return bean;
	}


	public static List<CategoryBean> getFAQClass(Activity mAct) throws Exception {
		String httpUrl = URL_FAQ_CLASS;
		// Unlike getFAQList, any stored category time is sent without checking local data or an
		// update type.
		String updateTime=ComContext.getConfig(mAct, "LAST_TYPE_UPDATE_TIME");
		if(updateTime!=null){
			httpUrl = httpUrl.concat("&updatetime=").concat(updateTime);
		}
		String defaultLanguage = StringUtils.getLocale(mAct);
		httpUrl = httpUrl.concat("&lang=" + defaultLanguage);
		String[] data = FaqInfoHelp.GethttpResponse(httpUrl, mAct);
		List<CategoryBean> list = null;
		String status = data[2];
		if (status.equalsIgnoreCase(FaqInfoHelp.NETWORK_FAILURE)) {
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NULL)) {
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NOT_NULL)) {
			if (data[0] != null && !"".equals(data[0])) {
				JSONArray arr = new JSONArray(data[0]);
				int len = arr.length();
				if (len > 0) {
					list = new ArrayList<CategoryBean>();
				     JSONObject obj;
				     CategoryBean bean;
					for (int i = 0; i < len; i++) {
						obj = arr.getJSONObject(i);
						bean = new CategoryBean();
						bean.setClassid(obj.getInt("classid"));
						// Only a locale equal to "zh-cn", ignoring case, reads "class_name"; every
						// other locale reads "class_nameEn".
						if(defaultLanguage.equalsIgnoreCase("zh-cn")){
							bean.setClass_name(obj.getString("class_name"));
							Log.e("FaqDataUtils", "class_name="+obj.getString("class_name"));
						}else{
							bean.setClass_name(obj.getString("class_nameEn"));
							Log.e("FaqDataUtils", "class_name="+obj.getString("class_nameEn"));
						}
						bean.setCreate_time(obj.getString("strcreate_time"));
						bean.setUpdate_time(obj.getString("strupdate_time"));
						bean.setIsused(obj.getInt("isused"));
						list.add(bean);
					}
				}
			}
			// Saved whenever the status is DATA_NOT_NULL and data[1] is non-empty, even if no
			// categories were parsed.
			String upTime = data[1];
			if (upTime != null && !"".equals(upTime)) {
				ComContext.writeConfig(mAct, "LAST_TYPE_UPDATE_TIME",upTime);
			}
		}
		// Null on failure, DATA_NULL, an empty body or an empty array.
		return list;
	}
	
	/**
	 * send user's feedback msg to Syctem
	 * 
	 * @param pMap
	 * @return null for an unknown type
	 */
	public static String sendDataToServer(Map<String, String> pMap,
			Activity mAct, int type) {
		// httpUrl stays null for any type other than the three SEND_TYPE constants, which skips
		// the request and returns null.
		String httpUrl = null;
		String sendResult = null;

		// select the parameter to talk with server.
		switch (type) {
		case SEND_TYPE_LOG:
			httpUrl = URL_FAQ_SEND_LOG;
			break;

		case SEND_TYPE_FEED_COUNT:
			httpUrl = URL_FAQ_SEND_FEED;
			break;

		case SEND_TYPE_FEED_MSG:
			httpUrl = URL_FEEDMSG_KEY;
			break;

		default:
			break;
		}

		if (httpUrl != null) {
			// by language
			String defaultLanguage = StringUtils.getLocale(mAct);
			httpUrl = httpUrl.concat("&lang=" + defaultLanguage);
			sendResult = FaqInfoHelp.SendHttpRequest(
					httpUrl, pMap, mAct);
		}

		return sendResult;
	}
	

	/**
	 * send faq hit record to server
	 * 
	 * @param faqId
	 * @param mAct
	 */
	public static String[] sendFaqHitToServer(int faqId, Activity mAct) {
		// Posts to the Feedback action, the same URL used for SEND_TYPE_FEED_COUNT, and returns
		// SendHintRecord's array unchanged.
		String httpUrl = URL_FAQ_SEND_FEED;
		String defaultLanguage = StringUtils.getLocale(mAct);
		httpUrl = httpUrl.concat("&lang=" + defaultLanguage);
		String[] result = FaqInfoHelp.SendHintRecord(httpUrl,
				faqId, mAct);
		return result;
	}

	/**
	 * Returns null for an empty array. Each element goes through getFAQBean, so every element must
	 * carry the full field set.
	 */
	private static List<FAQBean> convertJSONToList(JSONArray array) throws Exception {
		List<FAQBean> list = null;
		int len = array.length();
		if (len > 0) {
			list = new ArrayList<FAQBean>();
			for (int i = 0; i < len; i++) {
				list.add(getFAQBean(array.getJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * Same shape as convertJSONToList, but each element needs only "id" and "title".
	 */
	private static List<FAQBean> convertJSONArrayToList(JSONArray array) throws Exception {
		List<FAQBean> list = null;
		int len = array.length();
		if (len > 0) {
			list = new ArrayList<FAQBean>();
			for (int i = 0; i < len; i++) {
				list.add(getFAQBeanForIntelligentSearch(array.getJSONObject(i)));
			}
		}
		return list;
	}

	private static FAQBean getFAQBeanForIntelligentSearch(JSONObject jsonData) throws Exception {
		FAQBean bean = new FAQBean();
		bean.setFaq_id(jsonData.getInt("id"));
		bean.setFaq_title(jsonData.getString("title"));
		return bean;
	}
	

	/**
	 * On success, replaces the shared ComContext.FaqIdList with the new list and returns it. On
	 * failure, DATA_NULL or an empty array it returns null and leaves the shared list as it was.
	 */
	public static ArrayList<Integer> getAllFaqIdFromServer(Activity mAct) throws Exception {
		String httpUrl = URL_FAQ_SUPPORT_ID;
		String defaultLanguage = StringUtils.getLocale(mAct);
		httpUrl = httpUrl.concat("&lang=" + defaultLanguage);
		String[] data = FaqInfoHelp.GethttpResponse(httpUrl, mAct);
		
		String status = data[2];
		if (status.equalsIgnoreCase(FaqInfoHelp.NETWORK_FAILURE)) {
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NULL)) {
		} else if (status.equalsIgnoreCase(FaqInfoHelp.DATA_NOT_NULL)) {
				Log.e("getAllFaqIdFromServer", "data[0]="+data[0]);
				// data[0] must be a JSON array of integers; any other content makes the
				// constructor or getInt throw.
				JSONArray jsonArray = new JSONArray(data[0]);
				Log.e("getAllFaqIdFromServer", "length="+jsonArray.length());
				if(jsonArray != null && jsonArray.length()>0){
					ArrayList<Integer> faqIdList =  new ArrayList<Integer>();
					for(int i=0;i<jsonArray.length();i++){
						faqIdList.add(jsonArray.getInt(i));
					}
					
					ComContext.FaqIdList = faqIdList;
					Log.e("getAllFaqIdFromServer", "update date the new support id list");
					return faqIdList;
				}
		}
			return null;
	}
	/**
	 * Every key below is required: getString and getInt throw a JSONException when a key is
	 * missing or an integer field does not convert. The two date fields are read from keys
	 * prefixed "str".
	 */
	private static FAQBean getFAQBean(JSONObject jsonData) throws Exception {
		FAQBean bean = new FAQBean();
		bean.setFaq_id(jsonData.getInt("faq_id"));
		bean.setFaq_title(jsonData.getString("faq_title"));
		bean.setFaq_answer(jsonData.getString("faq_answer"));
		bean.setFaq_handsets(jsonData.getString("faq_handsets"));
		bean.setFaq_creatdate(jsonData.getString("strfaq_creatdate"));
		bean.setFaq_updatedate(jsonData.getString("strfaq_updatedate"));
		bean.setFaq_searchkey(jsonData.getString("faq_searchkey"));
		bean.setFaq_hits(jsonData.getInt("faq_hits"));
		bean.setFaq_istop(jsonData.getInt("faq_istop"));
		bean.setClassid(jsonData.getInt("classid"));
		bean.setIsdeleted(jsonData.getInt("isdeleted"));
		bean.setOrderid(jsonData.getInt("orderid"));
		return bean;
	}
}
