/*
 * A DMS document item whose getType returns "DMSDocument", the name that DMSItem maps back to this
 * class.
 */
package com.drarotro.easycapture.core.model.output.dms;

/**
 * A document of the DMS.
 */
public class DMSDocument extends DMSItem {

	public DMSDocument() {
	}

	public DMSDocument(String pIDDMS) {
		super(pIDDMS);
	}

	@Override
	public String getType() {
		return "DMSDocument";
	}
}
