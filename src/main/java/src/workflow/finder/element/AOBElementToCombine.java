package src.workflow.finder.element;

import java.util.List;

import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

/**
 * An element whose candidate values are combined with those of other elements.
 */
public abstract class AOBElementToCombine {

	/** The number of candidates of the element. */
	public abstract int getElementNumber();

	/** Whether the element's value can be deduced from the others when it has no candidate. */
	public abstract boolean canBeGenerated();

	/** Appends the candidate number elementNumber to the list. */
	public abstract void addElement(List<IndexInfo> list, int elementNumber);

	public abstract List<String> getIndexIDs();

	public abstract List<ARuleIndexExpression> getExpressionRules();

	public abstract List<ARuleIndexZone> getZoneRules();
}
