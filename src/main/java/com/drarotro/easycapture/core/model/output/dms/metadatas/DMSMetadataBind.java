/*
 * Plain mutable bean that ties one DMS metadata, by id and by name, to the capture field that
 * feeds it, together with the index type; every field starts null and nothing is checked.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * Binds a DMS metadata to a capture field (an index id or a fixed key such as "BUYER_INDEX").
 */
public class DMSMetadataBind {

	private String idDMSMetadata;
	private String nameDMSMetadata;
	/**
	 * Holds an index id or a fixed key; both are plain strings here, so nothing tells them apart.
	 */
	private String idCaptureField;
	private DocIndexType docIndexType;

	public String getIdDMSMetadata() {
		return idDMSMetadata;
	}

	public void setIdDMSMetadata(String idDMSMetadata) {
		this.idDMSMetadata = idDMSMetadata;
	}

	public String getNameDMSMetadata() {
		return nameDMSMetadata;
	}

	public void setNameDMSMetadata(String nameDMSMetadata) {
		this.nameDMSMetadata = nameDMSMetadata;
	}

	public String getIdCaptureField() {
		return idCaptureField;
	}

	public void setIdCaptureField(String idCaptureField) {
		this.idCaptureField = idCaptureField;
	}

	public DocIndexType getDocIndexType() {
		return docIndexType;
	}

	public void setDocIndexType(DocIndexType docIndexType) {
		this.docIndexType = docIndexType;
	}
}
