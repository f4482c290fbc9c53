package com.drarotro.easycapture.core.model.part;

/**
 * A template of a buyer, made from a generic (parent) template.
 */
public class DetailTemplate {

	private String id;
	private String parentID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
}
