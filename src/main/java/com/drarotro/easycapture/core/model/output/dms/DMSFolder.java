package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A folder of the DMS. Read as a DMSFolder, JSON without a "type" property is a folder.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", defaultImpl = DMSFolder.class)
public class DMSFolder extends DMSItem {

	public DMSFolder() {
	}

	public DMSFolder(String pIDDMS) {
		super(pIDDMS);
	}

	@Override
	public String getType() {
		return "DMSFolder";
	}
}
