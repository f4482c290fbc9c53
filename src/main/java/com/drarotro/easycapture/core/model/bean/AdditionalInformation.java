package com.drarotro.easycapture.core.model.bean;

/**
 * A named value added to the outputs of a buyer's documents.
 */
public class AdditionalInformation {

	private String id;
	private String value;

	public AdditionalInformation() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
