package com.drarotro.easycapture.core.model.part.keyword;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A keyword of a third part and the zone of the document where it is expected.
 */
public class ThirdPartKeyword {

	private String keyword;
	private Rectangle zone;
	/** The third part the keyword points to. */
	private String thirdPartID;

	public String getThirdPartID() {
		return thirdPartID;
	}

	public void setThirdPartID(String thirdPartID) {
		this.thirdPartID = thirdPartID;
	}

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
		if (zone == null || documentRectangle == null || documentRectangle.getWidth() == 0 || documentRectangle.getHeight() == 0) {
			return;
		}
		zone = new Rectangle(zone.getX() * 100 / documentRectangle.getWidth(), zone.getY() * 100 / documentRectangle.getHeight(),
				zone.getWidth() * 100 / documentRectangle.getWidth(), zone.getHeight() * 100 / documentRectangle.getHeight());
	}
}
