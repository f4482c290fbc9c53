/*
 * A mutable bean for one third-part type id: keyword strings plus a list of extractors. Both lists
 * start empty, so a new instance returns non-null lists until a setter passes null. The setters
 * store the given list itself rather than a copy.
 */
package com.drarotro.easycapture.core.template;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The extractors that find the identifying values of a third part of a type (name, VAT number...),
 * and the keywords that point to a third part.
 */
public class ThirdPartTemplate {

	private String id;
	private String thirdPartTypeID;
	private List<String> keywords = new ArrayList<>();
	private List<DocIndexExtractor> extractors = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThirdPartTypeID() {
		return thirdPartTypeID;
	}

	public void setThirdPartTypeID(String thirdPartTypeID) {
		this.thirdPartTypeID = thirdPartTypeID;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public List<DocIndexExtractor> getExtractors() {
		return extractors;
	}

	public void setExtractors(List<DocIndexExtractor> extractors) {
		this.extractors = extractors;
	}

	/**
	 * Jackson skips this getter, so only the raw extractors list is serialized. The filtering
	 * covers the first level only: extractors nested inside groups are not reached, because only
	 * this.extractors is streamed.
	 */
	@JsonIgnore
	public List<DocIndexExtractorImpl> getExtractorsImpl() {
		return ListOperationUtils.filterAndCastList(extractors.stream(), DocIndexExtractorImpl.class).collect(Collectors.toList());
	}
}
