package com.drarotro.easycapture.core.dao.template;

import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

/**
 * The transcoding values. A table is the set of values with the same context (the "type"),
 * idExtractor, idSource and idParentTemplate as a given value (its scope). Values being uploaded
 * carry "pending": true until the upload ends.
 */
@Singleton
public class TranscodValueDAO extends AMongoDAO<ATranscodValue> {

	private static final String PENDING = "pending";

	public TranscodValueDAO() {
		super("transcodValues", ATranscodValue.class);
	}

	private static Bson scopeFilter(ATranscodValue scope) {
		return Filters.and(Filters.eq("type", scope.getContextSource().name()),
				Filters.eq("idExtractor", scope.getIdExtractor()),
				Filters.eq("idSource", scope.getIdSource()),
				Filters.eq("idParentTemplate", scope.getIdParentTemplate()));
	}

	/** The values of the scope's table, without those of an upload in progress. */
	public List<ATranscodValue> getTableValues(ATranscodValue scope) {
		return find(Filters.and(scopeFilter(scope), Filters.ne(PENDING, true)));
	}

	/** Forgets the values of an upload in progress of the scope's table. */
	public void deletePending(ATranscodValue scope) {
		collection().deleteMany(Filters.and(scopeFilter(scope), Filters.eq(PENDING, true)));
	}

	/** Adds a value to the upload in progress of its table, replacing one of the same value. */
	public void savePending(ATranscodValue value) {
		collection().deleteMany(Filters.and(scopeFilter(value), Filters.eq("value", value.getValue()), Filters.eq(PENDING, true)));
		Document document = toDocument(value);
		document.put("_id", new ObjectId().toHexString());
		document.put(PENDING, true);
		collection().insertOne(document);
	}

	/** Replaces the scope's table by the values of its upload. */
	public void publish(ATranscodValue scope) {
		collection().deleteMany(Filters.and(scopeFilter(scope), Filters.ne(PENDING, true)));
		collection().updateMany(Filters.and(scopeFilter(scope), Filters.eq(PENDING, true)), Updates.unset(PENDING));
	}
}
