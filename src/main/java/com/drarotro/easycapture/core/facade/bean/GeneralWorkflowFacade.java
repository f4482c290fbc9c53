package com.drarotro.easycapture.core.facade.bean;

import java.io.File;
import java.io.IOException;

import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.google.inject.Inject;

/**
 * The steps of the capture that store a document's file and bean.
 */
public class GeneralWorkflowFacade {

	private final DocumentFileDao documentFileDao;

	@Inject
	public GeneralWorkflowFacade(DocumentFileDao documentFileDao) {
		this.documentFileDao = documentFileDao;
	}

	/** Stores the file; returns its id. */
	public String saveFile(File file) throws IOException {
		throw new UnsupportedOperationException("issue #3");
	}

	/** Removes a stored file. */
	public void deleteFile(String fileId) {
		documentFileDao.remove(fileId);
	}

	/** Gives the bean its stored file. */
	public void setFileInformation(DocumentBean bean, String fileId) {
		throw new UnsupportedOperationException("issue #3");
	}

	/** Records the end of the OCR of the bean. */
	public DocumentBean ocrDone(DocumentBean bean, RDocument rdocument) {
		throw new UnsupportedOperationException("issue #3");
	}
}
