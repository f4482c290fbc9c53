package com.drarotro.easycapture.core.dao.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.conversions.Bson;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;

/**
 * The OCR pages of the documents, one record per document id and page number (1-based).
 */
@Singleton
public class DocumentDetectionDao extends AMongoDAO<RPage> {

	public DocumentDetectionDao() {
		super("documentDetections", RPage.class);
	}

	private static Bson pageFilter(String documentId, int numPage) {
		return Filters.and(Filters.eq("documentId", documentId), Filters.eq("numPage", numPage));
	}

	/** Stores the page as the page numPage of its document, replacing the one stored before. */
	@Override
	public String save(RPage page) {
		page.setId(page.getDocumentId() + "_" + page.getNumPage());
		return super.save(page);
	}

	public RPage getPage(String documentId, int numPage) {
		return findOne(pageFilter(documentId, numPage));
	}

	public void removePage(String documentId, int numPage) {
		collection().deleteMany(pageFilter(documentId, numPage));
	}

	/** The ids of the documents with a page whose text holds the given text (ignoring case). */
	public Iterable<String> getDocumentIfContains(String text) {
		List<String> ids = new ArrayList<>();
		collection().distinct("documentId", Filters.regex("text", Pattern.quote(text), "i"), String.class).into(ids);
		return ids;
	}
}
