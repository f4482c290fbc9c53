/*
 * Offers a group of indexes to a combination step as one block, where each element is a whole row
 * of IndexInfo values. The constructor precomputes three things: the member IDs, the member rules
 * that rely on indexes outside the group, and the members flagged for recalculation. All of these
 * are fixed at construction, so a later setDocIndexExtractor or setIndexes does not refresh them.
 * Once a combination has been assembled, recalculateIndex re-deduces the group's deduced values
 * when their extractor can draw on indexes beyond the group.
 */
package src.workflow.finder.element;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class OBGroupToCombine extends AOBElementToCombine {
	private List<List<IndexInfo>> indexes;
	private DocIndexExtractorSimpleGroup docIndexExtractor;
	private List<DocIndexExtractorImpl> docIndexExtractorsToRecalculate;

	private List<String> docIndexExtractorsIDs;

	private List<ARuleIndexExpression> rulesWithOutsideGroupIndex;
	private List<ARuleIndexZone> zoneRulesWithOutsideGroupIndex;

	public OBGroupToCombine(List<List<IndexInfo>> indexes, DocIndexExtractorSimpleGroup pGroupIndex) {
		this.indexes = indexes;
		docIndexExtractor = pGroupIndex;
		// The IDs must be collected first, because both rule filters below read
		// docIndexExtractorsIDs.
		docIndexExtractorsIDs = pGroupIndex.getDocIndexExtractors().stream().map(DocIndexExtractor::getId).collect(Collectors.toList());
		rulesWithOutsideGroupIndex = getRulesWithOutsideGroupIndex();
		zoneRulesWithOutsideGroupIndex = getZoneRulesWithOutsideGroupIndex();
		// This call has to run in the constructor, because recalculateIndex calls isEmpty on its
		// result.
		searchExtractorsToRecalculate();
	}

	public DocIndexExtractorSimpleGroup getDocIndexExtractor() {
		return docIndexExtractor;
	}

	public void setDocIndexExtractor(DocIndexExtractorSimpleGroup docIndexExtractor) {
		this.docIndexExtractor = docIndexExtractor;
	}

	/**
	 * Without a group extractor the iteration limit is 0.
	 */
	public int getMaxIteration() {
		if (docIndexExtractor != null) {
			return docIndexExtractor.getMaxIterationNumber();
		}

		return 0;
	}

	public List<List<IndexInfo>> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<List<IndexInfo>> indexes) {
		this.indexes = indexes;
	}

	public List<DocIndexExtractorImpl> getDocIndexExtractors() {
		if (docIndexExtractor != null) {
			return docIndexExtractor.getDocIndexExtractorImpls();
		}

		return Collections.emptyList();
	}

	public List<DocIndexExtractorImpl> getDocIndexExtractorstoRecalculate() {
		return docIndexExtractorsToRecalculate;
	}

	/*
	 * Recherche les extracteurs d'indexes nécessitant de recalculer leur indexInfo
	 */
	private void searchExtractorsToRecalculate() {
		if (getDocIndexExtractors() != null) {
			// Each member is asked, given the full member list, whether its value must be
			// recalculated.
			docIndexExtractorsToRecalculate = getDocIndexExtractors().stream().filter(i -> i.shouldBeRecalculate(getDocIndexExtractors())).collect(Collectors.toList());
		} else {
			docIndexExtractorsToRecalculate = Collections.emptyList();
		}
	}

	@Override
	public int getElementNumber() {
		return indexes.size();
	}

	@Override
	public boolean canBeGenerated() {
		// A group is never produced by deduction as a whole, only chosen from its rows.
		return false;
	}

	@Override
	public void addElement(List<IndexInfo> list, int elementNumber) {
		// The combination grows by the row's size; for example, a row of 3 values appends 3
		// entries.
		list.addAll(indexes.get(elementNumber));
	}

	@Override
	public List<String> getIndexIDs() {
		return docIndexExtractorsIDs;
	}

	@Override
	public List<ARuleIndexExpression> getExpressionRules() {
		return rulesWithOutsideGroupIndex;
	}

	private List<ARuleIndexExpression> getRulesWithOutsideGroupIndex() {
		if (getDocIndexExtractors() == null) {
			return Collections.emptyList();
		}

		// Members with no rule list are skipped. A rule is kept only when some index it uses is
		// not a group member; with members {A,B}, a rule using {A,C} is kept and one using {A} is
		// dropped.
		return getDocIndexExtractors().stream().filter(e -> e.getRuleIndexExpressionList() != null).flatMap(e -> e.getRuleIndexExpressionList().stream())
				.filter(r -> !docIndexExtractorsIDs.containsAll(r.getUsedIndexIDToCalculate())).collect(Collectors.toList());
	}

	@Override
	public List<ARuleIndexZone> getZoneRules() {
		return zoneRulesWithOutsideGroupIndex;
	}

	public List<ARuleIndexZone> getZoneRulesWithOutsideGroupIndex() {
		if (getDocIndexExtractors() == null) {
			return Collections.emptyList();
		}

		// Zone rules are filtered the same way, keeping only those that use an index outside the
		// group.
		return getDocIndexExtractors().stream().filter(e -> e.getRuleIndexZoneList() != null).flatMap(e -> e.getRuleIndexZoneList().stream())
				.filter(r -> !docIndexExtractorsIDs.containsAll(r.getUsedIndexIDToCalculate())).collect(Collectors.toList());
	}

	/*
	 * Recalcule les indexes prévus pour être recalculé
	 */
	public List<IndexInfo> recalculateIndex(List<IndexInfo> combination) {

		// When nothing needs recalculating, the same list instance is returned untouched.
		if (docIndexExtractorsToRecalculate.isEmpty()) {
			return combination;
		}

		// A new list is built in the same order, and the whole combination is passed to each
		// deduction.
		return combination.stream().map(c -> recalculIndexInfoIfNeeded(combination, c)).collect(Collectors.toList());

	}

	private IndexInfo recalculIndexInfoIfNeeded(List<IndexInfo> combination, IndexInfo c) {
		// Only DEDUCED entries are candidates; detected values are kept as they are.
		if (c.getSource() == IndexInfoSource.DEDUCED) {
			DocIndexExtractorImpl extractor = getIndexToRecalculateByIndexID(c.getId());
			if (extractor != null && extractor.canDeduceWithMoreThanGivenIds(
					combination.stream().map(AIndexInfo::getId).collect(Collectors.toList()), docIndexExtractorsIDs)) {
				// Rows share their IndexInfo objects with the combination, so the entry is cloned
				// to avoid altering the stored row used by other combinations.
				IndexInfo newIndexInfo = c.cloneIndex();
				newIndexInfo.setValue(new DetectionUnitSource(extractor.deduce(combination)));
				return newIndexInfo;
			}
		}
		return c;
	}

	private DocIndexExtractorImpl getIndexToRecalculateByIndexID(String indexId) {
		for (DocIndexExtractorImpl extractor : docIndexExtractorsToRecalculate) {
			// The first extractor with a matching ID wins, and null means the index is not
			// flagged.
			if (extractor.getId().equals(indexId)) {
				return extractor;
			}
		}

		return null;

	}

}
