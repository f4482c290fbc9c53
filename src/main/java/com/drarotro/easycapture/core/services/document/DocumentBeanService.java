/*
 * Gives access to stored document beans and the checks run on them. Buyer and third part
 * references are swapped for their stored versions through their DAOs. A document is a duplicate
 * when another document with the same buyer, third part and template has exactly the same filled
 * index values. These values are compared as sorted maps built by valuesOf, and checkDuplicate
 * flags the bean from that search. Completeness is checked against the template's active index
 * extractors. After sending, the document's preview images and the detections of each page are
 * removed.
 */
package com.drarotro.easycapture.core.services.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.Map;
import java.util.TreeMap;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;

import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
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
		// A null bean passes straight through as null, so callers can chain this after a lookup
		// that may find nothing.
		if (bean == null) {
			return null;
		}
		// Only an id is looked up; a buyer with no id, or one missing from the store, keeps the
		// bean's own object.
		if (bean.getBuyer() != null && bean.getBuyer().getId() != null) {
			Buyer buyer = buyerDAO.getByID(bean.getBuyer().getId());
			if (buyer != null) {
				bean.setBuyer(buyer);
			}
		}
		if (bean.getThirdPart() != null && bean.getThirdPart().getId() != null) {
			ThirdPart thirdPart = thirdPartDAO.getByID(bean.getThirdPart().getId());
			if (thirdPart != null) {
				bean.setThirdPart(thirdPart);
			}
		}
		return bean;
	}

	/** The documents with the same indexes, buyer and third part as the given document. */
	public List<DocumentInformation> getDuplicatedDocuments(String documentBeanID, String parentTemplateID, String buyerID,
			String thirdPartID, FlatDocumentIndexes flatDocumentIndexes) {
		// Same buyer, third part and generic template, and the same values (outside article lines).
		List<DocumentInformation> result = new ArrayList<>();
		// Without a buyer, a third part or indexes nothing is compared, so the list is empty and
		// checkDuplicate marks the bean as not duplicated.
		if (buyerID == null || thirdPartID == null || flatDocumentIndexes == null) {
			return result;
		}
		Map<String, String> values = valuesOf(flatDocumentIndexes);
		// A document with no filled values would match every other empty document, so it matches
		// none.
		if (values.isEmpty()) {
			return result;
		}
		for (DocumentBean other : documentBeanDao.getByBuyerThirdPartAndTemplate(buyerID, thirdPartID, parentTemplateID)) {
			// Skipping the same id stops the document matching itself. The whole maps must be
			// equal, so {total#1=10} does not match {total#1=10, date#1=x}.
			if (!other.getId().equals(documentBeanID) && other.getFlatDocumentIndexes() != null && values.equals(valuesOf(other.getFlatDocumentIndexes()))) {
				result.add(other.toDocumentInformation(null));
			}
		}
		return result;
	}

	private static Map<String, String> valuesOf(FlatDocumentIndexes indexes) {
		// Keys join the index id and unit, so the same index in units 1 and 2 stays separate.
		// Empty values are left out, so an index that is empty on one document and absent on the
		// other still compares equal.
		Map<String, String> values = new TreeMap<>();
		for (IndexInfo info : indexes.getIndexInfosFilter()) {
			if (!info.valueEmpty()) {
				values.put(info.getId() + "#" + info.getIdUnit(), info.getValue().getText());
			}
		}
		return values;
	}


	/** Whether every active index of the template's first level has a value. */
	public boolean checkIsComplete(DocumentBean bean, Template template) {
		// Missing indexes or a missing template count as incomplete.
		if (bean.getFlatDocumentIndexes() == null || template == null) {
			return false;
		}
		// Only DocIndexExtractorImpl extractors are checked. An inactive one never blocks
		// completeness, even when its value is empty; the first missing active value returns
		// false.
		for (DocIndexExtractorImpl extractor : template.getExtractorByClass(DocIndexExtractorImpl.class)) {
			IndexInfo info = bean.getFlatDocumentIndexes().getIndexInfoByID(extractor.getId());
			if (extractor.getIsActivated() && (info == null || info.valueEmpty())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Marks the bean duplicated when another document of its buyer, third part and template has the
	 * same index values (outside article lines).
	 */
	public void checkDuplicate(DocumentBean bean, Template template) {
		// A missing buyer or third part gives a null id, which getDuplicatedDocuments treats as no
		// duplicate.
		bean.setDuplicated(!getDuplicatedDocuments(bean.getId(), bean.getTemplateID(), bean.getBuyer() == null ? null : bean.getBuyer().getId(),
				bean.getThirdPart() == null ? null : bean.getThirdPart().getId(), bean.getFlatDocumentIndexes()).isEmpty());
	}

	/** Removes what the document no longer needs once sent (previews, OCR). */
	public void removeUnnecessaryDataAroundBean(DocumentBean bean) {
		// Images are removed by file id only when the bean has one.
		if (bean.getFileId() != null) {
			documentImageDao.removeByFileID(bean.getFileId());
		}
		// Pages are numbered from 1 to getNbPage inclusive; a count of zero or less removes no
		// detections.
		for (int page = 1; page <= bean.getNbPage(); page++) {
			documentDetectionDao.removePage(bean.getId(), page);
		}
	}
}
