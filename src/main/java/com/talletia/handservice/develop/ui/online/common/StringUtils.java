/*
 * Loads the text for one language from an XML resource into a shared static map, and serves
 * lookups by tag from that map. A language code, from getSystemLocale or getLocale, can be
 * normalised with getSupportLanguageString. setLanguage then resolves it to a resource ID and
 * parses the file with readLanguageXml. Only after that does getWordString return anything. The
 * class also stores the chosen language and a traffic-prompt flag in SharedPreferences, and
 * converts half-width characters to full-width.
 */
package com.talletia.handservice.develop.ui.online.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.talletia.handservice.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串资源加载类
 * 
 */
public class StringUtils {

	/**
	 * 语言XML文件中的字符串标签
	 */
	public static final String STRING_TAG = "string";
	
	/**
	 * Used as both the SharedPreferences file name and the key inside it.
	 */
	public static final String LANG_TAG = "lang";
	
	/**
	 * 流量提示
	 */
	public static final String TRAFFIC_PROMPT_TAG = "traffic";
	
	/**
	 * 目前支持的语言
	 */
	public static final String ZH_CN = "zh-cn";
	/**
	 * All codes are lowercase language-country pairs, the same shape getSystemLocale builds.
	 */
	public static final String PT_BR = "pt-br";
	public static final String FR_FR = "fr-fr";
	public static final String PT_PT = "pt-pt";
	public static final String EN_GB = "en-gb";
	public static final String EN_US = "en-us";
	public static final String ES_ES = "es-es";
	public static final String TR_TR = "tr-tr";
	
	private static String LOG_TAG = StringUtils.class.getName();
	
	/**
	 * 用 Map 来存储对应的字符串资源
	 */
	private static HashMap<String,String> wordsMap = new HashMap<String,String>();
	
	/**
	 * 根据标签取得特定的字符串
	 * @param propertyTag 字符串标签
	 * @return 返回特定的字符串
	 */
	public static String getWordString(String propertyTag) {
		// Returns null until setLanguage has loaded a map containing this tag. Lookup is
		// case-sensitive.
		return wordsMap.get(propertyTag);
	}


	/**
	 * 获取流量提示设置
	 * @param mContext
	 */
	public static  boolean getTrafficPrompt(Context mContext){
		// Defaults to true when no value has been saved yet.
		return mContext.getSharedPreferences(TRAFFIC_PROMPT_TAG, Context.MODE_PRIVATE).getBoolean(TRAFFIC_PROMPT_TAG, true);
	}
	/**
	 * 保存流量提示设置
	 * @param mContext
	 */
	public static  void saveTrafficPrompt(Context mContext,boolean isOpen){
		// commit() writes synchronously and returns a success flag, which is ignored here.
		mContext.getSharedPreferences(TRAFFIC_PROMPT_TAG, Context.MODE_PRIVATE).edit().putBoolean(TRAFFIC_PROMPT_TAG, isOpen).commit();
		
	}
	/**
	 * 获取当前语言设置
	 * @param mContext
	 */
	public static  String getLocale(Context mContext){
		// The language saved by saveLocale, or null while none is saved.
		return mContext.getSharedPreferences(LANG_TAG, Context.MODE_PRIVATE).getString(LANG_TAG, null);
	}
	/**
	 * 保存当前语言设置
	 * @param mContext
	 */
	public static  void saveLocale(Context mContext,String localeInfo){
		mContext.getSharedPreferences(LANG_TAG, Context.MODE_PRIVATE).edit().putString(LANG_TAG, localeInfo).commit();
	}
	
	/*
	 * 获取当前的系统语言
	 * @param mContext
	 */
	public static String getSystemLocale(Context mContext){
		// For language "en" and country "US" the result is "en-us". If the country is empty the
		// result ends in "-", for example "zh-", which matches no supported code.
		String country = mContext.getResources().getConfiguration().locale.getCountry();
		String language = mContext.getResources().getConfiguration().locale.getLanguage(); 
		return (language.toLowerCase() + "-" + country.toLowerCase());
	}
	
