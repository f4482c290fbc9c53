package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * How an index extractor reads its value on a page.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = ElementExtractorFullText.class, name = "ElementExtractorFullText")
})
public abstract class AElementExtractor {

	/** A regular expression the value must match; none means the pattern of the index type. */
	private String pattern;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
