package com.drarotro.easycapture.core.dao.corporate;

import java.util.ArrayList;
import java.util.List;

import org.bson.conversions.Bson;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

/**
 * The third parts, in the "thirdParts" collection.
 */
@Singleton
public class ThirdPartDAO extends AMongoDAO<ThirdPart> {

	public ThirdPartDAO() {
		super("thirdParts", ThirdPart.class);
	}

	/** The third part of the buyer with that corporate number, or null. */
	public ThirdPart getByBuyerAndCorporateNumber(String buyerID, String corporateNumber) {
		return findOne(Filters.and(Filters.eq("buyerID", buyerID), Filters.eq("corporateNumber", corporateNumber)));
	}

	/**
	 * A page of the third parts of the buyer, of that type when it is given, sorted by name.
	 * Pages start at 0; a limit of 0 or less gives all of them.
	 */
	public List<ThirdPart> getByBuyer(String buyerID, String thirdPartTypeID, int limit, int page) {
		List<Bson> filters = new ArrayList<>();
		filters.add(Filters.eq("buyerID", buyerID));
		if (thirdPartTypeID != null && !thirdPartTypeID.isEmpty()) {
			filters.add(Filters.eq("thirdPartTypeID", thirdPartTypeID));
		}
		if (limit <= 0) {
			return toList(collection().find(Filters.and(filters)).sort(Sorts.ascending("name")));
		}
		return toList(collection().find(Filters.and(filters)).sort(Sorts.ascending("name")).skip(Math.max(page, 0) * limit).limit(limit));
	}

	/**
	 * The third parts of the buyer and of that type whose name matches the regular expression
	 * (ignoring case), sorted by name, at most nbMax of them (all when nbMax is 0 or less).
	 */
	public List<ThirdPart> getByBuyerAndNameRegex(String buyerID, String thirdPartTypeID, String nameRegex, int nbMax) {
		Bson filter = Filters.and(Filters.eq("buyerID", buyerID), Filters.eq("thirdPartTypeID", thirdPartTypeID),
				Filters.regex("name", nameRegex, "i"));
		return toList(collection().find(filter).sort(Sorts.ascending("name")).limit(Math.max(nbMax, 0)));
	}
}
