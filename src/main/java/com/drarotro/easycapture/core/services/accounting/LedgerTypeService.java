/*
 * Hands the listing, saving and deletion by id of ledger types straight to the injected
 * LedgerTypeDAO with no checks of its own, so null or unknown values are handled however the DAO
 * handles them.
 */
package com.drarotro.easycapture.core.services.accounting;

import java.util.List;

import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads, saves and removes ledger types.
 */
@Singleton
public class LedgerTypeService {

	private final LedgerTypeDAO ledgerTypeDAO;

	@Inject
	public LedgerTypeService(LedgerTypeDAO ledgerTypeDAO) {
		this.ledgerTypeDAO = ledgerTypeDAO;
	}

	public List<LedgerType> getAll() {
		return ledgerTypeDAO.getAll();
	}

	public void save(LedgerType ledgerType, OBUser user) {
		ledgerTypeDAO.save(ledgerType);
	}

	/**
	 * Deletes by id alone, with no check for anything that still refers to the ledger type.
	 */
	public void delete(String id, OBUser user) {
		ledgerTypeDAO.delete(id);
	}
}
