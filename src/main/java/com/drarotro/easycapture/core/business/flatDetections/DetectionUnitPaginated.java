package com.drarotro.easycapture.core.business.flatDetections;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A piece of text read on a page (a word of the OCR), with its area and its page number (1-based).
 */
public class DetectionUnitPaginated {

	private String text;
	private Rectangle rectangle;
	private int numPage;

	public DetectionUnitPaginated() {
	}

	public DetectionUnitPaginated(String text, Rectangle rectangle, int numPage) {
		this.text = text;
		this.rectangle = rectangle;
		this.numPage = numPage;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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
}
