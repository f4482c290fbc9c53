package com.drarotro.easycapture.core.business.document.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.drarotro.easycapture.core.business.document.builder.extractor.AElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.AmountExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The extractor of one index: its type, how its value is read, the marker words near which it is
 * looked for, and its rules, deduction and default value.
 */
public class DocIndexExtractorImpl extends DocIndexExtractor {

	/** Where the value may lie relative to its marker. */
	public enum LIMIT_POSITION {
		ANY, RIGHT, LEFT, TOP, BOTTOM
	}

	private DocIndexType docIndexType;
	private AElementExtractor valueExtractor;
	private List<String> markers = new ArrayList<>();
	private LIMIT_POSITION limitPosition;
	private String defaultValue;
	/** A zone drawn by a user: the value is the text found there, whatever the markers. */
	private Rectangle valueZone;
	/** A zone drawn by a user: only the markers found there count. */
	private Rectangle markerZone;
	private String deduction;
	private List<ARuleIndexExpression> ruleIndexExpressionList = new ArrayList<>();
	private List<ARuleIndexZone> ruleIndexZoneList = new ArrayList<>();

	public DocIndexType getDocIndexType() {
		return docIndexType;
	}

	public void setDocIndexType(DocIndexType docIndexType) {
		this.docIndexType = docIndexType;
	}

	public AElementExtractor getValueExtractor() {
		return valueExtractor;
	}

	public void setValueExtractor(AElementExtractor valueExtractor) {
		this.valueExtractor = valueExtractor;
	}

	public List<String> getMarkers() {
		return markers;
	}

	public void setMarkers(List<String> markers) {
		this.markers = markers;
	}

	public LIMIT_POSITION getLimitPosition() {
		return limitPosition;
	}

	public void setLimitPosition(LIMIT_POSITION limitPosition) {
		this.limitPosition = limitPosition;
	}

	public Rectangle getValueZone() {
		return valueZone;
	}

	public void setValueZone(Rectangle valueZone) {
		this.valueZone = valueZone;
	}

	public Rectangle getMarkerZone() {
		return markerZone;
	}

	public void setMarkerZone(Rectangle markerZone) {
		this.markerZone = markerZone;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDeduction() {
		return deduction;
	}

	public void setDeduction(String deduction) {
		this.deduction = deduction;
	}

	public List<ARuleIndexExpression> getRuleIndexExpressionList() {
		return ruleIndexExpressionList;
	}

	public void setRuleIndexExpressionList(List<ARuleIndexExpression> ruleIndexExpressionList) {
		this.ruleIndexExpressionList = ruleIndexExpressionList;
	}

	public List<ARuleIndexZone> getRuleIndexZoneList() {
		return ruleIndexZoneList;
	}

	public void setRuleIndexZoneList(List<ARuleIndexZone> ruleIndexZoneList) {
		this.ruleIndexZoneList = ruleIndexZoneList;
	}

	/** An info of this index with no value. */
	public IndexInfo buildIndexInfo() {
		return buildIndexInfo(1, IndexInfoSource.NOT_FOUND, null, new DetectionUnitSource());
	}

	public IndexInfo buildIndexInfo(int idUnit, IndexInfoSource source, DetectionUnitSource marker, DetectionUnitSource value) {
		return buildIndexInfo(getId(), getName(), docIndexType, idUnit, source, marker, value);
	}

	/** An info of the index with that id, name and type. */
	public static IndexInfo buildIndexInfo(String id, String name, DocIndexType docIndexType, int idUnit, IndexInfoSource source,
			DetectionUnitSource marker, DetectionUnitSource value) {
		IndexInfo info = new IndexInfo();
		info.setId(id);
		info.setName(name);
		info.setIdUnit(idUnit);
		info.setDocIndexType(docIndexType);
		info.setSource(source);
		info.setMarker(marker);
		info.setValue(value);
		return info;
	}

	public boolean haveDefaultValue() {
		return defaultValue != null && !defaultValue.isEmpty();
	}

	/** The default value, computed against the given indexes. */
	public String getDefaultValue(List<IndexInfo> indexes) {
		// "${ID}" stands for the first value of the index ID.
		String value = defaultValue;
		Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(defaultValue);
		while (m.find()) {
			String text = indexes.stream().filter(i -> m.group(1).equals(i.getId()) && !i.valueEmpty()).map(i -> i.getValue().getText()).findFirst().orElse("");
			value = value.replace(m.group(), text);
		}
		return value;
	}

	@JsonIgnore
	public boolean isDeductible() {
		return deduction != null && !deduction.isEmpty();
	}

	/** The value deduced from the given indexes. */
	public String deduce(List<IndexInfo> indexes) {
		// The deduction is an amount expression of other indexes, for example "TOTAL - NET".
		Double value = AmountExpression.evaluate(deduction, indexes);
		return value == null ? null : AmountExpression.format(value);
	}

	/** Whether every index of the deduction is available and one of them is not among the given ones. */
	public boolean canDeduceWithMoreThanGivenIds(List<String> availableIds, List<String> givenIds) {
		Set<String> ids = AmountExpression.ids(deduction);
		return isDeductible() && availableIds.containsAll(ids) && !givenIds.containsAll(ids);
	}

	/** Whether the deduction reads an index outside the group. */
	public boolean shouldBeRecalculate(List<DocIndexExtractorImpl> groupExtractors) {
		List<String> groupIds = groupExtractors.stream().map(DocIndexExtractor::getId).collect(Collectors.toList());
		return isDeductible() && !groupIds.containsAll(AmountExpression.ids(deduction));
	}
}
