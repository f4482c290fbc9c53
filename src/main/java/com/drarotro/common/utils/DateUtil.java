package com.drarotro.common.utils;

public class DateUtil {

	private DateUtil() {
	}

	public static String format(String value, String outFormat) {
		throw new UnsupportedOperationException("issue #5");
	}
}
