package com.drarotro.easycapture.core.model.users.Rights;

/**
 * The pages (kinds of work) a user may be given access to.
 */
public final class PageRight {

	public enum PAGE_RIGHT {
		/** Validation of the indexes of documents. */
		VIDEOCODAGE,
		/** Account entry of validated documents. */
		ACCOUNTS_ENTRY,
		/** Analytical breakdown of account entries. */
		ANALYTICALBREACKDOWN
	}

	private PageRight() {
	}
}
