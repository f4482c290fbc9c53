package com.drarotro.easycapture.core.business.flatDetections;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A piece of text read on a page: its text (possibly transcoded), the text as read, and where it
 * was read.
 */
public class DetectionUnitSource {

	private String text;
	private String sourceValue;
	private Rectangle rectangle;

	public DetectionUnitSource() {
	}

	/** A value read or computed as this text; the source value is the same text. */
	public DetectionUnitSource(String text) {
		this.text = text;
		this.sourceValue = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSourceValue() {
		return sourceValue;
	}

	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}
}
