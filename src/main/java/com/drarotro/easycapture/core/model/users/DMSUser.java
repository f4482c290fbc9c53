package com.drarotro.easycapture.core.model.users;

/**
 * A user known from the DMS: he only sees the documents of his DMS tasks.
 */
public class DMSUser extends OBUser {

	/** True when the user only sees the documents of his DMS tasks, that is when he is a DMSUser. */
	public static boolean onlyDMSDocument(OBUser user) {
		return user instanceof DMSUser;
	}
}
