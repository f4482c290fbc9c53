/*
 * Stores users in the "users" collection, read either all together through getAll or one at a time
 * by login.
 */
package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;

@Singleton
public class UserDAO extends AMongoDAO<OBUser> {

	public UserDAO() {
		super("users", OBUser.class);
	}

	/**
	 * Returns every stored user, unfiltered and unpaged.
	 */
	public Iterable<OBUser> getUsers() {
		return getAll();
	}

	/** The user with this login (case-sensitive), or null. */
	public OBUser getByLogin(String login) {
		return findOne(Filters.eq("login", login));
	}
}
