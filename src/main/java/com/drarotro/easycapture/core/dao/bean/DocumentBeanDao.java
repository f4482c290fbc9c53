package com.drarotro.easycapture.core.dao.bean;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;

/**
 * The documents (collection "documents"). Listings are sorted by document number, newest first;
 * a buyer or document type filter of null, "", "_" or "ALL" means any. The document numbers come
 * from the counter "documents" of the collection "counters".
 */
@Singleton
public class DocumentBeanDao extends AMongoDAO<DocumentBean> {

	private static final String COLLECTION = "documents";
	private static final Bson SORT = Sorts.descending("documentNumber");

	private final DocumentDetectionDao documentDetectionDao;

	@Inject
	public DocumentBeanDao(DocumentDetectionDao documentDetectionDao) {
		super(COLLECTION, DocumentBean.class);
		this.documentDetectionDao = documentDetectionDao;
	}

	/** The document, its OCR pages readable. */
	public DocumentBean getById(String id) {
		DocumentBean bean = getByID(id);
		if (bean != null) {
			addRPageDAOToRDocument(bean);
		}
		return bean;
	}

	/** The document, its OCR pages not readable. */
	public DocumentBean getByIdWithoutRPages(String id) {
		return getByID(id);
	}

	/** The documents with these ids, their OCR pages readable. */
	public Iterable<DocumentBean> getById(String[] ids) {
		List<DocumentBean> beans = find(Filters.in("_id", Arrays.asList(ids)));
		beans.forEach(this::addRPageDAOToRDocument);
		return beans;
	}

	/** Makes the OCR pages of the document readable. */
	public void addRPageDAOToRDocument(DocumentBean bean) {
		if (bean.getRdocument() != null) {
			bean.getRdocument().setDocumentDetectionDao(documentDetectionDao);
		}
	}

	public void remove(DocumentBean bean) {
		delete(bean.getId());
	}

