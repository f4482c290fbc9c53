package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A value of a third part, named by the id of the index it comes from.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(ValueInfo.class), @JsonSubTypes.Type(KeywordValueInfo.class),
		@JsonSubTypes.Type(DetectedValueInfo.class) })
public abstract class AValueInfo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** True when the value holds nothing. */
	@JsonIgnore
	public abstract boolean isEmpty();
}
