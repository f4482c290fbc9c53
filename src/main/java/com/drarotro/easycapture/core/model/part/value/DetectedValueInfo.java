package com.drarotro.easycapture.core.model.part.value;

import java.util.Objects;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A value detected on a document, with its place: the zone and the page (-1 when not found).
 * Two detected values are equal when they have the same id and the same value, wherever they were
 * found.
 */
public class DetectedValueInfo extends ValueInfo {

	private Rectangle rectangle;
	private int numPage;

	public DetectedValueInfo() {
	}

	public DetectedValueInfo(String id, String value, String rawValue, Rectangle rectangle, int numPage) {
		setId(id);
		setValue(value);
		setRawValue(rawValue);
		this.rectangle = rectangle;
		this.numPage = numPage;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	public int getNumPage() {
		return numPage;
	}

	public void setNumPage(int numPage) {
		this.numPage = numPage;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DetectedValueInfo)) {
			return false;
		}
		DetectedValueInfo other = (DetectedValueInfo) o;
		return Objects.equals(getId(), other.getId()) && Objects.equals(getValue(), other.getValue());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getId(), getValue());
	}
}
