package com.drarotro.easycapture.core.business.document.builder;

import java.util.List;
import java.util.Map;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;

/**
 * Finds the candidate values of index extractors on pages.
 */
public class TemplateEngine {

	/** The index infos found on each page (by page number). */
	public Map<Integer, List<IndexInfo>> getIndexInfos(List<DocIndexExtractorImpl> extractors, RDocument document, String parentID, Buyer buyer, ThirdPart thirdPart) {
		throw new UnsupportedOperationException("issue #4");
	}

	public static Map<RPage, List<DocIndexes>> getIndexes(List<DocIndexExtractorImpl> extractors, List<RPage> pages, String parentID, Buyer buyer, ThirdPart thirdPart) {
		throw new UnsupportedOperationException("issue #4");
	}

	public static Map<RPage, List<DocIndexes>> getIndexes(List<DocIndexExtractorImpl> extractors, RPage page, String parentID, Buyer buyer, ThirdPart thirdPart) {
		throw new UnsupportedOperationException("issue #4");
	}
}
