package com.drarotro.easycapture.core.facade.bean;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.users.OBUser;

/**
 * Locks documents for the user editing them.
 */
public class InvoiceWorkflowFacade {

	/** Whether the document is locked by someone else than the user from this client. */
	public boolean isLocked(String idBean, String clientID, OBUser user, boolean forceReinterpret) {
		throw new UnsupportedOperationException("issue #4");
	}

	public void lockForUser(String idBean, OBUser user, String clientID, boolean force) throws OBException {
		throw new UnsupportedOperationException("issue #4");
	}

	/** Unlocks the document; returns it, or null when unknown. */
	public DocumentBean unlockForUser(String idBean, String clientID, boolean force, OBUser user) {
		throw new UnsupportedOperationException("issue #4");
	}
}
