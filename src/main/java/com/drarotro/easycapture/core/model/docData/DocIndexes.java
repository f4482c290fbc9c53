/*
 * Groups the candidate IndexInfo values of one extractor with the extractor's id, name and index
 * type, and with the parent, buyer and third-part ids they were read under. Candidates pile up
 * through addIndexes. buildNullIndexInfo builds the fallback entry from the same id, name and
 * type, so these must be set before it is called.
 */
package com.drarotro.easycapture.core.model.docData;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * The candidate values found for one extractor (id and name of the extractor).
 */
public class DocIndexes {

	private String id;
	private String name;
	/**
	 * Starts as an empty list, not null, so addIndexes works at once; after setIndexes(null),
	 * addIndexes throws NullPointerException.
	 */
	private List<IndexInfo> indexes = new ArrayList<>();
	private DocIndexType docIndexType;
	/** The context the values were read in, for their transcoding. */
	private String parentID;
	private String buyerID;
	private String thirdPartID;

	public DocIndexType getDocIndexType() {
		return docIndexType;
	}

	public void setDocIndexType(DocIndexType docIndexType) {
		this.docIndexType = docIndexType;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public String getThirdPartID() {
		return thirdPartID;
	}

	public void setThirdPartID(String thirdPartID) {
		this.thirdPartID = thirdPartID;
	}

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

	/**
	 * Appends in the given order and keeps duplicates; the list passed in must not be null,
	 * because addAll rejects null.
	 */
	public void addIndexes(List<IndexInfo> pIndexes) {
		indexes.addAll(pIndexes);
	}

	/** The info used when no value is located (the extractor's computed or empty value). */
	public IndexInfo buildNullIndexInfo() {
		// Passes this extractor's id, name and type, the number 1, the source NOT_FOUND, a null
		// and a fresh DetectionUnitSource. The result is returned only and is not added to
		// indexes.
		return DocIndexExtractorImpl.buildIndexInfo(id, name, docIndexType, 1, IndexInfoSource.NOT_FOUND, null, new DetectionUnitSource());
	}
}
