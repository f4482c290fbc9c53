/*
 * A mutable row of a document listing: its ids and number, page count, creation date, workflow
 * state, document type and template, buyer and third part as id and name pairs, and whether it is
 * locked and by whom. Every field has a plain getter and setter, and no method checks or derives
 * anything, so each field holds whatever its setter last received, null included. The no-argument
 * constructor leaves references null, numbers at 0 and locked false.
 */
package com.drarotro.easycapture.core.model.bean;

import java.util.Date;

/**
 * What a document listing shows of a document.
 */
public class DocumentInformation {

	private String ID;
	private String filename;
	/**
	 * A numeric number kept apart from the string ID; it stays 0 until set.
	 */
	private long documentNumber;
	private int nbPage;
	/**
	 * The getter and setter pass the same mutable Date instance, so changing the returned Date
	 * changes this bean too.
	 */
	private Date creation;
	private DocumentState state;
	private String documentType;
	private String templateID;
	private String templateName;
	/**
	 * Each id and name pair is set separately, and nothing here checks that the name belongs to
	 * the id.
	 */
	private String buyerID;
	private String buyerName;
	private String thirdPartID;
	private String thirdPartName;
	/**
	 * locked and userEditingName are set independently, so a caller can see locked true with a
	 * null name.
	 */
	private boolean locked;
	private String userEditingName;

	public DocumentInformation() {
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(long documentNumber) {
		this.documentNumber = documentNumber;
	}

	public int getNbPage() {
		return nbPage;
	}

	public void setNbPage(int nbPage) {
		this.nbPage = nbPage;
	}

	public Date getCreation() {
		return creation;
	}

	public void setCreation(Date creation) {
		this.creation = creation;
	}

	public DocumentState getState() {
		return state;
	}

	public void setState(DocumentState state) {
		this.state = state;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getThirdPartID() {
		return thirdPartID;
	}

	public void setThirdPartID(String thirdPartID) {
		this.thirdPartID = thirdPartID;
	}

	public String getThirdPartName() {
		return thirdPartName;
	}

	public void setThirdPartName(String thirdPartName) {
		this.thirdPartName = thirdPartName;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getUserEditingName() {
		return userEditingName;
	}

	public void setUserEditingName(String userEditingName) {
		this.userEditingName = userEditingName;
	}
}
