package com.drarotro.easycapture.core.model.part;

/**
 * A third part of a sharable buyer found for a document, with the third part of the document's
 * buyer that is most like it.
 */
public class SharedThirdPart {

	private String thirdPartID;
	private String suggestedThirdPartID;

	public SharedThirdPart() {
	}

	public SharedThirdPart(String thirdPartID) {
		this.thirdPartID = thirdPartID;
	}

	public String getThirdPartID() {
		return thirdPartID;
	}

	public void setThirdPartID(String thirdPartID) {
		this.thirdPartID = thirdPartID;
	}

	public String getSuggestedThirdPartID() {
		return suggestedThirdPartID;
	}

	public void setSuggestedThirdPartID(String suggestedThirdPartID) {
		this.suggestedThirdPartID = suggestedThirdPartID;
	}
}
