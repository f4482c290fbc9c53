package com.drarotro.easycapture.core.model.docData;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

/**
 * The candidate values found for one extractor (id and name of the extractor).
 */
public class DocIndexes {

	private String id;
	private String name;
	private List<IndexInfo> indexes = new ArrayList<>();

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

	public List<IndexInfo> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<IndexInfo> indexes) {
		this.indexes = indexes;
	}

	public void addIndexes(List<IndexInfo> pIndexes) {
		indexes.addAll(pIndexes);
	}

	/** The info used when no value is located (the extractor's computed or empty value). */
	public IndexInfo buildNullIndexInfo() {
		throw new UnsupportedOperationException("issue #4");
	}
}
