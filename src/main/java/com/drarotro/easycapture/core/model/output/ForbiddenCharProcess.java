/*
 * Replaces each character of a value that appears in a forbidden set with a replacement string.
 * There is one set for Windows folder names and one for DMS values; they start out equal and can
 * be set apart. Both public methods go through the private replace loop.
 */
package com.drarotro.easycapture.core.model.output;

/**
 * Replaces the characters that a folder name (Windows) or a DMS value may not hold.
 */
public class ForbiddenCharProcess {

	/**
	 * Each character of the string is one forbidden character, so the string acts as a set and not
	 * as a pattern.
	 */
	private String windowsForbiddenChars = "\\/:*?\"<>|";
	private String dmsForbiddenChars = "\\/:*?\"<>|";
	/**
	 * May be longer than one character or empty; a null replacement is treated as empty, which
	 * removes forbidden characters.
	 */
	private String replacement = "_";

	public ForbiddenCharProcess() {
	}

	/** Null gives "". */
	public String replaceForbiddenCharWindows(String value) {
		return replace(value, windowsForbiddenChars);
	}

	/** Null gives "". */
	public String replaceForbiddenCharDMS(String value) {
		return replace(value, dmsForbiddenChars);
	}

	private String replace(String value, String forbiddenChars) {
		if (value == null) {
			return "";
		}
		if (forbiddenChars == null || forbiddenChars.isEmpty()) {
			return value;
		}
		String with = replacement == null ? "" : replacement;
		// The input length is only a starting size, and the builder grows when the replacement is
		// longer than one character.
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// For example, "a/b:c" becomes "a_b_c" with the default set and "_".
			if (forbiddenChars.indexOf(c) >= 0) {
				result.append(with);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	public String getWindowsForbiddenChars() {
		return windowsForbiddenChars;
	}

	public void setWindowsForbiddenChars(String windowsForbiddenChars) {
		this.windowsForbiddenChars = windowsForbiddenChars;
	}

	public String getDmsForbiddenChars() {
		return dmsForbiddenChars;
	}

	public void setDmsForbiddenChars(String dmsForbiddenChars) {
		this.dmsForbiddenChars = dmsForbiddenChars;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}
}
