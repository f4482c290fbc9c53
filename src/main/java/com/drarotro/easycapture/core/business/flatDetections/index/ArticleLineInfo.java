package com.drarotro.easycapture.core.business.flatDetections.index;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One line of an article line table: its id is the article line extractor's id, its idUnit the
 * line number, and its index infos the values of the columns.
 */
public class ArticleLineInfo extends AIndexInfo {

	private List<IndexInfo> indexInfos = new ArrayList<>();

	public List<IndexInfo> getIndexInfos() {
		return indexInfos;
	}

	public void setIndexInfos(List<IndexInfo> indexInfos) {
		this.indexInfos = indexInfos;
	}

	public void addIndexInfo(IndexInfo indexInfo) {
		indexInfos.add(indexInfo);
	}

	/** The first column value with this id, or null. */
	public IndexInfo getIndexInfoByID(String id) {
		for (IndexInfo info : indexInfos) {
			if (info.getId() != null && info.getId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	public List<IndexInfo> getIndexInfosByID(String id) {
		return indexInfos.stream().filter(i -> i.getId() != null && i.getId().equals(id)).collect(Collectors.toList());
	}
}
