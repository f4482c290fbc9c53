package com.drarotro.easycapture.core.model.part.value;

import java.util.List;

import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A value made of keywords (each with its zone) that identify the third part.
 */
public class KeywordValueInfo extends AValueInfo {

	private List<ThirdPartKeyword> value;

	public List<ThirdPartKeyword> getValue() {
		return value;
	}

	public void setValue(List<ThirdPartKeyword> value) {
		this.value = value;
	}

	@Override
	@JsonIgnore
	public boolean isEmpty() {
		return value == null || value.isEmpty();
	}
}
