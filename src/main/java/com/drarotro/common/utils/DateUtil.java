package com.drarotro.common.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** The ways dates are read, tried in turn ("yy" reads "24" as 2024 and "2024" as it is). */
	private static final String[] IN_FORMATS = { "dd/MM/yy", "dd-MM-yy", "dd.MM.yy", "yyyy-MM-dd", "yyyy/MM/dd",
			"d MMMM yyyy", "d MMM yyyy" };

	private DateUtil() {
	}

	/**
	 * The date written in outFormat (e.g. "31.01.2024" gives "2024-01-31" for yyyy-MM-dd), French
	 * or English month names read too. Null gives "", a value that is no date is returned unchanged.
	 */
	public static String format(String value, String outFormat) {
		if (value == null) {
			return "";
		}
		String text = value.trim();
		for (String inFormat : IN_FORMATS) {
			for (Locale locale : new Locale[] { Locale.FRENCH, Locale.ENGLISH }) {
				SimpleDateFormat in = new SimpleDateFormat(inFormat, locale);
				in.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				Date date = in.parse(text, position);
				if (date != null && position.getIndex() == text.length()) {
					return new SimpleDateFormat(outFormat).format(date);
				}
			}
		}
		return value;
	}
}
