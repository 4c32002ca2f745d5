package cn.com.talletia.android.resource.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's resource helper library: looks the host app's resources up by name and
 * reads an XML map resource (&lt;map&gt;&lt;string name="key"&gt;value&lt;/string&gt;...&lt;/map&gt;).
 */
public class ResourceUtil {

	private final Context context;

	public ResourceUtil(Context context) {
		this.context = context;
	}

	/** The id of the resource of that name and type ("xml", "string", ...), 0 when there is none. */
	public int getResourceIdResNameAndResType(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The string resource of that name, or null when there is none. */
	public String getResourceString(String name) {
		int id = getResourceIdResNameAndResType(name, "string");
		return id == 0 ? null : context.getString(id);
	}

	/** The entries of an XML map resource, keyed by their name attribute. */
	public Map<String, String> getResourceHashMap(int xmlId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			int event = parser.next();
			while (event != XmlResourceParser.END_DOCUMENT) {
				if (event == XmlResourceParser.START_TAG && "string".equals(parser.getName())) {
					String key = parser.getAttributeValue(null, "name");
					map.put(key, parser.nextText());
				}
				event = parser.next();
			}
		} finally {
			parser.close();
		}
		return map;
	}
}
