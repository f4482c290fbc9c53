package com.drarotro.easycapture.core.business.document.builder.transcoder;

/**
 * A value of the table of a third part in a generic template.
 */
public class ThirdPartTranscodValue extends ATranscodValue {

	@Override
	public CONTEXT_SOURCE getContextSource() {
		return CONTEXT_SOURCE.THIRDPART;
	}
}
