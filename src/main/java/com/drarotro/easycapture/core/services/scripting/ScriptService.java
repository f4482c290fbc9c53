package com.drarotro.easycapture.core.services.scripting;

import java.util.List;

import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

/**
 * Runs the script of a scripted index against the document's indexes.
 */
public class ScriptService {

	/** The computed index, or null when the script gives nothing. */
	public IndexInfo evaluateScriptedIndex(DocIndexScriptExtractor extractor, List<AIndexInfo> indexes, DocumentBean bean) {
		throw new UnsupportedOperationException("issue #4");
	}

	/** Same, for the article line with this unit and id. */
	public IndexInfo evaluateScriptedIndex(DocIndexScriptExtractor extractor, List<AIndexInfo> indexes, int idUnit, String articleLineId, DocumentBean bean) {
		throw new UnsupportedOperationException("issue #4");
	}
}
