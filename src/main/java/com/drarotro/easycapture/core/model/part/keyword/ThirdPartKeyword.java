package com.drarotro.easycapture.core.model.part.keyword;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A keyword of a third part and the zone of the document where it is expected.
 */
public class ThirdPartKeyword {

	private String keyword;
	private Rectangle zone;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Rectangle getZone() {
		return zone;
	}

	public void setZone(Rectangle zone) {
		this.zone = zone;
	}

	/** Changes the zone into percentages of the given document rectangle. */
	public void changeZoneInPercentFrom(Rectangle documentRectangle) {
		throw new UnsupportedOperationException("issue #4");
	}
}
