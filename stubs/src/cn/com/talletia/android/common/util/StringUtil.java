/*
 * Stand-in for the maker's common utility library (outside code that cannot be had): the string
 * and object checks the SSO classes call.
 */
package cn.com.talletia.android.common.util;

import java.util.Collection;
import java.util.Map;

public final class StringUtil {
	private StringUtil() {
	}

	/** True for a string with at least one character. */
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** True for a non-null object; a map, collection or string must also hold something. */
	public static boolean isNotEmptyObj(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof Map) {
			return !((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof Collection) {
			return !((Collection<?>) o).isEmpty();
		}
		if (o instanceof String) {
			return isNotEmpty((String) o);
		}
		return true;
	}
}
