package com.drarotro.easycapture.core.business.document.builder.transcoder;

/**
 * A value of the table of a buyer in a generic template.
 */
public class BuyerTranscodValue extends ATranscodValue {

	@Override
	public CONTEXT_SOURCE getContextSource() {
		return CONTEXT_SOURCE.BUYER;
	}
}
