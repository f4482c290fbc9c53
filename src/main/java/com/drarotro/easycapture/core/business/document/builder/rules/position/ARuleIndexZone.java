package com.drarotro.easycapture.core.business.document.builder.rules.position;

import java.util.Collection;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A rule checking the positions of indexes against each other.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class ARuleIndexZone {

	/** The ids of the indexes the rule reads. */
	public abstract Collection<String> getUsedIndexIDToCalculate();
}
