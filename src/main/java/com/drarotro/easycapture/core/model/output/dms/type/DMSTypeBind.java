package com.drarotro.easycapture.core.model.output.dms.type;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;

/**
 * Binds a DMS type to a document type, with the bindings of its DMS metadata to capture fields.
 */
public class DMSTypeBind {

	private String idType;
	private String nameType;
	private String docType;
	private List<DMSMetadataBind> metadatas = new ArrayList<>();

	public DMSTypeBind() {
	}

	/**
	 * @param metadatas the metadata bindings; null gives an empty list
	 */
	public DMSTypeBind(String idType, String nameType, String docType, List<DMSMetadataBind> metadatas) {
		this.idType = idType;
		this.nameType = nameType;
		this.docType = docType;
		if (metadatas != null) {
			this.metadatas = metadatas;
		}
	}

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

	/** Id of the bound document type. */
	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public List<DMSMetadataBind> getMetadatas() {
		return metadatas;
	}

	public void setMetadatas(List<DMSMetadataBind> metadatas) {
		this.metadatas = metadatas;
	}
}