	/** The next document number (1, 2, ...). */
	public long getNextSequence() {
		Document counter = database().getCollection("counters").findOneAndUpdate(Filters.eq("_id", COLLECTION),
				Updates.inc("seq", 1L), new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
		return ((Number) counter.get("seq")).longValue();
	}

	/** Unlocks the documents locked by the user (login) from the client clientID; returns how many. */
	public int unlockDocumentsFromUserAndClientID(String login, String clientID) {
		return (int) collection().updateMany(
				Filters.and(Filters.eq("locked", true), Filters.eq("userEditingName", login), Filters.eq("userEditingID", clientID)),
				Updates.combine(Updates.set("locked", false), Updates.set("userEditingID", null),
						Updates.set("userEditingName", null), Updates.set("userEditingIDUser", null)))
				.getModifiedCount();
	}

	private static boolean isAny(String value) {
		return value == null || value.isEmpty() || "_".equals(value) || "ALL".equalsIgnoreCase(value);
	}

	/** The filter on buyer and document type, plus the given filters. */
	private static Bson filter(String buyer, String documentType, Bson... others) {
		List<Bson> filters = new ArrayList<>(Arrays.asList(others));
		if (!isAny(buyer)) {
			filters.add(Filters.eq("buyer.id", buyer));
		}
		if (!isAny(documentType)) {
			filters.add(Filters.eq("documentType", documentType));
		}
		return filters.isEmpty() ? new Document() : Filters.and(filters);
	}

	private static Bson statesFilter(List<DocumentState> states) {
		return Filters.in("state", states.stream().map(DocumentState::name).collect(Collectors.toList()));
	}

	/** One page (from 0) of limit documents, or all of them when limit is not positive. */
	private List<DocumentBean> page(FindIterable<Document> documents, int limit, int page) {
		if (limit > 0) {
			documents = documents.skip(limit * Math.max(page, 0)).limit(limit);
		}
		return toList(documents);
	}

	private static <T> List<T> page(List<T> list, int limit, int page) {
		if (limit <= 0) {
			return list;
		}
		int start = Math.min(limit * Math.max(page, 0), list.size());
		return list.subList(start, Math.min(start + limit, list.size()));
	}

	/** The documents in one of the states, of the buyer and document type; a page of them (see page). */
	public Iterable<DocumentBean> getFiltredInvoices(OBUser user, int limit, int page, String buyer, String documentType,
			List<DocumentState> states) {
		return page(collection().find(filter(buyer, documentType, statesFilter(states))).sort(SORT), limit, page);
	}

	public long countFiltredInvoices(OBUser user, String buyer, String documentType, List<DocumentState> states) {
		return collection().countDocuments(filter(buyer, documentType, statesFilter(states)));
	}

	/** Among the documents with these ids, those whose folder output is not sent. */
	public Iterable<DocumentBean> getNotSentDocumentFromId(String[] ids) {
		List<DocumentBean> result = new ArrayList<>();
		for (DocumentBean bean : find(Filters.in("_id", Arrays.asList(ids)))) {
			DocumentOutput output = bean.getOutput(DocumentOutput.OUTPUT_TYPE.FOLDER);
			if (output == null || output.getState() != DocumentOutput.STATE.SENT) {
				result.add(bean);
			}
		}
		return result;
	}

	/** The documents whose folder output waits for a scheduled export, matching the filter. */
	private List<DocumentBean> waiting(Bson filter) {
		List<DocumentBean> result = new ArrayList<>();
		for (Document d : collection().find(Filters.and(filter, Filters.eq("outputs.state", DocumentOutput.STATE.WAITING.name())))
				.sort(SORT)) {
			DocumentBean bean = fromDocument(d);
			DocumentOutput output = bean.getOutput(DocumentOutput.OUTPUT_TYPE.FOLDER);
			if (output != null && output.getState() == DocumentOutput.STATE.WAITING) {
				result.add(bean);
			}
		}
		return result;
	}

	public Iterable<DocumentBean> getWaitingDocuments() {
		return waiting(new Document());
	}

	public Iterable<DocumentBean> getWaitingDocumentsByBuyer(String buyerId) {
		return waiting(Filters.eq("buyer.id", buyerId));
	}

	public Iterable<DocumentBean> getWaitingDocumentsByThirdPart(String thirdPartId) {
		return waiting(Filters.eq("thirdPart.id", thirdPartId));
	}

	public Iterable<DocumentBean> getWaitingDocumentsByDocumentType(String documentType) {
		return waiting(Filters.eq("documentType", documentType));
	}

	/** A page (see page) of the waiting documents of the buyer and document type. */
	public Iterable<DocumentBean> getWaitingDocuments(OBUser user, int limit, int page, String buyer, String documentType) {
		return page(waiting(filter(buyer, documentType)), limit, page);
	}

	public long countWaitingDocuments(OBUser user, String buyer, String documentType) {
		return waiting(filter(buyer, documentType)).size();
	}

	/**
	 * The ids of the interpreted documents (WORKFLOW_DONE or REINTERPRETATION) of the buyers and of
	 * the document type (any when "ALL" or null) to interpret again: with allThirdParts, those with
	 * a third part; otherwise those of the given third parts (none when null); with emptyThirdPart,
	 * also those without a third part.
	 */
	public Iterable<String> getDocumentsToReinterpret(Iterable<Buyer> buyers, Iterable<ThirdPart> thirdParts,
			boolean allThirdParts, boolean emptyThirdPart, String typeID) throws UnknownHostException {
		List<String> buyerIds = new ArrayList<>();
		buyers.forEach(b -> buyerIds.add(b.getId()));
		List<Bson> filters = new ArrayList<>();
		filters.add(Filters.in("buyer.id", buyerIds));
		filters.add(statesFilter(Arrays.asList(DocumentState.WORKFLOW_DONE, DocumentState.REINTERPRETATION)));
		if (typeID != null && !"ALL".equalsIgnoreCase(typeID)) {
			filters.add(Filters.eq("documentType", typeID));
		}
		Bson withThirdPart;
		if (allThirdParts) {
			withThirdPart = Filters.ne("thirdPart.id", null);
		} else {
			List<String> thirdPartIds = new ArrayList<>();
			if (thirdParts != null) {
				thirdParts.forEach(t -> thirdPartIds.add(t.getId()));
			}
			withThirdPart = Filters.in("thirdPart.id", thirdPartIds);
		}
		filters.add(emptyThirdPart ? Filters.or(withThirdPart, Filters.eq("thirdPart.id", null)) : withThirdPart);

		List<String> ids = new ArrayList<>();
		for (Document d : collection().find(Filters.and(filters))
				.projection(new Document("_id", 1))) {
			ids.add(String.valueOf(d.get("_id")));
		}
		return ids;
	}
	/** The beans of the buyer and third part made from that generic template. */
	public List<DocumentBean> getByBuyerThirdPartAndTemplate(String buyerID, String thirdPartID, String templateID) {
		return find(Filters.and(Filters.eq("buyer.id", buyerID), Filters.eq("thirdPart.id", thirdPartID), Filters.eq("templateID", templateID)));
	}
}
