package com.drarotro.easycapture.core.model.rdocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The OCR of a document. The bean stores only its size (rectangle), its id (the bean id) and its
 * page count; the pages (1-based) are read through DocumentDetectionDao.
 */
public class RDocument {

	private Rectangle rectangle;
	private String id;
	private int nbPage;

	private DocumentDetectionDao documentDetectionDao;
	private final Map<Integer, RPage> pages = new HashMap<>();
	private File pdf;

	public RDocument() {
	}

	public RDocument(Rectangle rectangle, String id, int nbPage) {
		this.rectangle = rectangle;
		this.id = id;
		this.nbPage = nbPage;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNbPage() {
		return nbPage;
	}

	public void setNbPage(int nbPage) {
		this.nbPage = nbPage;
	}

	@JsonIgnore
	public void setDocumentDetectionDao(DocumentDetectionDao documentDetectionDao) {
		this.documentDetectionDao = documentDetectionDao;
	}

	/** The PDF file made by the OCR (a local file, not stored). */
	@JsonIgnore
	public File getPDF() {
		return pdf;
	}

	@JsonIgnore
	public void setPDF(File pdf) {
		this.pdf = pdf;
	}

	/** The page numbered numPage (from 1), kept in memory once read; null when unknown. */
	public RPage getPage(int numPage) {
		RPage page = pages.get(numPage);
		if (page == null && documentDetectionDao != null) {
			page = documentDetectionDao.getPage(id, numPage);
			if (page != null) {
				pages.put(numPage, page);
			}
		}
		return page;
	}

	/** The page numbered numPage read again from the store, not kept in memory. */
	public RPage getPageUncache(int numPage) {
		return documentDetectionDao == null ? null : documentDetectionDao.getPage(id, numPage);
	}

	/** Makes the page a page of this document and stores it; the page count is not changed. */
	public void addNewRPage(RPage page) {
		page.setDocumentId(id);
		if (documentDetectionDao != null) {
			documentDetectionDao.save(page);
		}
		pages.put(page.getNumPage(), page);
	}

	/** The words of all the pages, placed on the document. */
	@JsonIgnore
	public List<DetectionUnitPaginated> getZonedWords() {
		// Each word's area in percent of its page's rectangle (of the document's when the page has none).
		List<DetectionUnitPaginated> words = new ArrayList<>();
		for (int i = 1; i <= nbPage; i++) {
			RPage page = getPage(i);
			Rectangle frame = page == null ? null : page.getRectangle() != null ? page.getRectangle() : rectangle;
			if (page == null || frame == null || frame.getWidth() == 0 || frame.getHeight() == 0) {
				continue;
			}
			for (DetectionUnitPaginated w : page.getWords()) {
				Rectangle r = w.getRectangle();
				words.add(new DetectionUnitPaginated(w.getText(), new Rectangle(r.getX() * 100 / frame.getWidth(), r.getY() * 100 / frame.getHeight(),
						r.getWidth() * 100 / frame.getWidth(), r.getHeight() * 100 / frame.getHeight()), i));
			}
		}
		return words;
	}
}
