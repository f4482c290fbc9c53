package com.drarotro.easycapture.core.business.document.builder.extractor;

/**
 * The value is looked for in the whole text of the page.
 */
public class ElementExtractorFullText extends AElementExtractor {
}
