package com.drarotro.common.utils;

public class DataUtil {

	private DataUtil() {
	}

	/** The text trimmed, without inner spaces, with a dot for each comma; null stays null. */
	public static String cleanWithDotString(String value) {
		return value == null ? null : value.trim().replaceAll("\\s+", "").replace(',', '.');
	}

	public static String parseStringAmount(String value, char decimalSeparator) {
		throw new UnsupportedOperationException("issue #5");
	}
}
