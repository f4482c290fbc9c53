package com.drarotro.easycapture.core.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorContainer;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.fasterxml.jackson.annotation.JsonIgnore;

import play.libs.Json;

/**
 * The extractors of the indexes of a document type. A generic template has its own id as parentID;
 * a buyer or third part template has the generic template's id as parentID.
 */
public class Template {

	private String id;
	private String parentID;
	private String name;
	private String documentType;
	private CustomType customType;
	private boolean accountingEnable;
	private boolean autoSend;
	private List<DocIndexExtractor> extractors = new ArrayList<>();
	/** The third parts that use this third part template (several when it is shared). */
	private List<String> thirdPartIDs = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The id of the document type. */
	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public CustomType getCustomType() {
		return customType;
	}

	public void setCustomType(CustomType customType) {
		this.customType = customType;
	}

	public boolean getAccountingEnable() {
		return accountingEnable;
	}

	public void setAccountingEnable(boolean accountingEnable) {
		this.accountingEnable = accountingEnable;
	}

	public boolean getAutoSend() {
		return autoSend;
	}

	public void setAutoSend(boolean autoSend) {
		this.autoSend = autoSend;
	}

	public List<DocIndexExtractor> getExtractors() {
		return extractors;
	}

	public void setExtractors(List<DocIndexExtractor> extractors) {
		this.extractors = extractors;
	}

	public List<String> getThirdPartIDs() {
		return thirdPartIDs;
	}

	public void setThirdPartIDs(List<String> thirdPartIDs) {
		this.thirdPartIDs = thirdPartIDs;
	}

	/** The activated extractors of the template's first level. */
	@JsonIgnore
	public List<DocIndexExtractor> getActiveExtractors() {
		return extractors.stream().filter(DocIndexExtractor::getIsActivated).collect(Collectors.toList());
	}

	/** The extractors of the template's first level that are of this class. */
	public <T> List<T> getExtractorByClass(Class<T> clazz) {
		return ListOperationUtils.filterAndCastList(extractors.stream(), clazz).collect(Collectors.toList());
	}

	/**
	 * The first-level extractor with this id, or the first-level group or article line that holds
	 * an extractor with this id; null when there is none.
	 */
	public DocIndexExtractor getExtractorOrParentExtractorByID(String id) {
		for (DocIndexExtractor extractor : extractors) {
			if (id != null && id.equals(extractor.getId())) {
				return extractor;
			}
			if (extractor instanceof DocIndexExtractorContainer
					&& ((DocIndexExtractorContainer) extractor).getDocIndexExtractors().stream().anyMatch(e -> id != null && id.equals(e.getId()))) {
				return extractor;
			}
		}
		return null;
	}

	/** The index extractors, of the first level and inside groups and article lines, in template order. */
	@JsonIgnore
	public List<DocIndexExtractorImpl> getAllIndexExtractors() {
		List<DocIndexExtractorImpl> result = new ArrayList<>();
		for (DocIndexExtractor extractor : extractors) {
			if (extractor instanceof DocIndexExtractorImpl) {
				result.add((DocIndexExtractorImpl) extractor);
			} else if (extractor instanceof DocIndexExtractorContainer) {
				result.addAll(((DocIndexExtractorContainer) extractor).getDocIndexExtractorImpls());
			}
		}
		return result;
	}

	/** The script extractors, of the first level and inside groups and article lines, in template order. */
	@JsonIgnore
	public List<DocIndexScriptExtractor> getScriptExtractors() {
		List<DocIndexScriptExtractor> result = new ArrayList<>();
		for (DocIndexExtractor extractor : extractors) {
			if (extractor instanceof DocIndexScriptExtractor) {
				result.add((DocIndexScriptExtractor) extractor);
			} else if (extractor instanceof DocIndexExtractorContainer) {
				result.addAll(ListOperationUtils.filterAndCastList(((DocIndexExtractorContainer) extractor).getDocIndexExtractors().stream(),
						DocIndexScriptExtractor.class).collect(Collectors.toList()));
			}
		}
		return result;
	}

