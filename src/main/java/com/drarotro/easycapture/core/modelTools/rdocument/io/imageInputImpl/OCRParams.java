package com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl;

/**
 * Options of an OCR run.
 */
public class OCRParams {

	private final boolean autoRotate;

	/** autoRotate: whether the pages are turned upright according to their detected orientation. */
	public OCRParams(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	public boolean isAutoRotate() {
		return autoRotate;
	}
}
