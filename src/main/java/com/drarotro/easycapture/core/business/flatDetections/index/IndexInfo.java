/*
 * Holds one index value with its type, its origin, the value and marker units and its page.
 * cloneIndex makes a copy whose value and marker units can be changed without touching the
 * original.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The value of one index of a document, with the marker found near it.
 */
public class IndexInfo extends AIndexInfo {

	private DocIndexType docIndexType;
	private IndexInfoSource source;
	private DetectionUnitSource value;
	private DetectionUnitSource marker;
	private int numPage;

	public DocIndexType getDocIndexType() {
		return docIndexType;
	}

	public void setDocIndexType(DocIndexType docIndexType) {
		this.docIndexType = docIndexType;
	}

	public IndexInfoSource getSource() {
		return source;
	}

	public void setSource(IndexInfoSource source) {
		this.source = source;
	}

	public DetectionUnitSource getValue() {
		return value;
	}

	public void setValue(DetectionUnitSource value) {
		this.value = value;
	}

	public DetectionUnitSource getMarker() {
		return marker;
	}

	public void setMarker(DetectionUnitSource marker) {
		this.marker = marker;
	}

	public int getNumPage() {
		return numPage;
	}

	public void setNumPage(int numPage) {
		this.numPage = numPage;
	}

	/**
	 * Ignored by JSON so this derived flag is not written as a property.
	 */
	@JsonIgnore
	public boolean isDeduced() {
		return source == IndexInfoSource.DEDUCED;
	}

	/** True when there is no value text or it is empty. */
	public boolean valueEmpty() {
		// Only null or zero-length text counts as empty, so a value of spaces is not empty until
		// trimValues in FlatDocumentIndexes trims it.
		return value == null || value.getText() == null || value.getText().isEmpty();
	}

	/** A copy whose value and marker are copies too. */
	public IndexInfo cloneIndex() {
		IndexInfo copy = new IndexInfo();
		copy.setId(getId());
		copy.setName(getName());
		copy.setIdUnit(getIdUnit());
		// Fields of this class are set directly, while id, name and idUnit live in AIndexInfo and
		// go through its setters.
		copy.docIndexType = docIndexType;
		copy.source = source;
		copy.value = copyOf(value);
		copy.marker = copyOf(marker);
		copy.numPage = numPage;
		return copy;
	}

	private static DetectionUnitSource copyOf(DetectionUnitSource unit) {
		if (unit == null) {
			return null;
		}
		DetectionUnitSource copy = new DetectionUnitSource();
		copy.setText(unit.getText());
		copy.setSourceValue(unit.getSourceValue());
		// The rectangle is the same object in both units, not a copy.
		copy.setRectangle(unit.getRectangle());
		return copy;
	}
}
