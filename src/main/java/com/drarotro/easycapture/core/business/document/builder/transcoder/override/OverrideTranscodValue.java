package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;

/**
 * A value transcoded in two contexts of a search: transcodValue is the one that applies (the more
 * specific context) and overriddenTranscodValue the one it hides.
 */
public class OverrideTranscodValue {

	private final String value;
	private final ATranscodValue transcodValue;
	private final ATranscodValue overriddenTranscodValue;

	public OverrideTranscodValue(String value, ATranscodValue transcodValue, ATranscodValue overriddenTranscodValue) {
		this.value = value;
		this.transcodValue = transcodValue;
		this.overriddenTranscodValue = overriddenTranscodValue;
	}

	public String getValue() {
		return value;
	}

	public ATranscodValue getTranscodValue() {
		return transcodValue;
	}

	public ATranscodValue getOverriddenTranscodValue() {
		return overriddenTranscodValue;
	}
}
