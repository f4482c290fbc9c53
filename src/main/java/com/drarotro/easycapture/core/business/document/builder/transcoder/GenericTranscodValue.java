package com.drarotro.easycapture.core.business.document.builder.transcoder;

/**
 * A value of the table of a buyer or third part for every template.
 */
public class GenericTranscodValue extends ATranscodValue {

	@Override
	public CONTEXT_SOURCE getContextSource() {
		return CONTEXT_SOURCE.GENERIC;
	}
}
