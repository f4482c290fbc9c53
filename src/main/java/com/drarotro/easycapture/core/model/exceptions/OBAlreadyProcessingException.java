/*
 * A checked OBException built from a message alone, with no cause.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBAlreadyProcessingException extends OBException {

	public OBAlreadyProcessingException(String message) {
		super(message);
	}
}
