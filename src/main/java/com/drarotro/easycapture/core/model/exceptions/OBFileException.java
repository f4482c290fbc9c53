package com.drarotro.easycapture.core.model.exceptions;

/**
 * A source file cannot be read or handled.
 */
public class OBFileException extends OBException {

	public OBFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
