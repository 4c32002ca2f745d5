package com.talletia.handservice.develop.util;

import java.util.UUID;

public class ViewIdGenerator {
	/**
	 * A fresh id on each call, unique across calls and installs.
	 */
	public static String generateViewId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
