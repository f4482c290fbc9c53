package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import java.util.Collection;
import java.util.List;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.fasterxml.jackson.annotation.JsonSubTypes;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A rule checking the values of indexes against each other.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = RuleIndexExpressionSum.class, name = "RuleIndexExpressionSum")})
public abstract class ARuleIndexExpression {

	/** The ids of the indexes the rule reads. */
	public abstract Collection<String> getUsedIndexIDToCalculate();

	/** Whether the indexes of the combination meet the rule; true when one of its indexes is missing. */
	public abstract boolean check(List<IndexInfo> indexes);
}
