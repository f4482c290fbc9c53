/*
 * Stores account entry bundles in the "accountEntryBundles" collection and finds the waiting
 * bundle an account entry should join. Mongo filters on buyer and WAITING state, then financial
 * period, ledger and source bundle are compared in Java with Objects.equals, so those classes'
 * equals decide the match.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.entries.Ledger;
import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;

import java.util.Objects;

@Singleton
public class AccountEntryBundleDAO extends AMongoDAO<AccountEntryBundle> {

	public AccountEntryBundleDAO() {
		super("accountEntryBundles", AccountEntryBundle.class);
	}

	/**
	 * The waiting bundle of the buyer with the same financial period and ledger whose source
	 * bundle is modifiedBundleID (null or "" for none), or null.
	 */
	public AccountEntryBundle getGoodBundleForAccountEntry(String buyerID, FinancialPeriod financialPeriod, Ledger ledger,
			String modifiedBundleID) {
		// Both sides go through emptyToNull, so null and "" match each other; for example,
		// modifiedBundleID "" matches a bundle whose source is null.
		String source = emptyToNull(modifiedBundleID);
		for (AccountEntryBundle bundle : find(Filters.and(Filters.eq("buyerID", buyerID),
				Filters.eq("state", AccountEntryBundle.STATE.WAITING.name())))) {
			if (Objects.equals(bundle.getFinancialPeriod(), financialPeriod) && Objects.equals(bundle.getLedger(), ledger)
					&& Objects.equals(emptyToNull(bundle.getAccountEntryBundleSourceIfModified()), source)) {
				// The first matching bundle in the collection's order is returned.
				return bundle;
			}
		}
		return null;
	}

	private static String emptyToNull(String value) {
		return value == null || value.isEmpty() ? null : value;
	}
}
