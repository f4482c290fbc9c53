package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An entry of a document's indexes: a single index value or an article line. idUnit numbers the
 * repetitions of a group (1, 2, ...) or the lines of an article line table.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = IndexInfo.class, name = "IndexInfo"),
	@JsonSubTypes.Type(value = ArticleLineInfo.class, name = "ArticleLineInfo")
})
public abstract class AIndexInfo {

	private String id;
	private String name;
	private int idUnit;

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

	public int getIdUnit() {
		return idUnit;
	}

	public void setIdUnit(int idUnit) {
		this.idUnit = idUnit;
	}
}
