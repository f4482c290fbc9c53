package src.workflow.finder;

import java.util.List;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import src.workflow.finder.element.AOBElementToCombine;

/**
 * Combines the candidate values of several elements into the combinations their rules accept.
 */
public class CombinationFinder {

	public List<List<IndexInfo>> getCombination(List<AOBElementToCombine> elements, boolean insertDeducedValues, boolean inGroup) {
		throw new UnsupportedOperationException("issue #4");
	}
}
