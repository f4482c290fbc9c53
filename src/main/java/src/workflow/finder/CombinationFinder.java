/*
 * Builds every combination of candidate values by depth-first recursion over the elements. Each
 * complete combination then passes through deduction, group recalculation, the one-line check and
 * the elements' expression and zone rules. One shared list holds the values picked so far and a
 * second holds the elements whose values are to be deduced. Each branch undoes its additions
 * before the next one, so both lists are back as they were when a call returns.
 */
package src.workflow.finder;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import src.workflow.finder.element.AOBElementToCombine;
import src.workflow.finder.element.OBElementToCombine;
import src.workflow.finder.element.OBGroupToCombine;

/**
 * Combines the candidate values of several elements into the combinations their rules accept.
 * Each element gives one of its candidates, or nothing, or (when insertDeducedValues and it can
 * be generated) a value deduced from the others. Inside a group (inGroup) the values of a
 * combination make one row, so they must lie on one line.
 */
public class CombinationFinder {

	public List<List<IndexInfo>> getCombination(List<AOBElementToCombine> elements, boolean insertDeducedValues, boolean inGroup) {
		List<List<IndexInfo>> result = new ArrayList<>();
		combine(elements, 0, new ArrayList<>(), new ArrayList<>(), insertDeducedValues, inGroup, result);
		return result;
	}

	private void combine(List<AOBElementToCombine> elements, int index, List<IndexInfo> current, List<OBElementToCombine> toDeduce,
			boolean insertDeducedValues, boolean inGroup, List<List<IndexInfo>> result) {
		if (index == elements.size()) {
			addIfValid(elements, current, toDeduce, inGroup, result);
			return;
		}
		AOBElementToCombine element = elements.get(index);
		// Each element offers one choice per candidate, then a deduced value, then nothing. With
		// two elements of 2 and 1 candidates and no deduction that gives 3 x 2 = 6 leaves, and the
		// one where both give nothing is dropped.
		for (int n = 0; n < element.getElementNumber(); n++) {
			int size = current.size();
			element.addElement(current, n);
			combine(elements, index + 1, current, toDeduce, insertDeducedValues, inGroup, result);
			// Cutting the list back to its size before addElement removes whatever it appended,
			// however many values that was.
			current.subList(size, current.size()).clear();
		}
		if (insertDeducedValues && element instanceof OBElementToCombine && element.canBeGenerated()) {
			toDeduce.add((OBElementToCombine) element);
			combine(elements, index + 1, current, toDeduce, insertDeducedValues, inGroup, result);
			toDeduce.remove(toDeduce.size() - 1);
		}
		combine(elements, index + 1, current, toDeduce, insertDeducedValues, inGroup, result);
	}

	private void addIfValid(List<AOBElementToCombine> elements, List<IndexInfo> current, List<OBElementToCombine> toDeduce, boolean inGroup,
			List<List<IndexInfo>> result) {
		// A copy is taken because current keeps changing as the recursion goes on.
		List<IndexInfo> combination = new ArrayList<>(current);
		// The branch where every element gave nothing is never a result.
		if (combination.isEmpty()) {
			return;
		}
		for (OBElementToCombine element : toDeduce) {
			IndexInfo deduced = element.createIndexInfo(combination);
			// Each deduced value is computed from the values gathered so far, earlier deduced ones
			// included; one empty deduction drops the whole combination.
			if (deduced.valueEmpty()) {
				return;
			}
			deduced.setIdUnit(1);
			combination.add(deduced);
		}
		for (AOBElementToCombine element : elements) {
			if (element instanceof OBGroupToCombine) {
				combination = ((OBGroupToCombine) element).recalculateIndex(combination);
			}
		}
		if (inGroup && !onOneLine(combination)) {
			return;
		}
		for (AOBElementToCombine element : elements) {
			for (ARuleIndexExpression rule : element.getExpressionRules()) {
				if (!rule.check(combination)) {
					return;
				}
			}
			for (ARuleIndexZone rule : element.getZoneRules()) {
				if (!rule.check(combination)) {
					return;
				}
			}
		}
		result.add(combination);
	}

	/**
	 * Deduced values and values without a rectangle are left out of the line test, and with fewer
	 * than two rectangles there is nothing to compare. Otherwise the rectangles must lie on one
	 * line and every value, deduced ones included, must be on one page.
	 */
	private boolean onOneLine(List<IndexInfo> combination) {
		List<Rectangle> rectangles = new ArrayList<>();
		for (IndexInfo info : combination) {
			if (!info.isDeduced() && info.getValue().getRectangle() != null) {
				rectangles.add(info.getValue().getRectangle());
			}
		}
		return rectangles.size() < 2 || (RectangleUtils.isInLine(rectangles) && combination.stream().map(IndexInfo::getNumPage).distinct().count() == 1);
	}
}
