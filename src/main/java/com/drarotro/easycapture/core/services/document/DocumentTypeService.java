package com.drarotro.easycapture.core.services.document;

import java.net.UnknownHostException;
import java.util.List;

import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads, saves and removes document types.
 */
@Singleton
public class DocumentTypeService {

	private final DocumentTypeDAO documentTypeDAO;

	@Inject
	public DocumentTypeService(DocumentTypeDAO documentTypeDAO) {
		this.documentTypeDAO = documentTypeDAO;
	}

	public List<DocumentType> getAll() {
		return documentTypeDAO.getAll();
	}

	public DocumentType getByID(String id) {
		return documentTypeDAO.getByID(id);
	}

	/** Saves the document type, giving a new one its id. */
	public void save(DocumentType documentType, OBUser user) throws UnknownHostException {
		documentTypeDAO.save(documentType);
	}

	public void delete(String id, OBUser user) {
		documentTypeDAO.delete(id);
	}
}
