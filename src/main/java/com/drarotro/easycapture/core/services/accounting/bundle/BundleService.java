/*
 * Deletes account entries one at a time. For each entry, the bundle found by its bundle id loses
 * the entry and is saved. Then the entry itself is deleted and a log message is sent with the
 * caller's action and the user's login. The bundle is changed before the entry is removed. A
 * failure part way through leaves the earlier entries already deleted.
 */
package com.drarotro.easycapture.core.services.accounting.bundle;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Objects;

@Singleton
public class BundleService {

	private final AccountEntryDAO accountEntryDAO;
	private final AccountEntryBundleDAO accountEntryBundleDAO;
	private final LogService logService;
	private final MessagesI18n messagesI18n;

	@Inject
	public BundleService(AccountEntryDAO accountEntryDAO, AccountEntryBundleDAO accountEntryBundleDAO, LogService logService,
			MessagesI18n messagesI18n) {
		this.accountEntryDAO = accountEntryDAO;
		this.accountEntryBundleDAO = accountEntryBundleDAO;
		this.logService = logService;
		this.messagesI18n = messagesI18n;
	}

	/**
	 * Deletes the account entries and removes them from their bundles, logging the action for the
	 * user.
	 */
	public void deleteAccountEntries(Iterable<AccountEntry> accountEntries, OBUser user, Log.ACTION action) throws OBException {
		for (AccountEntry entry : accountEntries) {
			// An entry without a bundle id skips the lookup, and a bundle id that finds no bundle
			// is skipped as well.
			AccountEntryBundle bundle = entry.getBundleID() == null ? null : accountEntryBundleDAO.getByID(entry.getBundleID());
			if (bundle != null) {
				// Matches by id, so the bundle's entries need not be the same objects as the given
				// ones. Objects.equals also makes two null ids match.
				bundle.getAccountEntries().removeIf(e -> Objects.equals(e.getId(), entry.getId()));
				accountEntryBundleDAO.save(bundle);
			}
			accountEntryDAO.delete(entry.getId());
			// Sends one log per deleted entry; user must not be null, since its login is read.
			logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.accountentry"), action,
					Log.TOPIC.ACCOUNT_ENTRY, entry.getId(), user.getLogin()));
		}
	}
}
