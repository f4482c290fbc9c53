package com.drarotro.easycapture.core.services.document;

import java.util.List;

import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.template.Template;
import com.google.inject.Inject;

/**
 * Operations on documents beans.
 */
public class DocumentBeanService {

	private final DocumentBeanDao documentBeanDao;

	@Inject
	public DocumentBeanService(DocumentBeanDao documentBeanDao) {
		this.documentBeanDao = documentBeanDao;
	}

	public DocumentBean getDocById(String id) {
		return documentBeanDao.getById(id);
	}

	/** Replaces the bean's buyer and third part by their stored versions; returns the bean. */
	public DocumentBean refreshBuyerAndThirdPart(DocumentBean bean) {
		throw new UnsupportedOperationException("issue #4");
	}

	/** The documents with the same indexes, buyer and third part as the given document. */
	public List<DocumentInformation> getDuplicatedDocuments(String documentBeanID, String parentTemplateID, String buyerID,
			String thirdPartID, FlatDocumentIndexes flatDocumentIndexes) {
		throw new UnsupportedOperationException("issue #4");
	}

	/** Whether every mandatory index of the template has a value. */
	public boolean checkIsComplete(DocumentBean bean, Template template) {
		throw new UnsupportedOperationException("issue #4");
	}

	/** Marks the bean duplicated or not. */
	public void checkDuplicate(DocumentBean bean, Template template) {
		throw new UnsupportedOperationException("issue #4");
	}

	/** Removes what the document no longer needs once sent (previews, OCR). */
	public void removeUnnecessaryDataAroundBean(DocumentBean bean) {
		throw new UnsupportedOperationException("issue #4");
	}
}
