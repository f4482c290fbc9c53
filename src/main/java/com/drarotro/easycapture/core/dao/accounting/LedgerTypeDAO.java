/*
 * Only the generic AMongoDAO operations are offered, each ledger type being read, saved and
 * deleted by its id.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.google.inject.Singleton;

/**
 * The ledger types, in the "ledgerTypes" collection.
 */
@Singleton
public class LedgerTypeDAO extends AMongoDAO<LedgerType> {

	public LedgerTypeDAO() {
		super("ledgerTypes", LedgerType.class);
	}
}
