package com.drarotro.easycapture.core.modelTools.rdocument.io;

import java.io.File;
import java.io.IOException;

import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl.OCRParams;
import com.google.inject.Singleton;

/**
 * Reads a PDF or image file by OCR into an RDocument.
 */
@Singleton
public class ImageInput {

	public RDocument apply(File file, RDocument document) throws IOException {
		throw new UnsupportedOperationException("issue #3");
	}

	public RDocument apply(File file, RDocument document, OCRParams params) throws IOException {
		throw new UnsupportedOperationException("issue #3");
	}

	public void reset() {
		throw new UnsupportedOperationException("issue #3");
	}
}
