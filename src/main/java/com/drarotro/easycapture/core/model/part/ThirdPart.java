package com.drarotro.easycapture.core.model.part;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A third part (a supplier, a customer...) of a buyer: its type, its corporate number and the
 * values that identify it on documents, with its accounting templates.
 */
public class ThirdPart {

	private String id;
	private String name;
	private String buyerID;
	private String thirdPartTypeID;
	private String corporateNumber;
	private List<AValueInfo> values = new ArrayList<>();
	private List<TemplateAccountEntry> templateAccountEntry = new ArrayList<>();
	private TemplateAccountEntry defaultAccountTemplate;

	public ThirdPart() {
	}

	public ThirdPart(String thirdPartTypeID) {
		this.thirdPartTypeID = thirdPartTypeID;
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

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public String getThirdPartTypeID() {
		return thirdPartTypeID;
	}

	public void setThirdPartTypeID(String thirdPartTypeID) {
		this.thirdPartTypeID = thirdPartTypeID;
	}

	public String getCorporateNumber() {
		return corporateNumber;
	}

	public void setCorporateNumber(String corporateNumber) {
		this.corporateNumber = corporateNumber;
	}

	public List<AValueInfo> getValues() {
		return values;
	}

	public void setValues(List<AValueInfo> values) {
		this.values = values;
	}

	public List<TemplateAccountEntry> getTemplateAccountEntry() {
		return templateAccountEntry;
	}

	public void setTemplateAccountEntry(List<TemplateAccountEntry> templateAccountEntry) {
		this.templateAccountEntry = templateAccountEntry;
	}

	@JsonProperty("defaultAccountTemplate")
	public TemplateAccountEntry getDefaultAccountTemplate() {
		return defaultAccountTemplate;
	}

	@JsonProperty("defaultAccountTemplate")
	public void setDefaultTemplate(TemplateAccountEntry defaultAccountTemplate) {
		this.defaultAccountTemplate = defaultAccountTemplate;
	}

	/** The value with that id, or null. */
	public AValueInfo getValueInfo(String valueID) {
		if (values != null) {
			for (AValueInfo value : values) {
				if (value.getId() != null && value.getId().equals(valueID)) {
					return value;
				}
			}
		}
		return null;
	}

	/** True when the third part has no name and no value that holds something. */
	public boolean knowIfEmpty() {
		return (name == null || name.isEmpty()) && (values == null || values.stream().allMatch(AValueInfo::isEmpty));
	}

	/** Each given value replaces the value of the same id, or is added when there is none. */
	public void updateValues(List<AValueInfo> newValues) {
		if (newValues == null) {
			return;
		}
		if (values == null) {
			values = new ArrayList<>();
		}
		for (AValueInfo newValue : newValues) {
			AValueInfo old = newValue.getId() != null ? getValueInfo(newValue.getId()) : null;
			if (old != null) {
				values.set(values.indexOf(old), newValue);
			} else {
				values.add(newValue);
			}
		}
	}

	/** Keeps only the accounting templates that are in the given list. */
	public void keepTemplateAccountEntry(List<TemplateAccountEntry> entries) {
		if (templateAccountEntry != null) {
			templateAccountEntry.removeIf(entry -> entries == null || !entries.contains(entry));
		}
	}

	/** Adds the accounting templates of the given list that the third part does not have. */
	public void addMissingTemplateAccountEntry(List<TemplateAccountEntry> entries) {
		if (entries == null) {
			return;
		}
		if (templateAccountEntry == null) {
			templateAccountEntry = new ArrayList<>();
		}
		for (TemplateAccountEntry entry : entries) {
			if (!templateAccountEntry.contains(entry)) {
				templateAccountEntry.add(entry);
			}
		}
	}

	/** Replaces the equal accounting template by the given one, or adds it. */
	public void replaceOrAddTemplateAccountEntry(TemplateAccountEntry entry) {
		if (templateAccountEntry == null) {
			templateAccountEntry = new ArrayList<>();
		}
		int index = templateAccountEntry.indexOf(entry);
		if (index >= 0) {
			templateAccountEntry.set(index, entry);
		} else {
			templateAccountEntry.add(entry);
		}
	}
}
