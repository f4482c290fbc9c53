package com.drarotro.easycapture.core.business.document.builder.transcoder;

/**
 * A value of the table of a generic template for every buyer and third part.
 */
public class TemplateTranscodValue extends ATranscodValue {

	@Override
	public CONTEXT_SOURCE getContextSource() {
		return CONTEXT_SOURCE.TEMPLATE;
	}
}
