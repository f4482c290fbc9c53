package com.drarotro.easycapture.core.services.accounting.bundle;

import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.google.inject.Singleton;

@Singleton
public class BundleService {

	/**
	 * Deletes the account entries and removes them from their bundles, logging the action for the
	 * user.
	 */
	public void deleteAccountEntries(Iterable<AccountEntry> accountEntries, OBUser user, Log.ACTION action) throws OBException {
		throw new UnsupportedOperationException("issue #5");
	}
}
