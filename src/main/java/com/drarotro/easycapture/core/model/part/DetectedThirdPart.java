/*
 * Plain mutable bean for a third part as found on one document: its id, name, third-part type id
 * and the detected values, each with the zone and page it was read from.
 */
package com.drarotro.easycapture.core.model.part;

import java.util.List;

import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;

/**
 * The third-part values detected on a document.
 */
public class DetectedThirdPart {

	private String id;
	private String name;
	private String thirdPartTypeID;
	/**
	 * Null after the no-arg constructor; the other constructor keeps the caller's list itself, not
	 * a copy, so changes on either side are shared.
	 */
	private List<DetectedValueInfo> values;

	public DetectedThirdPart() {
	}

	public DetectedThirdPart(String id, String name, String thirdPartTypeID, List<DetectedValueInfo> values) {
		this.id = id;
		this.name = name;
		this.thirdPartTypeID = thirdPartTypeID;
		this.values = values;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThirdPartTypeID() {
		return thirdPartTypeID;
	}

	public void setThirdPartTypeID(String thirdPartTypeID) {
		this.thirdPartTypeID = thirdPartTypeID;
	}

	public List<DetectedValueInfo> getValues() {
		return values;
	}

	public void setValues(List<DetectedValueInfo> values) {
		this.values = values;
	}
}
