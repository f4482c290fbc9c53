package com.drarotro.common.tools.ocr;

/**
 * The OCR of a document failed.
 */
public class OcrException extends Exception {

	public OcrException(String message) {
		super(message);
	}

	public OcrException(String message, Throwable cause) {
		super(message, cause);
	}
}
