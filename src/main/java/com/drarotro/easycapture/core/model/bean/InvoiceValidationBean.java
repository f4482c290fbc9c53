/*
 * A mutable holder for what the validation page sends for one document: the indexes, template,
 * third part, buyer id, one account entry and a list of template account entries. No method
 * validates or links these values. Each setter stores its argument as given, and
 * getTemplateAccountEntry returns the stored list itself, so changes made to that list show in the
 * bean.
 */
package com.drarotro.easycapture.core.model.bean;

import java.util.List;

import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.Template;

/**
 * What the validation page sends for a document: its indexes, template, third part, buyer and
 * account entries.
 */
public class InvoiceValidationBean {

	private FlatDocumentIndexes flatDocumentIndexes;
	private Template template;
	private ThirdPart thirdPart;
	/**
	 * Only the buyer's id is held, while the third part is held as a whole object.
	 */
	private String idBuyer;
	private AccountEntry accountEntry;
	/**
	 * Null until set, so callers must check it before iterating.
	 */
	private List<TemplateAccountEntry> templateAccountEntry;

	public InvoiceValidationBean() {
	}

	public FlatDocumentIndexes getFlatDocumentIndexes() {
		return flatDocumentIndexes;
	}

	public void setFlatDocumentIndexes(FlatDocumentIndexes flatDocumentIndexes) {
		this.flatDocumentIndexes = flatDocumentIndexes;
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public ThirdPart getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(ThirdPart thirdPart) {
		this.thirdPart = thirdPart;
	}

	public String getIdBuyer() {
		return idBuyer;
	}

	public void setIdBuyer(String idBuyer) {
		this.idBuyer = idBuyer;
	}

	public AccountEntry getAccountEntry() {
		return accountEntry;
	}

	public void setAccountEntry(AccountEntry accountEntry) {
		this.accountEntry = accountEntry;
	}

	public List<TemplateAccountEntry> getTemplateAccountEntry() {
		return templateAccountEntry;
	}

	public void setTemplateAccountEntry(List<TemplateAccountEntry> templateAccountEntry) {
		this.templateAccountEntry = templateAccountEntry;
	}
}
