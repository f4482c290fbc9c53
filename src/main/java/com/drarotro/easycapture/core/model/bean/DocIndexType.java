package com.drarotro.easycapture.core.model.bean;

import java.util.Arrays;
import java.util.List;

/**
 * The kind of value of a document index.
 */
public enum DocIndexType {
	VARCHAR, DECIMAL, DATE;

	/** The types that an index can be given. */
	public static List<DocIndexType> getRealTypes() {
		return Arrays.asList(values());
	}
}
