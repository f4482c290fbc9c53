package com.drarotro.easycapture.core.model.part;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A buyer: the company that receives the documents, with its templates, the document types it
 * gets, the DMS folders its documents come from and the texts to ignore when its third parts are
 * searched (its own name, VAT number...).
 */
public class Buyer {

	private String id;
	private String name;
	private String phoneNumber;
	private String faxNumber;
	private String tvaIntra;
	private boolean thirdPartSharable;
	private List<String> docTypes = new ArrayList<>();
	private List<String> infosToExlude = new ArrayList<>();
	private List<AdditionalInformation> additionalInformations = new ArrayList<>();
	private List<DetailTemplate> detailTemplates = new ArrayList<>();
	private List<DMSFolderInputWay> dmsFolderInput = new ArrayList<>();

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

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public String getTvaIntra() {
		return tvaIntra;
	}

	public void setTvaIntra(String tvaIntra) {
		this.tvaIntra = tvaIntra;
	}

	/** True when the third parts of this buyer are shared with the other sharable buyers. */
	public boolean getThirdPartSharable() {
		return thirdPartSharable;
	}

	public void setThirdPartSharable(boolean thirdPartSharable) {
		this.thirdPartSharable = thirdPartSharable;
	}

	/** Ids of the document types this buyer receives. */
	public List<String> getDocTypes() {
		return docTypes;
	}

	public void setDocTypes(List<String> docTypes) {
		this.docTypes = docTypes;
	}

	public List<String> getInfosToExlude() {
		return infosToExlude;
	}

	public void setInfosToExlude(List<String> infosToExlude) {
		this.infosToExlude = infosToExlude;
	}

	public List<AdditionalInformation> getAdditionalInformations() {
		return additionalInformations;
	}

	public void setAdditionalInformations(List<AdditionalInformation> additionalInformations) {
		this.additionalInformations = additionalInformations;
	}

	public List<DetailTemplate> getDetailTemplates() {
		return detailTemplates;
	}

	public void setDetailTemplates(List<DetailTemplate> detailTemplates) {
		this.detailTemplates = detailTemplates;
	}

	@JsonProperty("dmsFolderInput")
	public List<DMSFolderInputWay> getDMSFolderInput() {
		return dmsFolderInput;
	}

	@JsonProperty("dmsFolderInput")
	public void setDMSFolderInput(List<DMSFolderInputWay> dmsFolderInput) {
		this.dmsFolderInput = dmsFolderInput;
	}

	/** The buyer's template made from that generic template, or null. */
	public DetailTemplate getDetailTemplateFromParentID(String parentID) {
		if (detailTemplates != null && parentID != null) {
			for (DetailTemplate detailTemplate : detailTemplates) {
				if (parentID.equals(detailTemplate.getParentID())) {
					return detailTemplate;
				}
			}
		}
		return null;
	}
}
