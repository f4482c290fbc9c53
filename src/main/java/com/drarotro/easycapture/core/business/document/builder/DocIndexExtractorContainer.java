/*
 * Keeps the child extractors of a group or article line table in one list, and on each call
 * derives the index extractors among them and the activated ones. The derived getters are
 * JsonIgnore, so they are not written as properties.
 */
package com.drarotro.easycapture.core.business.document.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.drarotro.common.utils.ListOperationUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An extractor made of other extractors (a group or an article line table).
 */
public abstract class DocIndexExtractorContainer extends DocIndexExtractor {

	private List<DocIndexExtractor> docIndexExtractors = new ArrayList<>();

	/**
	 * Returns the stored list itself, so a caller that adds to it changes this container.
	 */
	public List<DocIndexExtractor> getDocIndexExtractors() {
		return docIndexExtractors;
	}

	public void setDocIndexExtractors(List<DocIndexExtractor> docIndexExtractors) {
		this.docIndexExtractors = docIndexExtractors;
	}

	/**
	 * Rebuilt from the current child list through ListOperationUtils.filterAndCastList on every
	 * call.
	 */
	@JsonIgnore
	public List<DocIndexExtractorImpl> getDocIndexExtractorImpls() {
		return ListOperationUtils.filterAndCastList(docIndexExtractors.stream(), DocIndexExtractorImpl.class).collect(Collectors.toList());
	}

	@JsonIgnore
	public List<DocIndexExtractorImpl> getDocIndexExtractorImplsActivated() {
		return getDocIndexExtractorImpls().stream().filter(DocIndexExtractor::getIsActivated).collect(Collectors.toList());
	}
}
