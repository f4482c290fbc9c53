/*
 * Fails when any belowID value on the same page has a smaller top y than any aboveID value. Every
 * pair of indexes carrying the rule's two ids is compared.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The value of belowID lies below the value of aboveID on the same page.
 */
public class RuleIndexZoneBelow extends ARuleIndexZone {

	private String aboveID;
	private String belowID;

	public String getAboveID() {
		return aboveID;
	}

	public void setAboveID(String aboveID) {
		this.aboveID = aboveID;
	}

	public String getBelowID() {
		return belowID;
	}

	public void setBelowID(String belowID) {
		this.belowID = belowID;
	}

	@Override
	@JsonIgnore
	public Collection<String> getUsedIndexIDToCalculate() {
		return Arrays.asList(aboveID, belowID);
	}

	@Override
	public boolean check(List<IndexInfo> indexes) {
		for (IndexInfo above : indexes) {
			for (IndexInfo below : indexes) {
				// Only top edges are compared, so an equal y passes. Pairs on different pages or
				// without rectangles are skipped. Example: above at y 300 and below at y 250 on
				// one page fails.
				if (aboveID.equals(above.getId()) && belowID.equals(below.getId()) && above.getNumPage() == below.getNumPage()
						&& above.getValue().getRectangle() != null && below.getValue().getRectangle() != null
						&& below.getValue().getRectangle().getY() < above.getValue().getRectangle().getY()) {
					return false;
				}
			}
		}
		// Also true when either id is absent.
		return true;
	}
}
