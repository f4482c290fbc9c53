package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

@Singleton
public class AccountEntryDAO extends AMongoDAO<AccountEntry> {

	public AccountEntryDAO() {
		super("accountEntries", AccountEntry.class);
	}

	/** The most recent account entry of the document, or null. */
	public AccountEntry getLastFromDocumentBean(String documentBeanId) {
		return fromDocument(collection().find(Filters.eq("documentBeanId", documentBeanId))
				.sort(Sorts.descending("date")).first());
	}

	/** The entries made as modified copies of the given entry. */
	public Iterable<AccountEntry> getAlreadyModifiedEntry(AccountEntry entry) {
		return find(Filters.and(Filters.eq("documentBeanId", entry.getDocumentBeanId()),
				Filters.eq("accountEntrySourceIfModified", entry.getId())));
	}

	/** Deletes the entries of the document that are not in a bundle yet. */
	public void deleteCurrentAccountEntryByDocummentBean(String documentBeanId) {
		collection().deleteMany(Filters.and(Filters.eq("documentBeanId", documentBeanId),
				Filters.or(Filters.eq("bundleID", null), Filters.eq("bundleID", ""))));
	}
}
