package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.template.Template;

/**
 * Picks the generic template (document type) of a document.
 */
public class TemplateFinder {

	public Template apply(RDocument document, DocumentBean bean) {
		throw new UnsupportedOperationException("issue #4");
	}
}
