/*
 * Loads emoticon shortcuts from emoticon.properties on the classpath and replaces them in chat
 * text with HTML img tags that carry drawable resource ids. getInstance creates one shared
 * instance, whose constructor loads the map through init and reInit. Each key is escaped into a
 * regex and stored with its comma-split value list. process runs every key over the text with
 * replaceAll and marks the given message as an emoticon message when the text changed.
 */
package com.talletia.handservice.develop.ui.main;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class EmotIcon {
	private static EmotIcon emotIcon = null;
	/**
	 * Being a TreeMap, it keeps its keys sorted, and that order decides which replacement
	 * processMap applies first.
	 */
	private Map emotMap = new TreeMap();
	private Context context = null;
	private ResultCode rc = null;

	public EmotIcon() {
		
	}
	public EmotIcon(final Context context) {
		super();
		this.context = context;
		rc = new ResultCode(context);
		this.init("");
	}

	public synchronized static EmotIcon getInstance(final Context context) {
		if (EmotIcon.emotIcon == null) {
			EmotIcon.emotIcon = new EmotIcon(context);
		}
		return EmotIcon.emotIcon;
	}

	public void init(final String configFile) {
		this.reInit();

	}

	public void reInit() {
		InputStream is = null;
		try {
			emotMap = new TreeMap();
			Properties prop = new Properties();
			is = new EmotIcon().getClass().getResourceAsStream("/emoticon.properties");
			prop.load(is);
			Iterator it = prop.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// escape non-alphanumeric characters so the key can be used as a regex
				String temp = "";
				// For example, the key :) becomes \:\) so that replaceAll matches it literally;
				// letters and digits pass through unchanged.
				for (int i = 0; i < key.length(); i++) {
					if ((!Character.isLetter(key.charAt(i)))
							&& (!Character.isDigit(key.charAt(i)))) {
						temp = temp + "\\" + key.charAt(i);
					} else {
						temp = temp + key.charAt(i);
					}
				}
				String[] values = prop.getProperty(key).split(",");
				emotMap.put(temp, values);
			}
			this.validate();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	
	public String process(final String t ,final com.talletia.handservice.develop.ui.labour.domain.ChatMessage cm,
			boolean replaceValue) {
		String s = this.processMap(this.emotMap, t,cm, replaceValue);
		return s;
	}

	private String processMap(final Map map, String s,final com.talletia.handservice.develop.ui.labour.domain.ChatMessage cm,
			final boolean replaceValue) {
		String temp = s;
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String[] array = (String[])map.get(key);
			// When a second entry exists it names the drawable; otherwise the first entry is used.
			String value = (array[0]);
			if (array.length > 1)
				value = array[1];

			if (value != null && value.length() > 0 && replaceValue) {
				// The id is 0 when no drawable has that name, and that 0 is what goes into the
				// tag.
				int v = rc.getResult(value, "drawable");
				s = s.replaceAll(key, "<img src=\"" + v + "\" border='0' />");
			}
		}
		// Compares contents with the original input, so any single replacement sets the emoticon
		// type.
		if (!s.equals(temp)) {
			cm.setTy(DoyooType.EmotIcon);
		}
		return s;
	}

	public Map getEmotMap() {
		return this.emotMap;
	}

	private void validate() {
		this.validate(this.emotMap);
	}

	private void validate(final Map map) {
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Iterator it2 = this.emotMap.keySet().iterator();
			while (it2.hasNext()) {
				String key2 = (String) it2.next();
				if (!key.equals(key2) && !key.replaceAll(key2, "").equals(key)) {
				}
			}
		}
	}
}
