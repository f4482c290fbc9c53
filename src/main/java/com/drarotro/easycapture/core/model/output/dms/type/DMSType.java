package com.drarotro.easycapture.core.model.output.dms.type;

/**
 * A document type defined in the DMS.
 */
public class DMSType {

	private String idType;
	private String nameType;

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getNameType() {
		return nameType;
	}

	public void setNameType(String nameType) {
		this.nameType = nameType;
	}
}
