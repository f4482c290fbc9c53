package com.drarotro.easycapture.core.dao.general;

import org.bson.Document;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.google.inject.Singleton;

/**
 * The application information: the one document of the "appInformation" collection.
 */
@Singleton
public class AppInformationDAO extends AMongoDAO<AppInformation> {

	public AppInformationDAO() {
		super("appInformation", AppInformation.class);
	}

	/** The application information, or null when none is stored. */
	public AppInformation getAppInformation() {
		return findOne(new Document());
	}
}
