package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import java.util.Collection;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A rule checking the values of indexes against each other.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class ARuleIndexExpression {

	/** The ids of the indexes the rule reads. */
	public abstract Collection<String> getUsedIndexIDToCalculate();
}
