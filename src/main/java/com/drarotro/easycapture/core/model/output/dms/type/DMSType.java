/*
 * Plain mutable bean for a DMS document type: its id, its name and the metadata fields it defines.
 */
package com.drarotro.easycapture.core.model.output.dms.type;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;

/**
 * A document type defined in the DMS, with its metadata.
 */
public class DMSType {

	private String idType;
	private String nameType;
	/**
	 * Starts empty, so the getter returns null only after setMetadatas(null); it returns the live
	 * list, so callers' edits change this type.
	 */
	private List<DMSMetadata> metadatas = new ArrayList<>();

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

	public List<DMSMetadata> getMetadatas() {
		return metadatas;
	}

	public void setMetadatas(List<DMSMetadata> metadatas) {
		this.metadatas = metadatas;
	}
}
