package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An extractor of a template: one index, a group of indexes, an article line table or a scripted
 * index. Its id is the id of the index it fills.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = DocIndexExtractorImpl.class, name = "DocIndexExtractorImpl"),
	@JsonSubTypes.Type(value = DocIndexExtractorSimpleGroup.class, name = "DocIndexExtractorSimpleGroup"),
	@JsonSubTypes.Type(value = DocIndexArticleLine.class, name = "DocIndexArticleLine"),
	@JsonSubTypes.Type(value = DocIndexScriptExtractor.class, name = "DocIndexScriptExtractor")
})
public abstract class DocIndexExtractor {

	private String id;
	private String name;
	private boolean isActivated;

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

	public boolean getIsActivated() {
		return isActivated;
	}

	public void setIsActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}
