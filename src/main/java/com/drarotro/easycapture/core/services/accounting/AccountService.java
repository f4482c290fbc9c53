package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.LineAccountEntry;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.google.inject.Singleton;

import java.util.List;

import org.bson.types.ObjectId;

@Singleton
public class AccountService {

	/**
	 * Builds the third part's template account entry from the template entries chosen and the validated
	 * account entry of a document: the first chosen template (a new one named after the document type
	 * when none is chosen) with the VAT account of the entry's VAT line, when it has one.
	 */
	public TemplateAccountEntry changeTemplateAccountEntries(List<TemplateAccountEntry> templateAccountEntries, AccountEntry accountEntry,
			String buyerId, FlatDocumentIndexes flatDocumentIndexes, String documentType) {
		TemplateAccountEntry result = new TemplateAccountEntry();
		if (templateAccountEntries != null && !templateAccountEntries.isEmpty() && templateAccountEntries.get(0) != null) {
			TemplateAccountEntry chosen = templateAccountEntries.get(0);
			result.setId(chosen.getId());
			result.setName(chosen.getName());
			result.setVatAccount(chosen.getVatAccount());
		} else {
			result.setId(new ObjectId().toHexString());
			result.setName(documentType);
		}
		if (accountEntry != null && accountEntry.getLineAccountEntries() != null) {
			for (LineAccountEntry line : accountEntry.getLineAccountEntries()) {
				if (line != null && line.isVat() && line.getAccount() != null && !line.getAccount().isEmpty()) {
					result.setVatAccount(line.getAccount());
				}
			}
		}
		return result;
	}
}
