/*
 * Keeps the counter in one document found by its fixed id; reading it never writes, while the
 * first increase creates the document.
 */
package com.drarotro.easycapture.core.dao.licence.mongoImpl;

import org.bson.Document;

import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

/**
 * The counter is the "nbDoc" field of the document "licence" of the "licences" collection.
 */
public class LicencesInfoDAOmongoImpl implements LicencesInfoDAO {

	private static final String COUNTER_ID = "licence";
	private static final String NB_DOC = "nbDoc";

	private final MongoCollection<Document> collection;

	public LicencesInfoDAOmongoImpl(MongoDatabase database) {
		this.collection = database.getCollection("licences");
	}

	@Override
	public long getNbDoc() {
		Document counter = collection.find(Filters.eq("_id", COUNTER_ID)).first();
		return counter == null ? 0 : toLong(counter.get(NB_DOC));
	}

	@Override
	public long increaseNbDoc() {
		// An upsert returning the document AFTER the update makes the first call create it with
		// nbDoc 1, and returns the count including this increase in one server call.
		Document counter = collection.findOneAndUpdate(Filters.eq("_id", COUNTER_ID), Updates.inc(NB_DOC, 1L),
				new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
		return toLong(counter.get(NB_DOC));
	}

	private static long toLong(Object value) {
		// A missing or non-numeric nbDoc reads as 0, which LicencesInfoDAOUtil.increaseNbDoc takes
		// as a refusal.
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}
}
