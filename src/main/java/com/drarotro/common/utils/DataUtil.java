package com.drarotro.common.utils;

public class DataUtil {

	private DataUtil() {
	}

	public static String cleanWithDotString(String value) {
		throw new UnsupportedOperationException("issue #4");
	}

	public static String parseStringAmount(String value, char decimalSeparator) {
		throw new UnsupportedOperationException("issue #5");
	}
}
