/*
 * Plain mutable bean for one metadata field of a DMS document type: an id, a display name and the
 * index type its values take; it holds no logic and checks nothing.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * A metadata of a DMS type.
 */
public class DMSMetadata {

	private String id;
	private String name;
	private DocIndexType docIndexType;

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public DMSMetadata() {
	}

	public DMSMetadata(String id, String name, DocIndexType docIndexType) {
		this.id = id;
		this.name = name;
		this.docIndexType = docIndexType;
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

	public DocIndexType getDocIndexType() {
		return docIndexType;
	}

	public void setDocIndexType(DocIndexType docIndexType) {
		this.docIndexType = docIndexType;
	}
}
