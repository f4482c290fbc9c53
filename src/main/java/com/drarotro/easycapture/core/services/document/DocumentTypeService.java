/*
 * Reads and saves document types through their DAO and guards their removal. A type is removed
 * only when it is not the application's default and no stored document uses it. Either failed
 * check throws OBAlreadyProcessingException before the DAO delete runs, so a refused delete
 * changes nothing.
 */
package com.drarotro.easycapture.core.services.document;

import java.net.UnknownHostException;
import java.util.List;

import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.general.AppInformation;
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
	private final DocumentBeanDao documentBeanDao;
	private final AppInformationDAO appInformationDAO;

	@Inject
	public DocumentTypeService(DocumentTypeDAO documentTypeDAO, DocumentBeanDao documentBeanDao, AppInformationDAO appInformationDAO) {
		this.documentTypeDAO = documentTypeDAO;
		this.documentBeanDao = documentBeanDao;
		this.appInformationDAO = appInformationDAO;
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

	/** Removes the document type, unless it is the default one or stored documents are of that type. */
	public void delete(String id, OBUser user) throws OBAlreadyProcessingException {
		// When no application information is stored, the default check is skipped and only the
		// usage check applies.
		AppInformation appInformation = appInformationDAO.getAppInformation();
		if (appInformation != null && id.equals(appInformation.getDefaultDocumentType())) {
			throw new OBAlreadyProcessingException("The document type " + id + " is the default document type");
		}
		// Stored documents are matched on their "documentType" field; a single match is enough to
		// refuse the delete.
		if (documentBeanDao.exists("documentType", id)) {
			throw new OBAlreadyProcessingException("The document type " + id + " is used by stored documents");
		}
		// Reached only after both checks pass.
		documentTypeDAO.delete(id);
	}
}
