package com.drarotro.easycapture.core.model.exceptions;

/**
 * A document too large for one OCR pass could not be split and merged back.
 */
public class OBLargeDocumentException extends OBException {

	public OBLargeDocumentException(String message, Exception cause) {
		super(message, cause);
	}
}
