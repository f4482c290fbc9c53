package com.drarotro.easycapture.core.dao.licence;

/**
 * The licence's counter of interpreted documents.
 */
public interface LicencesInfoDAO {

	/** The number of documents counted so far. */
	long getNbDoc();

	/** Adds one document to the counter and returns the new count. */
	long increaseNbDoc();
}
