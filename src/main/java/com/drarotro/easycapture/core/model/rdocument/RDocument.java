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

	/**
	 * The words of all the pages, placed on the document: each word keeps its page number and its
	 * area is given in percent (0 to 100) of its page's rectangle.
	 */
	@JsonIgnore
	public List<DetectionUnitPaginated> getZonedWords() {
		List<DetectionUnitPaginated> words = new ArrayList<>();
		for (int i = 1; i <= nbPage; i++) {
			RPage page = getPage(i);
			if (page == null || page.getRectangle() == null || page.getRectangle().getWidth() <= 0 || page.getRectangle().getHeight() <= 0) {
				continue;
			}
			double w = page.getRectangle().getWidth() / 100, h = page.getRectangle().getHeight() / 100;
			for (DetectionUnitPaginated word : page.getWords()) {
				Rectangle r = word.getRectangle();
				words.add(new DetectionUnitPaginated(word.getText(),
						new Rectangle(r.getX() / w, r.getY() / h, r.getWidth() / w, r.getHeight() / h), i));
			}
		}
		return words;
	}
}
