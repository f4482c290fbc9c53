/*
 * Checks that the summed amounts of resultID match the sum of the operands' amounts. Each id adds
 * all of its values through AmountExpression.amountOf, so the units of a group count together.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * resultID = the sum of operandIDs (for example TOTAL = NET + TAX), to the cent.
 */
public class RuleIndexExpressionSum extends ARuleIndexExpression {

	private String resultID;
	private List<String> operandIDs = new ArrayList<>();

	public String getResultID() {
		return resultID;
	}

	public void setResultID(String resultID) {
		this.resultID = resultID;
	}

	public List<String> getOperandIDs() {
		return operandIDs;
	}

	public void setOperandIDs(List<String> operandIDs) {
		this.operandIDs = operandIDs;
	}

	@Override
	@JsonIgnore
	public Collection<String> getUsedIndexIDToCalculate() {
		// A copy, so adding resultID leaves operandIDs unchanged.
		List<String> ids = new ArrayList<>(operandIDs);
		ids.add(resultID);
		return ids;
	}

	@Override
	public boolean check(List<IndexInfo> indexes) {
		Double result = AmountExpression.amountOf(resultID, indexes);
		double sum = 0;
		for (String id : operandIDs) {
			Double operand = AmountExpression.amountOf(id, indexes);
			if (operand == null) {
				return true;
			}
			sum += operand;
		}
		// A missing result also passes. Otherwise the gap must be under 0.005: a result of 120.00
		// against 100.00 + 20.004 passes, and against 100.00 + 20.01 fails.
		return result == null || Math.abs(result - sum) < 0.005;
	}
}
