/*
 * An OBException subtype that takes a message only; no cause can be attached.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBSimilarObjectException extends OBException {

	public OBSimilarObjectException(String message) {
		super(message);
	}
}
