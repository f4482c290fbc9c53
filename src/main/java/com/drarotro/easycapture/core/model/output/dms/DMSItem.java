package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An item of the DMS tree: a folder or a document, known by its DMS id. Its "type" property is
 * written by getType(), so it is also written for the items of a list.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = DMSFolder.class, name = "DMSFolder"),
	@JsonSubTypes.Type(value = DMSDocument.class, name = "DMSDocument")
})
public abstract class DMSItem {

	private String IDDMS;
	private String name;

	protected DMSItem() {
	}

	protected DMSItem(String pIDDMS) {
		this.IDDMS = pIDDMS;
	}

	@JsonProperty("IDDMS")
	public String getIDDMS() {
		return IDDMS;
	}

	@JsonProperty("IDDMS")
	public void setIDDMS(String pIDDMS) {
		this.IDDMS = pIDDMS;
	}

	/** @return "DMSFolder" or "DMSDocument" */
	public abstract String getType();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
