/*
 * Keeps third-part types through ThirdPartTypeDAO. Reads and saves pass straight through. Before
 * deleting, the service checks every document type and then the stored third parts, in that order,
 * and refuses with OBAlreadyProcessingException while either still refers to the type id.
 */
package com.drarotro.easycapture.core.services.corporate;

import java.util.List;

import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads, saves and removes third-part types.
 */
@Singleton
public class ThirdPartTypeService {

	private final ThirdPartTypeDAO thirdPartTypeDAO;
	private final DocumentTypeDAO documentTypeDAO;
	private final ThirdPartDAO thirdPartDAO;

	@Inject
	public ThirdPartTypeService(ThirdPartTypeDAO thirdPartTypeDAO, DocumentTypeDAO documentTypeDAO, ThirdPartDAO thirdPartDAO) {
		this.thirdPartTypeDAO = thirdPartTypeDAO;
		this.documentTypeDAO = documentTypeDAO;
		this.thirdPartDAO = thirdPartDAO;
	}

	public List<ThirdPartType> getAll() {
		return thirdPartTypeDAO.getAll();
	}

	public ThirdPartType getByID(String id) {
		return thirdPartTypeDAO.getByID(id);
	}

	public void save(ThirdPartType thirdPartType, OBUser user) {
		thirdPartTypeDAO.save(thirdPartType);
	}

	/** Removes the third-part type, unless a document type or stored third parts are of that type. */
	public void delete(String id, OBUser user) throws OBAlreadyProcessingException {
		// Loads all document types and scans them in memory. The first one whose third-part type
		// id equals id stops the deletion, and its name goes into the message. id must not be
		// null, because equals is called on it.
		for (DocumentType documentType : documentTypeDAO.getAll()) {
			if (id.equals(documentType.getThirdPartTypeID())) {
				throw new OBAlreadyProcessingException("The third-part type " + id + " is used by the document type " + documentType.getName());
			}
		}
		if (thirdPartDAO.exists("thirdPartTypeID", id)) {
			throw new OBAlreadyProcessingException("The third-part type " + id + " is used by stored third parts");
		}
		// Reached only when neither check threw, so a type still in use is never deleted here.
		thirdPartTypeDAO.delete(id);
	}
}
