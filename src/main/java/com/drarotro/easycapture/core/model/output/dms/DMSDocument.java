package com.drarotro.easycapture.core.model.output.dms;

/**
 * A document of the DMS.
 */
public class DMSDocument extends DMSItem {

	@Override
	public String getType() {
		return "DMSDocument";
	}
}
