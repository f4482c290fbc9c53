package com.drarotro.easycapture.core.model.rdocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * The OCR of one page of a document: its words with their areas and its whole text. Stored by
 * DocumentDetectionDao under the document id and the page number (1-based); imageOffset is the
 * 0-based index of the page's preview image.
 */
public class RPage {

	private String id;
	private String documentId;
	public int numPage;
	private Rectangle rectangle;
	private List<DetectionUnitPaginated> words = new ArrayList<>();
	private String text;
	public int imageOffset;

	public RPage() {
	}

	public RPage(int numPage, Rectangle rectangle, List<DetectionUnitPaginated> words, String text, int imageOffset) {
		this.numPage = numPage;
		this.rectangle = rectangle;
		this.words = words;
		this.text = text;
		this.imageOffset = imageOffset;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public int getNumPage() {
		return numPage;
	}

	/** Renumbers the page and its words. */
	public void setNumPage(int numPage) {
		this.numPage = numPage;
		words.forEach(w -> w.setNumPage(numPage));
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	public List<DetectionUnitPaginated> getWords() {
		return words;
	}

	public void setWords(List<DetectionUnitPaginated> words) {
		this.words = words;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getImageOffset() {
		return imageOffset;
	}

	public void setImageOffset(int imageOffset) {
		this.imageOffset = imageOffset;
	}

	/** The words of the page holding the given text (ignoring case). */
	public List<DetectionUnitPaginated> searchText(String text) {
		String searched = text.toLowerCase(Locale.ROOT);
		return words.stream().filter(w -> w.getText() != null && w.getText().toLowerCase(Locale.ROOT).contains(searched))
				.collect(Collectors.toList());
	}

	/** The text of the words whose centre is inside the given area, separated by spaces. */
	public String getTextOfZone(Rectangle area) {
		return words.stream().filter(w -> area.holdsCenterOf(w.getRectangle())).map(DetectionUnitPaginated::getText).collect(Collectors.joining(" "));
	}
}
