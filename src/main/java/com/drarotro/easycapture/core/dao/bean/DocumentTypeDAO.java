/*
 * Declares no query of its own, so every read and write of document types goes through the methods
 * inherited from AMongoDAO.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.template.DocumentType;
import com.google.inject.Singleton;

/**
 * The document types, in the "documentTypes" collection.
 */
@Singleton
public class DocumentTypeDAO extends AMongoDAO<DocumentType> {

	public DocumentTypeDAO() {
		super("documentTypes", DocumentType.class);
	}
}
