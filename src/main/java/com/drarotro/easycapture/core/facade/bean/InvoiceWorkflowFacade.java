package com.drarotro.easycapture.core.facade.bean;

import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.google.inject.Inject;

/**
 * Locks documents for the user editing them: a lock belongs to a user (login) from one client.
 */
public class InvoiceWorkflowFacade {

	private final DocumentBeanDao documentBeanDao;

	@Inject
	public InvoiceWorkflowFacade(DocumentBeanDao documentBeanDao) {
		this.documentBeanDao = documentBeanDao;
	}

	private static boolean isLocker(DocumentBean bean, String clientID, OBUser user) {
		return user.getLogin().equals(bean.getUserEditingName()) && clientID.equals(bean.getUserEditingID());
	}

	/**
	 * Whether the document is locked by someone else than the user from this client; a document
	 * being reinterpreted counts as locked unless forceReinterpret. An unknown document is not.
	 */
	public boolean isLocked(String idBean, String clientID, OBUser user, boolean forceReinterpret) {
		DocumentBean bean = documentBeanDao.getByIdWithoutRPages(idBean);
		if (bean == null) {
			return false;
		}
		return (bean.isLocked() && !isLocker(bean, clientID, user))
				|| (!forceReinterpret && bean.getState() == DocumentState.REINTERPRETATION);
	}

	/** Locks the document for the user from this client; OBException when unknown or, unless force, locked by another. */
	public void lockForUser(String idBean, OBUser user, String clientID, boolean force) throws OBException {
		DocumentBean bean = documentBeanDao.getByIdWithoutRPages(idBean);
		if (bean == null) {
			throw new OBException("Unknown document " + idBean);
		}
		if (!force && bean.isLocked() && !isLocker(bean, clientID, user)) {
			throw new OBException("Document " + idBean + " is locked by " + bean.getUserEditingName());
		}
		bean.setLocked(true);
		bean.setUserEditingID(clientID);
		bean.setUserEditingName(user.getLogin());
		bean.setUserEditingIDUser(user.getId());
		documentBeanDao.save(bean);
	}

	/** Unlocks the document when the user from this client locked it, or when force; returns it, or null when unknown. */
	public DocumentBean unlockForUser(String idBean, String clientID, boolean force, OBUser user) {
		DocumentBean bean = documentBeanDao.getByIdWithoutRPages(idBean);
		if (bean != null && bean.isLocked() && (force || isLocker(bean, clientID, user))) {
			bean.setLocked(false);
			bean.setUserEditingID(null);
			bean.setUserEditingName(null);
			bean.setUserEditingIDUser(null);
			documentBeanDao.save(bean);
		}
		return bean;
	}
}
