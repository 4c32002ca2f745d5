/*
 * Loads emoticon definitions from the classpath resource /emoticon.properties into a sorted map of
 * regex-escaped aliases to arrays of image names. It rewrites chat text by replacing each alias
 * with an HTML img tag. getInstance lazily creates one shared instance, whose constructor calls
 * init, which reloads the map through reInit. process then walks the map and sets the ChatMessage
 * type to EmotIcon when any replacement changed the text.
 */
package com.talletia.handservice.develop.util;

import android.content.Context;

import com.talletia.handservice.develop.ui.labour.domain.ChatMessage;
import com.talletia.handservice.develop.ui.labour.util.ResultCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class EmotIcon {
	private Context context;
	private static EmotIcon emotIcon = null;
	/** 簡單替換表情 */
	private Map emotMap = new TreeMap();
	private ResultCode rc = null;
	/** 表情管理器 */
	public EmotIcon() {
		// Leaves rc null and the map empty, so process on such an instance returns its input
		// unchanged.
		super();
	}
	
	/** 表情管理器 */
	public EmotIcon(Context context) {
		super();
		this.context = context;
		rc = new ResultCode(context);
		init("");
	}

	/**
	 * retrieve class instance
	 * 
	 */
	public static synchronized EmotIcon getInstance(Context context) {
	
		// The first caller's context is kept for the life of the instance, and contexts passed
		// later are ignored.
		if (emotIcon == null) {
			emotIcon = new EmotIcon(context);
		}

		return emotIcon;
	}



	/**
	 * Init emoticon map
	 * 
	 */
	public void init(String configFile) {
		reInit();
	}

	/**
	 * reload configration,read configration file
	 * 
	 */
	public void reInit() {

		InputStream is=null;
		try {
			// 初始化表情正則
			emotMap = new TreeMap();

			Properties prop = new Properties();
			is = EmotIcon.class.getResourceAsStream("/emoticon.properties");
			prop.load(is);
			
			Iterator it = prop.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next(); // 表情的轉換字符串
				String key1 = ""; // 轉換時使用的字符串
				for (int i = 0; i < key.length(); i++) {
					// Every character that is not a letter or digit is escaped with a backslash,
					// so the key can be used as a regex in replaceAll; e.g. ":)" becomes "\:\)".
					if (!(Character.isLetter(key.charAt(i)))
							&& !(Character.isDigit(key.charAt(i)))) {
						key1 = key1 + "\\" + key.charAt(i);
					} else {
						key1 = key1 + key.charAt(i);
					}
				}
				String[] array = prop.getProperty(key).split(",");
				emotMap.put(key1, array);
			}

			// 校驗Map中的key是否存在邏輯上的包含關係
			validate();

		}catch(IOException ex){
			ex.printStackTrace();


		}finally{
			if(is!=null){
				try{
					is.close();
				}catch(IOException e){
					
				}
			}
		}
	}

	/**
	 * 
	 * 動畫信息
	 * 
	 */
	public String process(String t, ChatMessage cm, boolean replaceValue) {
		return processMap(emotMap, t, cm, replaceValue);
	}

	private String processMap(Map map, String s, ChatMessage cm,
			boolean replaceValue) {
		String temp = s;
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String[] array = (String[]) map.get(key);
			String lastGif = array[0];
			// With two or more names the second is used, otherwise the first; e.g.
			// "smile,smile_anim" picks smile_anim.
			if (array.length > 1) {
				lastGif = array[1];
			}
			// When replaceValue is false nothing is replaced, so the message type stays as it was.
			if (lastGif != null && lastGif.length() > 0 && replaceValue) {
				int v = rc.getResult(lastGif, "drawable");
				s = s.replaceAll(key, "<img src=\"" + v + "\" border='0' />");
			}
		}
		if (!s.equals(temp)) {
			cm.setTy(LabourChatType.EmotIcon);
		}
		return s;
	}



	/**
	 * 
	 * get Emoticon map ，keys are emoticon alias,values are icon names
	 * 
	 * 
	 */
	public Map getEmotMap() {
		return emotMap;
	}

	/**
	 * check Jab。
	 * 
	 */
	private void validate() {
		validate(emotMap);
	}

	/**
	 * check Jab。
	 * 
	 */
	private void validate(Map map) {
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Iterator it2 = emotMap.keySet().iterator();
			while (it2.hasNext()) {
				String key2 = (String) it2.next();
				if (!key.equals(key2) && !key.replaceAll(key2, "").equals(key)) {
				}
			}
		}

	}

}
