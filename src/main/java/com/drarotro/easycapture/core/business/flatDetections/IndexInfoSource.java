package com.drarotro.easycapture.core.business.flatDetections;

/**
 * Where the value of an index comes from.
 */
public enum IndexInfoSource {
	DETECTED,
	DEDUCED,
	DEFAULT_VALUE,
	NOT_FOUND
}