	/**
	 * The activated extractors that give values outside article lines: those of the first level, and
	 * each member of a group once per iteration. The copies for iterations after the first get the
	 * suffix "_1", "_2"... on their id and name, as the outputs name the units after the first.
	 */
	@JsonIgnore
	public List<DocIndexExtractor> getExtractorsMultiplyByGroupIteration() {
		List<DocIndexExtractor> result = new ArrayList<>();
		for (DocIndexExtractor extractor : getActiveExtractors()) {
			if (extractor instanceof DocIndexExtractorSimpleGroup) {
				DocIndexExtractorSimpleGroup group = (DocIndexExtractorSimpleGroup) extractor;
				int iterations = Math.max(1, group.getMaxIterationNumber());
				for (int i = 0; i < iterations; i++) {
					for (DocIndexExtractor member : group.getDocIndexExtractors()) {
						if (!member.getIsActivated()) {
							continue;
						}
						if (i == 0) {
							result.add(member);
						} else {
							DocIndexExtractor copy = Json.fromJson(Json.toJson(member), DocIndexExtractor.class);
							copy.setId(member.getId() + "_" + i);
							copy.setName(member.getName() + "_" + i);
							result.add(copy);
						}
					}
				}
			} else if (!(extractor instanceof DocIndexExtractorContainer)) {
				result.add(extractor);
			}
		}
		return result;
	}

	/** The first-level index extractors linked to no other by rules. */
	@JsonIgnore
	public List<DocIndexExtractorImpl> getIndexesWithoutRulesOrGroup() {
		List<DocIndexExtractor> linked = getSetOfExtracorsWithRules().stream().flatMap(List::stream).collect(Collectors.toList());
		return getActiveExtractors().stream().filter(e -> e instanceof DocIndexExtractorImpl && !linked.contains(e))
				.map(DocIndexExtractorImpl.class::cast).collect(Collectors.toList());
	}

	/** The sets of first-level extractors and groups linked together by rules. */
	@JsonIgnore
	public List<List<DocIndexExtractor>> getSetOfExtracorsWithRules() {
		// Index extractors and groups are joined when a rule of one reads an index of the other;
		// every group makes a set, and so does an index extractor with rules.
		List<DocIndexExtractor> items = getActiveExtractors().stream()
				.filter(e -> e instanceof DocIndexExtractorImpl || e instanceof DocIndexExtractorSimpleGroup).collect(Collectors.toList());
		int[] set = new int[items.size()];
		for (int i = 0; i < set.length; i++) {
			set[i] = i;
		}
		for (int i = 0; i < items.size(); i++) {
			for (int j = 0; j < items.size(); j++) {
				List<String> used = ruleIds(items.get(i));
				if (ownIds(items.get(j)).stream().anyMatch(used::contains)) {
					int from = set[j], to = set[i];
					for (int k = 0; k < set.length; k++) {
						if (set[k] == from) {
							set[k] = to;
						}
					}
				}
			}
		}
		List<List<DocIndexExtractor>> result = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (set[i] != i) {
				continue;
			}
			List<DocIndexExtractor> members = new ArrayList<>();
			for (int k = 0; k < items.size(); k++) {
				if (set[k] == i) {
					members.add(items.get(k));
				}
			}
			if (members.size() > 1 || members.get(0) instanceof DocIndexExtractorSimpleGroup || !ruleIds(members.get(0)).isEmpty()) {
				result.add(members);
			}
		}
		return result;
	}

	private static List<String> ownIds(DocIndexExtractor extractor) {
		List<String> ids = new ArrayList<>();
		ids.add(extractor.getId());
		if (extractor instanceof DocIndexExtractorContainer) {
			((DocIndexExtractorContainer) extractor).getDocIndexExtractors().forEach(e -> ids.add(e.getId()));
		}
		return ids;
	}

	private static List<String> ruleIds(DocIndexExtractor extractor) {
		List<DocIndexExtractorImpl> impls = extractor instanceof DocIndexExtractorSimpleGroup
				? ((DocIndexExtractorSimpleGroup) extractor).getDocIndexExtractorImpls()
				: Collections.singletonList((DocIndexExtractorImpl) extractor);
		List<String> ids = new ArrayList<>();
		for (DocIndexExtractorImpl impl : impls) {
			impl.getRuleIndexExpressionList().forEach(r -> ids.addAll(r.getUsedIndexIDToCalculate()));
			impl.getRuleIndexZoneList().forEach(r -> ids.addAll(r.getUsedIndexIDToCalculate()));
		}
		return ids;
	}

	/** A hash of the template's content, to know whether it changed. */
	public int calculHash() {
		return Json.toJson(this).toString().hashCode();
	}
}
