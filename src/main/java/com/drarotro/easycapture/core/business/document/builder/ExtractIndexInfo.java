package com.drarotro.easycapture.core.business.document.builder;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.rdocument.RPage;

/**
 * Turns the values found for an extractor into index infos.
 */
public class ExtractIndexInfo {

	/** The value nearest to its marker, or null when none is found. */
	public IndexInfo extractNearestIndexInfo(List<RPage> pages, DocIndexes docIndexes) {
		IndexInfo nearest = null;
		double best = Double.POSITIVE_INFINITY;
		for (IndexInfo info : docIndexes.getIndexes()) {
			double distance = TemplateEngine.distance(info);
			if (nearest == null || distance < best) {
				nearest = info;
				best = distance;
			}
		}
		return nearest;
	}

	public List<IndexInfo> toIndexInfos(DocIndexes docIndexes) {
		return new ArrayList<>(docIndexes.getIndexes());
	}
}
