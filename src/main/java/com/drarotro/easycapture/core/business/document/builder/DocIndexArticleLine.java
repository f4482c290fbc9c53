package com.drarotro.easycapture.core.business.document.builder;

/**
 * An article line table; its extractors are the columns.
 */
public class DocIndexArticleLine extends DocIndexExtractorContainer {

	private boolean isCaptured;

	public boolean getIsCaptured() {
		return isCaptured;
	}

	public void setIsCaptured(boolean isCaptured) {
		this.isCaptured = isCaptured;
	}

	public boolean IsActivated() {
		return getIsActivated();
	}

	public boolean IsCaptured() {
		return isCaptured;
	}
}