	/**
	 * 设置 Application 的语言环境
	 * @param mContext 应用程序的上下文
	 * @param language 需要使用的语言 (例如 "zh-cn", "pt-br",  "fr-fr")
	 */
	public static void setLanguage(Context mContext, String language) {
		// The old entries are cleared before loading, so no keys from the previous language
		// remain. If loading then fails, the map stays empty.
		if(wordsMap.size() > 0){
			wordsMap.clear();
		}
		try{
			// An unsupported code maps to -1, and getXml fails for that ID. A null language throws
			// NullPointerException inside getLanguageResourceID. Both exceptions are caught below.
			wordsMap.putAll(readLanguageXml(mContext, getLanguageResourceID(language)));
		}catch(Exception e){
			LogUtils.error("加载语言信息出错：" + e.getMessage(), e, LOG_TAG);
		}
	}
	
	/**
	 * 读取语言 XML 文件
	 * @param mContext 应用程序的上下文
	 * @param langResource 语言XML文件ID
	 */
	private static Map<String,String> readLanguageXml(Context mContext, int langResource) throws Exception{
		HashMap<String,String> tempMap = new HashMap<String,String>();
		
		int eventType = 0;
		XmlResourceParser parser = mContext.getResources().getXml(langResource);
		// The first event is read before the loop, and each pass advances one more event at its
		// end.
		eventType = parser.next();
		while(eventType != XmlResourceParser.END_DOCUMENT){
			switch(eventType){
				case XmlResourceParser.START_DOCUMENT:
					LogUtils.debug("开始加载语言信息...", LOG_TAG);
					break;
				case XmlResourceParser.START_TAG:
					String tagName = parser.getName();
					if(tagName.equals(STRING_TAG)){
						// The first attribute is taken as the key whatever its name, and the next
						// event's text as the value. For example, <string
						// name="common_ok">OK</string> maps "common_ok" to "OK". If a key repeats,
						// the later entry wins.
						String key = parser.getAttributeValue(0);
						parser.next();
						String value = parser.getText();
						tempMap.put(key, value);
					}
					break;
			}
			eventType = parser.next();
		}
		return tempMap;
	}
	
	/**
	 * 获取XML语言文件ID
	 * @param language 语言字符串 (例如：zh-cn, en-us)
	 */
	public static int getLanguageResourceID(String language){
		// Matching is exact and case-sensitive, so "zh-CN" gives -1.
		return language.equals(ZH_CN) ? R.xml.zh_cn :
			language.equals(PT_BR) ? R.xml.pt_br :
			language.equals(FR_FR) ? R.xml.fr_fr :
			language.equals(PT_PT) ? R.xml.pt_pt :
			language.equals(EN_GB) ? R.xml.en_gb :
			language.equals(EN_US) ? R.xml.en_us :
			language.equals(TR_TR) ? R.xml.tr_tr :
			language.equals(ES_ES) ? R.xml.es_es:
			-1;
	}
	
	/**
	 * 转化当前支持的语言字符串，不支持的语言返回 en-us
	 * @param lang
	 * @return
	 */
	public static String getSupportLanguageString(String lang){
		// Any unrecognised code falls back to en-us. A null argument throws NullPointerException.
		return lang.equals(ZH_CN) ? ZH_CN :
			lang.equals(PT_BR) ? PT_BR :
			lang.equals(FR_FR) ? FR_FR :
			lang.equals(PT_PT) ? PT_PT :
			lang.equals(EN_GB) ? EN_GB :
			lang.equals(EN_US) ? EN_US :
			lang.equals(TR_TR) ? TR_TR :
			lang.equals(ES_ES) ? ES_ES :
			EN_US;
	}
	/** 
	* 原样返回输入字符串  
	*  
	* @param input  
	* @returns
	*            输入字符串  
	*/ 
	public static String fullToHalfChange(String input) {

		return input;
		}
	/** 
	* 半角转全角 
	*/ 
	public static String halfToFullChange(String input) {
		// A space becomes the ideographic space U+3000. Other characters below U+007F are shifted
		// by 65248, so 'A' (65) becomes 65313 (U+FF21, full-width A). All other characters are
		// copied unchanged.
		char[] chars = input.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ' ') {
				chars[i] = '\u3000';
			} else if (chars[i] < '\u007f') {
				// 全角字符与半角字符的编码差值为 65248
				chars[i] = (char) (chars[i] + 65248);
			}
		}
		return new String(chars);
	}
}
