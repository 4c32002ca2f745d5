package com.talletia.handservice.develop.ui.labour.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The chat record's time form, "yyyy-MM-dd HH:mm:ss", both ways.
 */
public class DateUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String toString(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(PATTERN, Locale.US).format(date);
	}

	/** The date, or null when the text is missing or not in the record's form. */
	public static Date toDate(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(PATTERN, Locale.US).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
