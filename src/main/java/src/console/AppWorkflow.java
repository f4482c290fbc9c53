/*
 * Turns one source file into a processed DocumentBean. PDFs go through handlePdfDocuments: an
 * encrypted file gets a temporary decrypted copy, and a file with more pages than the configured
 * limit is split into chunks. Each chunk is processed separately and the results are merged into
 * one bean. Other files, and PDFs within the limit, go through processDocument, which builds the
 * RDocument with ImageInput and then stores the file, links it to the bean and generates previews
 * in finishBeanProcess. applyWorkflowToBean then finishes OCR handling, finds the buyer and hands
 * the bean to InterpretWorkflow.
 */
package src.console;

import com.google.inject.Inject;
import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.common.utils.PDFUtils;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBFileException;
import com.drarotro.easycapture.core.model.exceptions.OBLargeDocumentException;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.ImageInput;
import com.drarotro.easycapture.core.services.thumbnail.ThumbnailService;
import com.drarotro.easycapture.observices.DocumentService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import play.Logger;

import src.workflow.finder.BuyerFinder;

public class AppWorkflow   {

	private final InterpretWorkflow interpretWorkflow;
	private final GeneralWorkflowFacade facadeDocBean;
	private final ImageInput imageInput;
	private final ThumbnailService thumbnailService;
	private final BuyerFinder buyerFinder;
	private final DocumentBeanDao beanDao;
	private final DocumentDetectionDao documentDetectionDao;
	private final DocumentService documentService;
	/**
	 * This is the maximum number of pages processed in one piece. It also sets the size of each
	 * chunk when a PDF is split, and defaults to 100.
	 */
	private final int nbPageForTooLargeDocument;

	/**
	 * Reads the page count above which a PDF is split from the configuration.
	 */
	@Inject
	public AppWorkflow( InterpretWorkflow interpretWorkflow
			, GeneralWorkflowFacade facadeDocBean
			, ImageInput imageInput
			, ThumbnailService thumbnailService
			, BuyerFinder buyerFinder
			, DocumentBeanDao beanDao
			, DocumentDetectionDao documentDetectionDao
			, DocumentService documentService
			, Configuration pConf
	) {
		super();
		this.interpretWorkflow = interpretWorkflow;

		this.facadeDocBean = facadeDocBean;
		this.imageInput = imageInput;
		this.thumbnailService = thumbnailService;
		this.buyerFinder = buyerFinder;
		this.beanDao = beanDao;
		this.documentDetectionDao = documentDetectionDao;
		this.documentService = documentService;
		this.nbPageForTooLargeDocument = pConf.getInt("app.engine.document.splitsizetogenerateocr", 100);
		Logger.debug("-- Init AppWorkflow --"); 

	}

	/**
	 * Apply the workflow to a file. The file is handled as a PDF or as another format depending on its extension.
	 * @param docSrcFile
	 * @param buyers
	 * @param bean
	 * @return the processed beans, or null on an unexpected error
	 */
	public List<DocumentBean> apply(File docSrcFile, List<Buyer> buyers, DocumentBean bean) throws OcrException, OBFileException  {
		// OcrException and OBFileException reach the caller. Any other failure, including
		// OBLargeDocumentException and IOException, is logged and becomes a null return, so
		// callers must handle null.
		try {			
			return applyPriv(docSrcFile, buyers, bean);
		} catch (OcrException | OBFileException e) {
			throw e;
		} catch (Exception e) {
			Logger.error("Exception throw in on apply workflow for file: " + docSrcFile.getAbsolutePath(), e );
			return null;
		} 
		
	}
	
	private List<DocumentBean> applyPriv(File docSrcFile
			, List<Buyer> buyers, DocumentBean pBean) throws IOException, OcrException, OBFileException, OBLargeDocumentException  {
		Logger.info(docSrcFile.getName() + " - Start file");
		DocumentBean bean;
		// The extension test is case-sensitive, so "scan.PDF" takes the non-PDF path and skips
		// decryption and splitting.
		if(docSrcFile.getName().endsWith( ".pdf") ){
			bean = handlePdfDocuments(docSrcFile, pBean);
		}else{
			bean = processDocument(docSrcFile, pBean);
		}
		bean = applyWorkflowToBean(docSrcFile, buyers, bean);
		// The list always holds exactly one bean, even for a split PDF, because the chunks are
		// merged before this point.
		return Collections.singletonList(bean);
	}

