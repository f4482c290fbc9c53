package com.drarotro.easycapture.core.facade.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Date;

import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.google.inject.Inject;

/**
 * The steps of the capture that store a document's file and bean.
 */
public class GeneralWorkflowFacade {

	private final DocumentFileDao documentFileDao;
	private final DocumentBeanDao documentBeanDao;
	private final DocumentDetectionDao documentDetectionDao;

	@Inject
	public GeneralWorkflowFacade(DocumentFileDao documentFileDao, DocumentBeanDao documentBeanDao, DocumentDetectionDao documentDetectionDao) {
		this.documentFileDao = documentFileDao;
		this.documentBeanDao = documentBeanDao;
		this.documentDetectionDao = documentDetectionDao;
	}

	/** Stores the file; returns its id. setFileInformation names it after the bean's file. */
	public String saveFile(File file) throws IOException {
		DocumentFileInfo info = new DocumentFileInfo(file.getName(), file.length());
		String type = URLConnection.guessContentTypeFromName(file.getName());
		info.setContentType(type == null ? "application/pdf" : type);
		try (InputStream in = new FileInputStream(file)) {
			return documentFileDao.save(info, in);
		}
	}

	/** Removes a stored file. */
	public void deleteFile(String fileId) {
		documentFileDao.remove(fileId);
	}

	/**
	 * Gives the bean its stored file (saved from the PDF of its RDocument), named after the bean's file
	 * with the extension of that PDF, and stores the bean with the pages of its OCR.
	 */
	public void setFileInformation(DocumentBean bean, String fileId) {
		bean.setFileId(fileId);
		RDocument rdocument = bean.getRdocument();
		if (rdocument != null) {
			documentFileDao.rename(fileId, storedName(bean.getFilename(), rdocument.getPDF()));
			rdocument.setDocumentDetectionDao(documentDetectionDao);
			for (int i = 1; i <= rdocument.getNbPage(); i++) {
				RPage page = rdocument.getPage(i);
				if (page != null) {
					rdocument.addNewRPage(page);
				}
			}
		}
		documentBeanDao.save(bean);
	}

	/** The file name with the extension of the stored file (a PDF made from an image upload is named .pdf). */
	private static String storedName(String filename, File stored) {
		int dot = filename.lastIndexOf('.');
		int storedDot = stored.getName().lastIndexOf('.');
		return (dot > 0 ? filename.substring(0, dot) : filename) + (storedDot < 0 ? "" : stored.getName().substring(storedDot));
	}

	/** Records the end of the OCR of the bean: it gets its OCR, its number and dates, and is stored. */
	public DocumentBean ocrDone(DocumentBean bean, RDocument rdocument) {
		bean.setRdocument(rdocument);
		if (rdocument != null) {
			rdocument.setDocumentDetectionDao(documentDetectionDao);
		}
		if (bean.getDocumentNumber() == 0) {
			bean.setDocumentNumber(documentBeanDao.getNextSequence());
		}
		if (bean.getCreation() == null) {
			bean.setCreation(new Date());
		}
		bean.setLastStageDone(new Date());
		documentBeanDao.save(bean);
		return bean;
	}
}
