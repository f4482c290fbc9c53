package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

/**
 * An amount computed from index ids, numbers, + and - (for example "TOTAL - NET"). An id stands for
 * the sum of the values of that id (the units of a group).
 */
public class AmountExpression {

	private static final Pattern TERM = Pattern.compile("([+-]?)\\s*([A-Za-z_][A-Za-z0-9_]*|\\d+(?:\\.\\d+)?)");

	private AmountExpression() {
	}

	public static Set<String> ids(String expression) {
		Set<String> ids = new LinkedHashSet<>();
		Matcher m = TERM.matcher(expression == null ? "" : expression);
		while (m.find()) {
			if (!Character.isDigit(m.group(2).charAt(0))) {
				ids.add(m.group(2));
			}
		}
		return ids;
	}

	/** The value, or null when an id has no amount among the indexes. */
	public static Double evaluate(String expression, List<IndexInfo> indexes) {
		double result = 0;
		Matcher m = TERM.matcher(expression == null ? "" : expression);
		while (m.find()) {
			Double term = Character.isDigit(m.group(2).charAt(0)) ? Double.valueOf(m.group(2)) : amountOf(m.group(2), indexes);
			if (term == null) {
				return null;
			}
			result += "-".equals(m.group(1)) ? -term : term;
		}
		return result;
	}

	/** The sum of the amounts of that id, or null when none has an amount. */
	public static Double amountOf(String id, List<IndexInfo> indexes) {
		Double sum = null;
		for (IndexInfo info : indexes) {
			if (id.equals(info.getId()) && !info.valueEmpty()) {
				Double amount = parseAmount(info.getValue().getText());
				if (amount != null) {
					sum = (sum == null ? 0 : sum) + amount;
				}
			}
		}
		return sum;
	}

	/** The amount as the indexes are formatted (DataUtil), or null when it is no amount. */
	private static Double parseAmount(String text) {
		try {
			return Double.valueOf(DataUtil.parseStringAmount(text, '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String format(double amount) {
		return String.format(java.util.Locale.ROOT, "%.2f", amount);
	}
}
