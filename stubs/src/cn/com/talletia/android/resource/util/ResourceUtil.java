/*
 * Stand-in for the maker's resource utility library (outside code that cannot be had): resources
 * looked up by name, and an XML map resource (<map><entry key="..." value="..."/></map>) read
 * into a Map.
 */
package cn.com.talletia.android.resource.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ResourceUtil {
	private final Context context;

	public ResourceUtil(Context context) {
		this.context = context;
	}

	/** The string resource of that name, or null if the app has none. */
	public String getResourceString(String name) {
		int id = getResourceIdResNameAndResType(name, "string");
		return id == 0 ? null : context.getString(id);
	}

	/** The id of the resource of that name and type, or 0. */
	public int getResourceIdResNameAndResType(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The entries of an XML map resource, by key. */
	public Map<String, String> getResourceHashMap(int xmlId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
					String key = parser.getAttributeValue(null, "key");
					if (key != null) {
						map.put(key, parser.getAttributeValue(null, "value"));
					}
				}
			}
		} finally {
			parser.close();
		}
		return map;
	}
}
