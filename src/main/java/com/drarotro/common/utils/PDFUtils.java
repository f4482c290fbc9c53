package com.drarotro.common.utils;

/**
 * PDF related settings.
 */
public class PDFUtils {

	private PDFUtils() {
	}

	/**
	 * Whether the original source file is stored instead of the PDF produced by the OCR
	 * (setting "app.output.isOriginal", false by default).
	 */
	public static boolean outputIsOriginal() {
		return Boolean.parseBoolean(ConfigurationFactory.getInstance().getConfiguration().getString("app.output.isOriginal", "false"));
	}
}
