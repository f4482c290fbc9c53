package com.drarotro.easycapture.core.template;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of document (invoice, credit note...): the kind of third part its documents come from,
 * the kind of ledger they are entered in and the keywords that name it.
 */
public class DocumentType {

	private String id;
	private String name;
	private String thirdPartTypeID;
	private String ledgerTypeID;
	private List<String> keywords = new ArrayList<>();

	public DocumentType() {
	}

	public DocumentType(String id, String name, String thirdPartTypeID, String ledgerTypeID, List<String> keywords) {
		this.id = id;
		this.name = name;
		this.thirdPartTypeID = thirdPartTypeID;
		this.ledgerTypeID = ledgerTypeID;
		this.keywords = keywords;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThirdPartTypeID() {
		return thirdPartTypeID;
	}

	public void setThirdPartTypeID(String thirdPartTypeID) {
		this.thirdPartTypeID = thirdPartTypeID;
	}

	public String getLedgerTypeID() {
		return ledgerTypeID;
	}

	public void setLedgerTypeID(String ledgerTypeID) {
		this.ledgerTypeID = ledgerTypeID;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}
}
