/*
 * Maps objects of one class to BSON documents through Play's Json mapper and builds generic find,
 * save, exists and delete operations on that mapping. Subclasses pass their collection name and
 * class, then use the protected findOne, find and toList helpers with their own filters. Each
 * operation looks up the database and the collection again through MongoUtil.
 */
package com.drarotro.easycapture.core.dao;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

import com.drarotro.common.utils.MongoUtil;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import play.libs.Json;

/**
 * A collection of the application's Mongo database holding one kind of object, mapped through
 * Jackson; the object's "id" property is the document's "_id".
 */
public abstract class AMongoDAO<T> {

	/**
	 * Relaxed JSON writes numbers and dates as plain values rather than type wrappers such as
	 * $numberLong, so Jackson can read them back.
	 */
	private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private final String collectionName;
	protected final Class<T> type;

	protected AMongoDAO(String collectionName, Class<T> type) {
		this.collectionName = collectionName;
		this.type = type;
	}

	public static MongoDatabase database() {
		try {
			return MongoUtil.getAppMongoDatabase();
		} catch (UnknownHostException e) {
			// UnknownHostException is checked, so it is rethrown unchecked to keep it out of DAO
			// signatures.
			throw new IllegalStateException(e);
		}
	}

	protected MongoCollection<Document> collection() {
		return database().getCollection(collectionName);
	}

	protected static ObjectMapper mapper() {
		// A copy of the shared mapper, so turning off the failure on unknown properties affects
		// only reads here; stored fields the class lacks are ignored.
		return Json.mapper().copy().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	protected Document toDocument(Object object) {
		ObjectNode node = (ObjectNode) Json.toJson(object);
		// The id is removed before parsing so it is not also stored as an "id" field; it goes into
		// _id as text.
		JsonNode id = node.remove("id");
		Document document = Document.parse(node.toString());
		if (id != null && !id.isNull()) {
			document.put("_id", id.asText());
		}
		return document;
	}

	protected T fromDocument(Document document) {
		if (document == null) {
			return null;
		}
		ObjectNode node = (ObjectNode) Json.parse(document.toJson(RELAXED));
		JsonNode id = node.remove("_id");
		if (id != null) {
			// An _id stored as an ObjectId comes out of relaxed JSON as an object holding $oid, so
			// its hex text is used; any other _id is used as its text.
			node.put("id", id.isObject() && id.has("$oid") ? id.get("$oid").asText() : id.asText());
		}
		try {
			return mapper().treeToValue(node, type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	protected List<T> toList(FindIterable<Document> documents) {
		List<T> result = new ArrayList<>();
		for (Document d : documents) {
			result.add(fromDocument(d));
		}
		return result;
	}

	public T getByID(String id) {
		// A null id returns null without querying the database.
		return id == null ? null : findOne(Filters.eq("_id", id));
	}

	public List<T> getAll() {
		return find(new Document());
	}

	protected T findOne(Bson filter) {
		return fromDocument(collection().find(filter).first());
	}

	protected List<T> find(Bson filter) {
		return toList(collection().find(filter));
	}

	/** Stores the object, giving it a new id when it has none; returns its id. */
	public String save(T object) {
		Document document = toDocument(object);
		String id = document.getString("_id");
		if (id == null || id.isEmpty()) {
			// A new id is made as ObjectId hex text and written back into the object through the
			// mapper, so the caller's object carries the id it was stored under.
			id = new ObjectId().toHexString();
			document.put("_id", id);
			try {
				Json.mapper().readerForUpdating(object).readValue(Json.newObject().put("id", id));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		// Upsert replaces the whole stored document with this _id, or inserts it when there is
		// none.
		collection().replaceOne(Filters.eq("_id", id), document, new ReplaceOptions().upsert(true));
		return id;
	}

	/** Whether a stored object has that value in that property. */
	public boolean exists(String property, Object value) {
		// Only the first match is fetched.
		return collection().find(Filters.eq(property, value)).first() != null;
	}

	public boolean delete(String id) {
		// True only when a document was removed, so an unknown id gives false.
		return collection().deleteOne(Filters.eq("_id", id)).getDeletedCount() > 0;
	}
}
