/*
 * Offers the candidate values of a single index to a combination step, one IndexInfo per
 * candidate, and picks one of them by position through addElement. The extractor held alongside
 * the values supplies this index's ID and its expression and zone rules. The extractor also
 * decides whether a value can be generated, and createIndexInfo builds that value by deducing it
 * from other indexes.
 */
package src.workflow.finder.element;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.Collections;
import java.util.List;

public class OBElementToCombine extends AOBElementToCombine {

	private String id;
	private String name;
	private List<IndexInfo> values;
	private DocIndexExtractorImpl extractor;

	public OBElementToCombine(String pId, String pName, DocIndexExtractorImpl pExtractor,
			List<IndexInfo> pValues) {
		id = pId;
		values = pValues;
		name = pName;
		extractor = pExtractor;
	}

	public DocIndexExtractorImpl getExtractor() {
		return extractor;
	}

	public void setExtractor(DocIndexExtractorImpl extractor) {
		this.extractor = extractor;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IndexInfo> getValues() {
		return values;
	}

	public void setValues(List<IndexInfo> values) {
		this.values = values;
	}

	@Override
	public int getElementNumber() {
		// The candidate count bounds the positions addElement accepts, and an empty values list
		// gives zero choices.
		return values.size();
	}

	@Override
	public boolean canBeGenerated() {
		return extractor.isDeductible();
	}

	@Override
	public void addElement(List<IndexInfo> list, int elementNumber) {
		// elementNumber must lie in the range 0 to getElementNumber() minus one, and exactly one
		// value is appended; for example, 2 appends the third candidate.
		list.add(values.get(elementNumber));
	}

	@Override
	public List<String> getIndexIDs() {
		// Without an extractor this element reports no index ID instead of failing.
		if (extractor == null) {
			return Collections.emptyList();
		}

		return Collections.singletonList(extractor.getId());
	}

	@Override
	public List<ARuleIndexExpression> getExpressionRules() {
		if (extractor == null || extractor.getRuleIndexExpressionList() == null) {
			return Collections.emptyList();
		}

		return extractor.getRuleIndexExpressionList();
	}

	@Override
	public List<ARuleIndexZone> getZoneRules() {
		if (extractor == null || extractor.getRuleIndexZoneList() == null) {
			return Collections.emptyList();
		}

		return extractor.getRuleIndexZoneList();
	}

	public IndexInfo createIndexInfo(List<IndexInfo> indexes) {
		// The result is tagged DEDUCED, which is the tag
		// OBGroupToCombine.recalculIndexInfoIfNeeded checks for. Its first detection source is
		// empty and its second wraps the value the extractor deduces from the given indexes.
		return extractor.buildIndexInfo(-1, IndexInfoSource.DEDUCED, new DetectionUnitSource(),
				new DetectionUnitSource(extractor.deduce(indexes)));
	}

}
