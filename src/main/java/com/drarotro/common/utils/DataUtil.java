package com.drarotro.common.utils;

public class DataUtil {

	private DataUtil() {
	}

	/** The text trimmed, without inner spaces, with a dot for each comma; null stays null. */
	public static String cleanWithDotString(String value) {
		return value == null ? null : value.trim().replaceAll("\\s+", "").replace(',', '.');
	}

	/**
	 * The amount written with only its digits, its sign and the given decimal separator: the last
	 * '.' or ',' is the decimal one when it is the only one of its kind, the others group
	 * thousands (e.g. "1 234,50" or "1,234.50" gives "1234.50" for '.'). Null gives "", text without
	 * digits is returned unchanged.
	 */
	public static String parseStringAmount(String value, char decimalSeparator) {
		if (value == null) {
			return "";
		}
		String amount = value.replaceAll("[^0-9,.\\-]", "");
		if (!amount.matches(".*[0-9].*")) {
			return value;
		}
		String sign = amount.startsWith("-") ? "-" : "";
		amount = amount.replace("-", "");
		int last = Math.max(amount.lastIndexOf(','), amount.lastIndexOf('.'));
		if (last < 0 || amount.indexOf(amount.charAt(last)) != last) {
			return sign + amount.replaceAll("[,.]", "");
		}
		return sign + amount.substring(0, last).replaceAll("[,.]", "") + decimalSeparator + amount.substring(last + 1);
	}
}
