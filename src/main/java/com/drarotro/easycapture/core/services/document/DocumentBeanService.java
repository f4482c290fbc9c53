package com.drarotro.easycapture.core.services.document;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.template.Template;
import com.google.inject.Inject;

import play.libs.Json;

/**
 * Operations on documents beans.
 */
public class DocumentBeanService {

	private final DocumentBeanDao documentBeanDao;
	private final BuyerDAO buyerDAO;
	private final ThirdPartDAO thirdPartDAO;
	private final DocumentImageDao documentImageDao;
	private final DocumentDetectionDao documentDetectionDao;

	@Inject
	public DocumentBeanService(DocumentBeanDao documentBeanDao, BuyerDAO buyerDAO, ThirdPartDAO thirdPartDAO, DocumentImageDao documentImageDao,
			DocumentDetectionDao documentDetectionDao) {
		this.documentImageDao = documentImageDao;
		this.documentDetectionDao = documentDetectionDao;
		this.documentBeanDao = documentBeanDao;
		this.buyerDAO = buyerDAO;
		this.thirdPartDAO = thirdPartDAO;
	}

	public DocumentBean getDocById(String id) {
		return documentBeanDao.getById(id);
	}

	/** Replaces the bean's buyer and third part by their stored versions (when stored); returns the bean. */
	public DocumentBean refreshBuyerAndThirdPart(DocumentBean bean) {
		if (bean != null && bean.getBuyer() != null && buyerDAO.getByID(bean.getBuyer().getId()) != null) {
			bean.setBuyer(buyerDAO.getByID(bean.getBuyer().getId()));
		}
		if (bean != null && bean.getThirdPart() != null && thirdPartDAO.getByID(bean.getThirdPart().getId()) != null) {
			bean.setThirdPart(thirdPartDAO.getByID(bean.getThirdPart().getId()));
		}
		return bean;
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

	/**
	 * Marks the bean duplicated when another document of its buyer, third part and template has the
	 * same index values (outside article lines).
	 */
	public void checkDuplicate(DocumentBean bean, Template template) {
		boolean duplicated = false;
		if (bean.getBuyer() != null && bean.getThirdPart() != null && bean.getFlatDocumentIndexes() != null) {
			for (DocumentBean other : documentBeanDao.getAll()) {
				duplicated |= !other.getId().equals(bean.getId()) && Objects.equals(other.getTemplateID(), template.getParentID())
						&& other.getBuyer() != null && Objects.equals(other.getBuyer().getId(), bean.getBuyer().getId())
						&& other.getThirdPart() != null && Objects.equals(other.getThirdPart().getId(), bean.getThirdPart().getId())
						&& other.getFlatDocumentIndexes() != null && Json.toJson(other.getFlatDocumentIndexes().getIndexInfosFilter().stream()
								.map(i -> i.getValue() == null ? null : i.getValue().getText()).collect(Collectors.toList()))
								.equals(Json.toJson(bean.getFlatDocumentIndexes().getIndexInfosFilter().stream()
										.map(i -> i.getValue() == null ? null : i.getValue().getText()).collect(Collectors.toList())));
			}
		}
		bean.setDuplicated(duplicated);
	}

	/** Removes what the document no longer needs once sent (previews, OCR). */
	public void removeUnnecessaryDataAroundBean(DocumentBean bean) {
		if (bean.getFileId() != null) {
			documentImageDao.removeByFileID(bean.getFileId());
		}
		for (int page = 1; page <= bean.getNbPage(); page++) {
			documentDetectionDao.removePage(bean.getId(), page);
		}
	}
}
