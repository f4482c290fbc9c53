package com.drarotro.easycapture.core.services.thumbnail;

import java.io.File;

/**
 * The page preview images of the documents.
 */
public class ThumbnailService {

	/**
	 * Stores a PNG image of each page of the PDF under the file id; returns whether the PDF can
	 * be deleted afterwards.
	 */
	public boolean generatePreviews(File pdf, int nbPage, String fileId) {
		throw new UnsupportedOperationException("issue #3");
	}
}
