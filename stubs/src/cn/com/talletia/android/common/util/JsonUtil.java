/*
 * Stand-in for the maker's common utility library (outside code that cannot be had): a bean to
 * JSON and back, field by field (instance fields of the class and its superclasses, transient ones
 * left out, null values omitted), on org.json.
 */
package cn.com.talletia.android.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class JsonUtil {
	private JsonUtil() {
	}

	public static String toJson(Object bean) {
		if (bean == null) {
			return "null";
		}
		try {
			return toJsonObject(bean).toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("toJson " + bean.getClass().getName(), e);
		}
	}

	/** The bean read from the JSON text, or null if the text is not a JSON object of it. */
	public static <T> T fromJson(String json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			return fromJsonObject(new JSONObject(json), type);
		} catch (Exception e) {
			android.util.Log.w("JsonUtil", "fromJson " + type.getName() + ": " + e);
			return null;
		}
	}

	private static JSONObject toJsonObject(Object bean) throws Exception {
		JSONObject obj = new JSONObject();
		for (Field f : fields(bean.getClass())) {
			Object v = f.get(bean);
			if (v == null) {
				continue;
			}
			if (v instanceof String || v instanceof Number || v instanceof Boolean) {
				obj.put(f.getName(), v);
			} else if (v instanceof Character) {
				obj.put(f.getName(), v.toString());
			} else {
				obj.put(f.getName(), toJsonObject(v));
			}
		}
		return obj;
	}

	private static <T> T fromJsonObject(JSONObject obj, Class<T> type) throws Exception {
		Constructor<T> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		T bean = c.newInstance();
		for (Field f : fields(type)) {
			if (!obj.has(f.getName()) || obj.isNull(f.getName())) {
				continue;
			}
			Object v = obj.get(f.getName());
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(bean, v.toString());
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(bean, obj.getBoolean(f.getName()));
			} else if (t == int.class || t == Integer.class) {
				f.set(bean, obj.getInt(f.getName()));
			} else if (t == long.class || t == Long.class) {
				f.set(bean, obj.getLong(f.getName()));
			} else if (t == double.class || t == Double.class) {
				f.set(bean, obj.getDouble(f.getName()));
			} else if (v instanceof JSONObject) {
				f.set(bean, fromJsonObject((JSONObject) v, t));
			}
		}
		return bean;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}
}
