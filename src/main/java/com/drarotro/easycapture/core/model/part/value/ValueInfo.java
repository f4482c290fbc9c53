package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A text value: the cleaned value and the raw text it was read from.
 */
public class ValueInfo extends AValueInfo {

	private String value;
	private String rawValue;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

	@Override
	@JsonIgnore
	public boolean isEmpty() {
		return value == null || value.isEmpty();
	}
}
