package com.drarotro.easycapture.core.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a document listing and the number of documents of the whole listing.
 */
public class DocumentInfoContainer {

	private long countDocuments;
	private List<DocumentInformation> documentInformations = new ArrayList<>();

	public DocumentInfoContainer() {
	}

	public long getCountDocuments() {
		return countDocuments;
	}

	public void setCountDocuments(long countDocuments) {
		this.countDocuments = countDocuments;
	}

	public List<DocumentInformation> getDocumentInformations() {
		return documentInformations;
	}

	public void setDocumentInformations(List<DocumentInformation> documentInformations) {
		this.documentInformations = documentInformations;
	}
}
