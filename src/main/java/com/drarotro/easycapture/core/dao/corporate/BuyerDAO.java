package com.drarotro.easycapture.core.dao.corporate;

import java.util.List;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;

/**
 * The buyers, in the "buyers" collection.
 */
@Singleton
public class BuyerDAO extends AMongoDAO<Buyer> {

	public BuyerDAO() {
		super("buyers", Buyer.class);
	}

	/** The buyers whose third parts are shared. */
	public List<Buyer> getShareableBuyers() {
		return find(Filters.eq("thirdPartSharable", true));
	}

	/** The buyers whose id is in the list. */
	public List<Buyer> getByIds(List<String> ids) {
		return find(Filters.in("_id", ids));
	}
}
