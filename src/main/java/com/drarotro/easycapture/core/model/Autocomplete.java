package com.drarotro.easycapture.core.model;

/**
 * Autocompletion of a text typed by the user.
 */
public class Autocomplete {

	/** How the typed text is matched against the names. */
	public enum SearchMode {
		/** The name starts with the text. */
		START_WITH,
		/** The name contains the text. */
		CONTAINS
	}
}
