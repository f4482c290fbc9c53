/*
 * Plain mutable pair linking a DMS metadata id to the text value to give it; both start null and
 * nothing is checked.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

/**
 * A value given to a DMS metadata.
 */
public class DMSMetadataValue {

	private String idDMSMetadata;
	private String value;

	public String getIdDMSMetadata() {
		return idDMSMetadata;
	}

	public void setIdDMSMetadata(String idDMSMetadata) {
		this.idDMSMetadata = idDMSMetadata;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
