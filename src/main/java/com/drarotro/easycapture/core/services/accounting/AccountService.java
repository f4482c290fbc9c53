package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.google.inject.Singleton;

import java.util.List;

@Singleton
public class AccountService {

	/**
	 * Builds the third part's template account entry from the template entries chosen and the validated
	 * account entry of a document.
	 */
	public TemplateAccountEntry changeTemplateAccountEntries(List<TemplateAccountEntry> templateAccountEntries, AccountEntry accountEntry,
			String buyerId, FlatDocumentIndexes flatDocumentIndexes, String documentType) {
		throw new UnsupportedOperationException("issue #5");
	}
}