	private DocumentBean handlePdfDocuments(File docSrcFile, DocumentBean pBean) throws OBFileException, OBLargeDocumentException  {
		File fileToUse = docSrcFile;
		PDDocument docFile = null;
		try {
			docFile = PDDocument.load(docSrcFile);
			if (docFile.isEncrypted()) {
				Logger.debug("PDF File is encrypted");
				// Security is removed and the PDF is saved to a temporary copy, which replaces the
				// source for every later step.
				docFile.setAllSecurityToBeRemoved(true);
				fileToUse = OBFileUtil.createFileInTempFolder(docSrcFile.getName(), "pdf");
				docFile.save(fileToUse);
			}

			DocumentBean bean;
			// With the limit at 100, a 250-page PDF is split and a PDF of exactly 100 pages is
			// processed whole.
			if (docFile.getNumberOfPages() > nbPageForTooLargeDocument) {
				bean = handleLargeDocument(fileToUse, pBean, docFile);
			} else {
				bean = processDocument(fileToUse, pBean);
			}
			// Without encryption, fileToUse is the source file itself, so this step deletes the
			// source after processing. In both cases the file has already been saved by
			// finishBeanProcess or by the merge.
			if (fileToUse.exists()) {
				fileToUse.delete();
			}
			// The document is closed only after processing, because handleLargeDocument reads its
			// pages from docFile.
			closePDDocument(docFile);
			return bean;
		} catch (InvalidPasswordException ex) { // encrypted PDF
			closePDDocument(docFile);
			throw new OBFileException("PDF File is password protected", ex);
		} catch (FileNotFoundException ex) {
			closePDDocument(docFile);
			throw new OBFileException("PDF File not found or already processing", ex);
		} catch (IOException ex) {
			closePDDocument(docFile);
			throw new OBFileException("Problem with handling of document", ex);
		} catch (Exception e) {
			closePDDocument(docFile);
			throw e;
		}
	}

