package com.drarotro.easycapture.observices;

import java.util.List;

import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;

/**
 * The files whose capture failed, kept in the error folder.
 */
public class DocumentErrorService {

	public List<DocumentInformation> getDocumentInError() {
		throw new UnsupportedOperationException("issue #3");
	}

	public DocumentFile downloadErrorDocuments(DocumentInformation document) {
		throw new UnsupportedOperationException("issue #3");
	}

	public void reinterpretErrorDocument(List<DocumentInformation> documents) {
		throw new UnsupportedOperationException("issue #3");
	}

	public boolean deleteErrorDocuments(List<DocumentInformation> documents) {
		throw new UnsupportedOperationException("issue #3");
	}
}