	/**
	 * Errors on close are ignored, so they never replace the exception being handled.
	 */
	private void closePDDocument(PDDocument docFile) {
		if (docFile != null) {
			try {
				docFile.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Nothing happens when there is no RDocument. Otherwise the PDF is optionally switched back to
	 * the original, then saved, and the saved id is linked to the bean and used to generate the
	 * previews, in that order.
	 */
	private void finishBeanProcess(File docSrcFile, DocumentBean bean) throws IOException {
		if (bean.getRdocument() != null){ 
			if(PDFUtils.outputIsOriginal()) bean.getRdocument().setPDF(docSrcFile);

			Logger.info(docSrcFile.getName() + " - Register the file in mongodb");
			String newSavedDocumentFileID = facadeDocBean.saveFile(bean.getRdocument().getPDF());

			Logger.info(docSrcFile.getName() + " - Register documentBean In MongoDB");
			facadeDocBean.setFileInformation(bean, newSavedDocumentFileID );

			Logger.info(docSrcFile.getName() + " - GeneratePreviews");
			thumbnailService.generatePreviews(bean.getRdocument().getPDF(), bean.getNbPage(), newSavedDocumentFileID);
		}

	}
	
	/**
	 * The pages are copied into chunks of at most nbPageForTooLargeDocument pages. With a limit of
	 * 100, 250 pages give chunks of 100, 100 and 50. Each chunk goes back through
	 * handlePdfDocuments, where it is within the limit and so is processed without another split.
	 */
	private DocumentBean handleLargeDocument(File docSrcFile, DocumentBean pBean, PDDocument docFile) throws IOException, OBLargeDocumentException, OBFileException {
		Logger.info(docSrcFile.getName() + " - Document is too large. it will be split");

		List<DocumentBean> subDocBeans = new ArrayList<>();
		DocumentBean newDocumentBean = pBean;
		PDDocument newDocumentFile = new PDDocument();
		DocumentBean mergedBean = null;
		File nFile = null;
		try {
			for (int iPage = 0; iPage < docFile.getNumberOfPages(); iPage++) {
				// A full chunk is written only when the next page arrives, which is why the last
				// partial chunk is handled after the loop.
				if (newDocumentFile.getNumberOfPages() >= nbPageForTooLargeDocument) {
					// Write subfile
					nFile = OBFileUtil.createFileInTempFolder(docSrcFile.getName() + "_subFile_" + (subDocBeans.size() + 1) + "_", ".pdf");
					newDocumentFile.save(nFile);
					DocumentBean nDocBean = handlePdfDocuments(nFile, newDocumentBean);
					subDocBeans.add(nDocBean);
					beanDao.save(nDocBean); // Save the subBeans so that it is deleted after the merge

					newDocumentFile.close();

					//Start new file
					newDocumentBean = new DocumentBean();
					newDocumentBean.setFilename(docSrcFile.getName());
					newDocumentFile = new PDDocument();
				}
				newDocumentFile.addPage(docFile.getPage(iPage));
			}
			// Process left document
			if (newDocumentFile.getNumberOfPages() > 0) {
				// Write subfile
				nFile = OBFileUtil.createFileInTempFolder(docSrcFile.getName() + "_subFile_" + (subDocBeans.size() + 1) + "_", ".pdf");
				newDocumentFile.save(nFile);
				DocumentBean nDocBean = handlePdfDocuments(nFile, newDocumentBean);
				subDocBeans.add(nDocBean);
				beanDao.save(nDocBean); // Save the subBeans so that it is deleted after the merge
				newDocumentFile.close();

			}
		} catch (Exception e) {
			// A chunk that fails is closed and its temporary file removed.
			closePDDocument(newDocumentFile);
			// nFile refers only to the last chunk file written. Earlier chunk files were already
			// deleted by handlePdfDocuments after they were processed.
			if (nFile != null) {
				nFile.delete();
			}
			throw e;
		}

		Logger.info(docSrcFile.getName() + " - Merged subDocuments");

		try {
			// The chunks are merged by bean id, in page order, and the call returns the id of the
			// merged bean.
			String newBeanID = documentService.mergePDF(subDocBeans.stream().map(DocumentBean::getId).collect(Collectors.toList()), false);

			mergedBean = beanDao.getById(newBeanID);

			// Register the original PDF if needed
			if (newBeanID != null && PDFUtils.outputIsOriginal()) {
				facadeDocBean.deleteFile(mergedBean.getFileId());
				mergedBean.getRdocument().setPDF(docSrcFile);
				Logger.info(docSrcFile.getName() + " - Register the original file in mongodb");
				String newSavedDocumentFileID = facadeDocBean.saveFile(docSrcFile);

				Logger.info(docSrcFile.getName() + " - Register documentBean In MongoDB");
				facadeDocBean.setFileInformation(mergedBean, newSavedDocumentFileID);
			}
		}catch (Exception e) {
			// Any failure during the merge is wrapped here, and apply() then turns it into a null
			// result.
			throw new OBLargeDocumentException("Error on merge very large document", e);
		}
		
		Logger.info(docSrcFile.getName() + " - Get Merged subDocuments");
		return mergedBean;
	}

	
	/**
	 * The order of steps matters: ocrDone may return a different bean, the buyer is searched on
	 * that bean, and the local PDF is deleted before interpretation.
	 */
	private DocumentBean applyWorkflowToBean(File docSrcFile, List<Buyer> buyers, DocumentBean pBean) {
		// Ask facade to manage workflow at the end of OCR
		DocumentBean bean = facadeDocBean.ocrDone(pBean, pBean.getRdocument());
		
		// Buyer Finder
		Logger.info(docSrcFile.getName() + " - Find Buyer");
		buyerFinder.apply(bean.getRdocument() , bean, buyers);

		// Delete file
		if (bean.getRdocument().getPDF() != null)
			bean.getRdocument().getPDF().delete();

		// Apply the good workflow to rdocuments
		Logger.info(docSrcFile.getName() + " - Apply the good workflow to rdocuments");
		interpretWorkflow.interpretDocument(bean);
		Logger.info(docSrcFile.getName() + " - End of file");
		
		return bean;
	}
	
	private DocumentBean processDocument(File docSrcFile, DocumentBean bean) throws IOException {
		// Get the RDocument from the document
		Logger.info(docSrcFile.getName() + " - Get RDocument of the file docSrcFile");

		// A bean without an id is saved first, because the RDocument below is created with the
		// bean id.
		if (bean.getId() == null || bean.getId().isEmpty()) {
			beanDao.save(bean);
		}
		RDocument initialDocument = new RDocument(new Rectangle(), bean.getId(), 0);

		initialDocument.setDocumentDetectionDao(this.documentDetectionDao);
		
		// ImageInput returns the RDocument to use, and that result replaces the initial instance.
		initialDocument = imageInput.apply(docSrcFile, initialDocument);

		bean.setRdocument(initialDocument);
		bean.setNbPage(initialDocument.getNbPage());

		// finishBeanProcess needs the RDocument and page count set above before it can save the
		// file and build the previews.
		this.finishBeanProcess(docSrcFile, bean);
		return bean;
	}

	/**
	 * Only the ImageInput state is reset.
	 */
	public void reset() {
		this.imageInput.reset();
		
	}

}
