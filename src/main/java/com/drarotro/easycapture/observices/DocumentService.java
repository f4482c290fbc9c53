package com.drarotro.easycapture.observices;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.ExportStatusResume;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.facade.bean.InvoiceWorkflowFacade;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentInfoContainer;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.modelTools.rdocument.io.ImageInput;
import com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl.OCRParams;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.services.accounting.AccountingConfigurationService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.output.invoice.OutputFolder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;

import play.Logger;

import src.console.AkkaRunner.AppAkkaRunner;
import src.console.InterpretWorkflow;

/**
 * Manage document service operations
 */
public class DocumentService {

    private final AccountingConfigurationService accountingConfigurationService;
    private final InvoiceWorkflowFacade invoiceFacade;

    // Input output images
    private final InterpretWorkflow interpretWorkflow;
    private final ImageInput imageInput;

    // Application Akka Runner
    private final AppAkkaRunner appAkkaRunner;

    // Document DAO
    private final DocumentBeanDao documentBeanDao;
    private final DocumentFileDao documentFileDao;
    private final DocumentImageDao documentImageDao;
    private final DocumentDetectionDao documentDetectionDao;

    // Associated DAO
    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final BuyerDAO buyerDAO;
    private final ThirdPartService thirdPartService;

    // Services
    private final IDMSService dmsService;

    // Log Service
    private final LogService logService;

    // I18n Messages
    private final MessagesI18n messagesI18n;

    // App Service
    private final AppService appservice;

    private final OutputFolder outputFolder;
    private final DocumentBeanService documentBeanService;

    // Lock Image Input for Thread safe
    private final Object lockImageInput = new Object();

    /**
     * Constructor
     */
    @Inject
    public DocumentService(
            DocumentBeanDao pDocumentBeanDaoMongo,
            DocumentFileDao pDocumentFileDaoMongo,
            DocumentImageDao pDocumentImageDaoMongo,
            DocumentDetectionDao pDocumentDetectionDao,
            AssociatedTemplateDAO associatedTemplateDAO,
            BuyerDAO buyerDAO,
            ImageInput pImageInput,
            LogService pLogService,
            MessagesI18n pMessagesI18n,
            InterpretWorkflow pInterpretWorkflow,
            InvoiceWorkflowFacade pInvoiceWorkflowFacade,
            AccountingConfigurationService accountingConfigurationService,
            AppAkkaRunner appAkkaRunner, IDMSService dmsService,
            ThirdPartService thirdPartService, AppService pAppService,
            OutputFolder outputFolder, DocumentBeanService documentBeanService) {
        documentBeanDao = pDocumentBeanDaoMongo;
        documentFileDao = pDocumentFileDaoMongo;
        documentImageDao = pDocumentImageDaoMongo;
        this.associatedTemplateDAO = associatedTemplateDAO;
        documentDetectionDao = pDocumentDetectionDao;
        this.accountingConfigurationService = accountingConfigurationService;
        logService = pLogService;
        messagesI18n = pMessagesI18n;
        interpretWorkflow = pInterpretWorkflow;
        imageInput = pImageInput;
        invoiceFacade = pInvoiceWorkflowFacade;
        this.appAkkaRunner = appAkkaRunner;
        this.dmsService = dmsService;
        this.buyerDAO = buyerDAO;
        this.thirdPartService = thirdPartService;
        appservice = pAppService;
        this.outputFolder = outputFolder;
        this.documentBeanService = documentBeanService;
    }

    /**
     * Get a document
     *
     * @param pId String id
     * @return DocumentBean document
     */
    public DocumentBean getDocument(String pId) {
        return documentBeanDao.getById(pId);
    }

    /**
     * Save a document
     *
     * @param pDocumentBean DocumentBean to save
     */
    public void save(DocumentBean pDocumentBean) {
        documentBeanDao.save(pDocumentBean);
    }

    /**
     * Rotate PDF pages from a DocumentBeanId and create a new one
     * 
     * @param pIdBean    : DocumentBean id
     * @param pRotations : HashMap of rotation per pages
     * @return boolean rotate pdf document is done
     */
    public boolean rotatePDFPage(String pIdBean, HashMap<Integer, Integer> pRotations) {
        try {
            if (pIdBean == null || pIdBean.isEmpty()) {
                return false;
            }
            DocumentBean docBean = documentBeanDao.getById(pIdBean);
            if (docBean == null || docBean.getFileId() == null || docBean.getFileId().isEmpty()) {
                return false;
            }
            DocumentFile docFile = documentFileDao.getById(docBean.getFileId());
            if (docFile == null) {
                return false;
            }
            // Zero rotations are dropped. If nothing remains, the document is not touched and the
            // call returns false.
            HashMap<Integer, Integer> Rotations = removeEmptyRotation(pRotations);
            if (Rotations.isEmpty()) {
                return false;
            }
            // The rotated PDF is stored as a new file first. The old file id stays valid until
            // it is removed below, because the preview step still looks up the page images by that old id.
            String newSavedDocumentFileID = rotatePageOfPDFDocument(Rotations, docBean, docFile);
            if (newSavedDocumentFileID == null) {
                return false;
            }
            // Previews must move to the new file id before the old file is removed, so the old
            // images are still readable here.
            rotatePreviewOfPDFDocument(Rotations, docBean, docFile, newSavedDocumentFileID);
            documentFileDao.remove(docFile.getId());
            // The bean is repointed to the new file only after the PDF and all images have been
            // saved. A failure earlier ends in the catch, and the bean keeps its old file id.
            docBean.setFileId(newSavedDocumentFileID);
            documentBeanDao.save(docBean);
            return true;
        } catch (Exception e) {
            Logger.error("Can't rotate document bean : " + pIdBean, e);
            return false;
        }
    }

    /**
     * Remove entries with rotation equal to zero from rotations
     * 
     * @param pRotations : HashMap of rotation per pages
     * @return HashMap<Integer, Integer>
     */
    private HashMap<Integer, Integer> removeEmptyRotation(HashMap<Integer, Integer> pRotations) {
        // A new map is built, so the caller's map is left unchanged.
        HashMap<Integer, Integer> rotations = new HashMap<>();
        pRotations.forEach((k, v) -> {
            if (v != 0) {
                rotations.put(k, v);
            }
        });
        return rotations;
    }

    /**
     * Unlock documents from the user
     *
     * @param login    String login
     * @param consoleID String consoleID
     * @return int documents unlock
     */
    public int unlockFromUser(String login, String consoleID) {
        return documentBeanDao.unlockDocumentsFromUserAndClientID(login, consoleID);
    }

    /**
     * Returns what the document Beans become in "document information" forms
     *
     * @param documentBeans Iterable<DocumentBean> documentBeans
     * @return List<DocumentInformation> documents informations
     */
    public List<DocumentInformation> documentsBeanToDocumentInformation(Iterable<DocumentBean> documentBeans) {
        List<DocumentInformation> documentInformations = new ArrayList<>();
        Map<String, Template> templates = new HashMap<>();
        for (DocumentBean docBean : documentBeans) {
            String templateID = docBean.getTemplateID();
            if (!templates.containsKey(templateID)) {
                Iterable<Template> tempaltesBdd = associatedTemplateDAO.getTemplateByParentID(templateID);
                if (tempaltesBdd.iterator().hasNext()) {
                    // Only the first template returned for the parent id is used.
                    templates.put(templateID, tempaltesBdd.iterator().next());
                }
            }
            documentInformations.add(docBean.toDocumentInformation(templates.get(templateID)));
        }
        return documentInformations;
    }

    /**
     * Rotate the prewiev of a PDF document from a DocumentBeanId and save and
     * replace a new one
     * 
     * @param pRotations             : HashMap of rotation per pages
     * @param docBean                : DocumentBean
     * @param docFile                : DocumentFile
     * @param newSavedDocumentFileID : DocumentFile Id new saved
     * @throws IOException
     */
    private void rotatePreviewOfPDFDocument(HashMap<Integer, Integer> pRotations, DocumentBean docBean,
            DocumentFile docFile, String newSavedDocumentFileID) throws IOException {
        // Image indexes are 0-based while rotation keys are 1-based, hence page = i + 1.
        for (int i = 0; i < docBean.getNbPage(); i++) {
            DocumentFile imgPage = documentImageDao.getById(docFile.getId(), i);
            if (imgPage != null) {
                int page = i + 1;
                if (pRotations.containsKey(page)) { // Page start at 1
                    double rotation = pRotations.get(page);
                    BufferedImage srcImage = ImageIO.read(imgPage.getContent());
                    if (srcImage != null) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        double sin = Math.abs(Math.sin(Math.toRadians(rotation))),
                                cos = Math.abs(Math.cos(Math.toRadians(rotation)));
                        int w = srcImage.getWidth(null), h = srcImage.getHeight(null);
                        // This is the bounding box of the rotated image. A 90 degree turn of an
                        // 800x600 image gives sin 1 and cos 0, so 600x800. A 45 degree turn of a
                        // 100x100 image gives about 141x141.
                        int neww = (int) Math.floor(w * cos + h * sin), newh = (int) Math.floor(h * cos + w * sin);
                        BufferedImage bimg = new BufferedImage(neww, newh, BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g = bimg.createGraphics();
                        // The original image is centred in the larger canvas and then rotated
                        // about its own centre, so no corner is clipped.
                        g.translate((neww - w) / 2, (newh - h) / 2);
                        g.rotate(Math.toRadians(rotation), w / 2, h / 2);
                        g.drawRenderedImage(srcImage, null);
                        g.dispose();
                        // Rotated pages are always re-encoded as PNG.
                        ImageIO.write(bimg, "png", os);
                        imgPage.setContent(new ByteArrayInputStream(os.toByteArray()));
                        os.flush();
                        os.close();
                        // Rectangle must be changed for imageviewer rotation
                        if (docBean.getRdocument() != null) {
                            docBean.getRdocument().setDocumentDetectionDao(documentDetectionDao);
                            RPage pageI = docBean.getRdocument().getPage(page);
                            if (pageI != null) {
                                // The page rectangle takes the new pixel size, so that viewer
                                // coordinates match the rotated image.
                                pageI.setRectangle(new Rectangle(0.0, 0.0, neww, newh));
                                documentDetectionDao.save(pageI);
                            }
                        }
                    }
                }
                // Add document image associated with the new DocumentFile
                DocumentFileInfo newDocumentFileInfoImage = new DocumentFileInfo(imgPage.getFilename(),
                        imgPage.getFileSize());
                newDocumentFileInfoImage.setContentType(imgPage.getContentType());
                documentImageDao.save(newDocumentFileInfoImage, imgPage.getContent(), newSavedDocumentFileID, i);
                documentImageDao.remove(imgPage.getId());
            }
        }
    }

    /**
     * Rotate page(s) of a PDF from a DocumentBeanId and newsSaved and replace a new
     * one
     * 
     * @param pRotations : HashMap of rotation per pages
     * @param docBean    : DocumentBean
     * @param docFile    : DocumentFile
     * @return String of document file id of document
     * @throws IOException
     */
    private String rotatePageOfPDFDocument(HashMap<Integer, Integer> pRotations, DocumentBean docBean,
            DocumentFile docFile) throws IOException {
        // Rotation keys that fail the bounds check below are ignored.
        PDDocument document = PDDocument.load(docFile.getContent());
        String newSavedDocumentFileID = null;
        if (document != null) {
            for (Map.Entry<Integer, Integer> pRotation : pRotations.entrySet()) {
                // Rotation keys are 1-based page numbers; page - 1 is the PDFBox index.
                int page = pRotation.getKey();
                int rotation = pRotation.getValue();
                if (page >= 1 && page <= document.getNumberOfPages()) {
                    if (document.getPage(page - 1) != null) {
                        // The requested rotation is added to the page's current rotation and
                        // wrapped at 360. For example, a page at 270 rotated by 180 gives 450 %
                        // 360 = 90.
                        rotation = (document.getPage(page - 1).getRotation() + rotation) % 360;
                        document.getPage(page - 1).setRotation(rotation);
                    }
                }
            }
            // Save document file
            newSavedDocumentFileID = saveDocumentFile(docFile, docBean, document);
            // Close documents
            document.close();
        }
        return newSavedDocumentFileID;
    }

    /**
     * Regenerate the OCR of a document on a page
     *
     * @param pIdBean String id DocumentBean
     * @param page    int page
     * @return boolean is OCR regenerate
     */
    public boolean regenerateOCR(String pIdBean, int page) {

        File tempFile = null;
        RDocument ocrDocument = null;

        PDDocument document = null, rotatedPageOnly = null;

        try {

            // Get index page
            int indexPage = page - 1;

            // Get document bean
            if (pIdBean == null || pIdBean.isEmpty()) {
                return false;
            }
            DocumentBean docBean = documentBeanDao.getById(pIdBean);
            if (docBean == null || docBean.getFileId() == null || docBean.getFileId().isEmpty()) {
                return false;
            }

            // Get document file
            DocumentFile docFile = documentFileDao.getById(docBean.getFileId());
            if (docFile == null) {
                return false;
            }

            // Get document file with content
            document = PDDocument.load(docFile.getContent());

            // Save the page alone in a temporary file
            String tempFileName = docBean.getId() + "_" + indexPage;
            tempFile = OBFileUtil.createFileInTempFolder(tempFileName, ".pdf");
            rotatedPageOnly = new PDDocument();
            rotatedPageOnly.importPage(document.getPage(indexPage));
            rotatedPageOnly.save(tempFile);

            // Build "new" RDocument
            ocrDocument = new RDocument(new Rectangle(), docBean.getId(), 1);
            ocrDocument.setDocumentDetectionDao(documentDetectionDao);

            // The image input is shared by every caller of this service and is reset before each
            // run. Reset and apply must stay together under this one lock, so that no other thread
            // can reset it or feed it a file between the two calls.
            synchronized (lockImageInput) {
                // Regenerate OCR by imageInput
                imageInput.reset();
                ocrDocument = imageInput.apply(tempFile, ocrDocument, new OCRParams(false));
            }

            // Delete temporary file
            tempFile.delete();

            // Return false no new OCR document
            if (ocrDocument == null) {
                rotatedPageOnly.close();
                document.close();
                return false;
            }
            // Remove old ocr on page, only once the new one is read
            documentDetectionDao.removePage(docBean.getId(), page);
            RPage newocrPage = ocrDocument.getPage(1);
            if (newocrPage != null) {
                newocrPage.setNumPage(page);
                documentDetectionDao.save(newocrPage);
            }

            // Delete PDF file created by the imageInput
            if (ocrDocument.getPDF() != null) {
                ocrDocument.getPDF().delete();
            }

            // Close and delete documents
            rotatedPageOnly.close();
            document.close();

            return true;
        } catch (Exception e) {
            // Log error
            Logger.error("Can't regenerateOCR for doc: " + pIdBean, e);
            // Close and delete files
            try {
                if (rotatedPageOnly != null) {
                    rotatedPageOnly.close();
                }
                if (document != null) {
                    document.close();
                }
            } catch (Exception ex) {
                Logger.error("Can't close documents from regenerate OCR " + pIdBean, e);
            }
            if (tempFile != null) {
                tempFile.delete();
            }
            if (ocrDocument != null && ocrDocument.getPDF() != null) {
                ocrDocument.getPDF().delete();
            }
        }

        return false;
    }

    // listPages contains the pages of each documents new created like Array(docs)
    // of Array(pages).
    /**
     * Split PDF pages from a DocumentBeanId and create plenty new ones
     * 
     * @param pIdBean                    : DocumentBean id
     * @param listPages                  : Array(docs) of Array(pages) created
     *                                   with split operation
     * @param reinterpretMergedDocument : reinterpret after operation or not
     * @return List<String> ids of document created
     */
    public List<String> splitPDF(String pIdBean, String[][] listPages, boolean reinterpretMergedDocument) {
        PDDocument document = null;
        // Array to be save after
        List<PDDocument> pdDocumentsCreated = new ArrayList<>();
        try {
            DocumentBean docBean = documentBeanDao.getById(pIdBean);
            // When the page lists describe the document unchanged, nothing is split and the
            // original id is returned. A missing bean fails here and ends in the catch with an
            // empty list.
            if (!detectIfSplitIsNecessary(listPages, docBean)) {
                return Collections.singletonList(pIdBean);
            }
            // Get RDocument of document to split
            RDocument Rdocument = docBean.getRdocument();
            // Get all images
            ArrayList<DocumentFile> documentImages = new ArrayList<>();
            ArrayList<DocumentBean> createdDocumentsBeans = new ArrayList<>();
            for (int i = 0; i < docBean.getNbPage(); i++) {
                // Images are loaded by 0-based page index before any document is created, because
                // the original is deleted at the end.
                documentImages.add(documentImageDao.getById(docBean.getFileId(), i));
            }
            // Get document file
            DocumentFile docFile = null;
            if (docBean.getFileId() != null && !docBean.getFileId().isEmpty()) {
                docFile = documentFileDao.getById(docBean.getFileId());
                if (docFile != null) {
                    document = PDDocument.load(docFile.getContent());
                }
            }
            // Without a source PDF the split stops before any new bean is created.
            if (document == null) {
                return new ArrayList<>();
            }
            // Pages of the current document
            PDPageTree Allpages = document.getPages();
            // Array of docs arrays
            for (String[] pages : listPages) {
                // build new document of document using pages
                DocumentBean newDocumentBean = new DocumentBean();
                PDDocument newDocumentFile = new PDDocument();
                pdDocumentsCreated.add(newDocumentFile);
                // save documentBean to get new ID
                documentBeanDao.save(newDocumentBean);
                // build new RDocument
                RDocument newRdocument = new RDocument(Rdocument.getRectangle(), newDocumentBean.getId(), pages.length);
                newRdocument.setDocumentDetectionDao(documentDetectionDao);
                int newPageNumber = 1;
                // Array of page
                for (String page : pages) {
                    int pageInt = Integer.parseInt(page);
                    // Page numbers beyond the PDF are skipped, and the new page numbers stay
                    // contiguous.
                    if (Allpages.getCount() >= pageInt) {
                        // Add page to new document
                        newDocumentFile.addPage(Allpages.get(pageInt - 1));
                        // Add page OCR
                        RPage oldRPage = Rdocument.getPageUncache(pageInt);
                        if (oldRPage == null) {
                            oldRPage = new RPage(newPageNumber, docBean.getRdocument().getRectangle(),
                                    Collections.emptyList(), "", newPageNumber - 1);
                        }
                        // Pages are renumbered within the new document. For example, source page 5
                        // taken first becomes page 1 with image offset 0.
                        oldRPage.setNumPage(newPageNumber);
                        oldRPage.imageOffset = newPageNumber - 1;
                        newRdocument.addNewRPage(oldRPage);
                        // Increase page number
                        newPageNumber++;
                    }
                }
                // Add linked informations to new document
                newDocumentBean.setBuyer(docBean.getBuyer());
                newDocumentBean.setThirdPart(docBean.getThirdPart());
                newDocumentBean.setDetectedThirdPart(docBean.getDetectedThirdPart());
                newDocumentBean.setFlatDocumentIndexes(docBean.getFlatDocumentIndexes());
                // Add scanned document info
                newDocumentBean.setNbPage(newDocumentFile.getNumberOfPages());
                newDocumentBean.setFilename(docBean.getFilename());
                newDocumentBean.setDocumentType(docBean.getDocumentType());
                newDocumentBean.setCreation(new Date());
                newDocumentBean.setLastStageDone(new Date());
                newDocumentBean.setLocked(false);
                newDocumentBean.setUserEditingID(docBean.getUserEditingID());
                newDocumentBean.setUserEditingName(docBean.getUserEditingName());
                newDocumentBean.setUserEditingIDUser(docBean.getUserEditingIDUser());
                newDocumentBean.setPageOffset(0);
                newDocumentBean.setState(DocumentState.WORKFLOW_DONE);
                newDocumentBean.setDocumentNumber(documentBeanDao.getNextSequence());
                // Save document file
                String newSavedDocumentFileID = saveDocumentFile(docFile, newDocumentBean, newDocumentFile);
                // Set new DocumentFile id
                newDocumentBean.setFileId(newSavedDocumentFileID);
                newDocumentBean.setRdocument(newRdocument);
                // Save document informations
                documentBeanDao.save(newDocumentBean);
                // Add document image associated with the new DocumentFile
                int nbPage = 0;
                // Array of page
                for (String page : pages) {
                    int pageInt = Integer.parseInt(page);
                    if (documentImages.size() >= pageInt) {
                        DocumentFile oldDocumentImage = documentImages.get(pageInt - 1);
                        DocumentFileInfo newDocumentImageInfo = new DocumentFileInfo(oldDocumentImage.getFilename(),
                                oldDocumentImage.getFileSize());
                        newDocumentImageInfo.setContentType(oldDocumentImage.getContentType());
                        documentImageDao.save(newDocumentImageInfo, oldDocumentImage.getContent(),
                                newSavedDocumentFileID, nbPage);
                        nbPage++;
                    }
                }
                createdDocumentsBeans.add(newDocumentBean);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.create"), Log.ACTION.ADD,
                        Log.TOPIC.DOCUMENTS, newDocumentBean.getId(), "CAPTURE_SYSTEM"));
            }
            // The new PDFs are closed only after they have been saved. The source is closed last,
            // because their pages were added from it.
            for (PDDocument pdDocumentToCreate : pdDocumentsCreated) {
                pdDocumentToCreate.close();
            }
            document.close();
            // Delete old document
            deleteDocumentBeanInBDDandDMS(docBean);

            // callback new document beans
            if (reinterpretMergedDocument) {
                // Reinterpretation runs on the new beans after the original is gone.
                reinterpretDocuments(createdDocumentsBeans);
            }
            return createdDocumentsBeans.stream().map(DocumentBean::getId).collect(Collectors.toList());
        } catch (Exception e) {
            Logger.error("Error on document split : " + e.getMessage() + "; with document : " + pIdBean
                    + "; parameters : " + Arrays.deepToString(listPages), e);
            // The PDFs opened or built before the failure are closed, the source last.
            pdDocumentsCreated.forEach(IOUtils::closeQuietly);
            IOUtils.closeQuietly(document);
            return new ArrayList<>();
        }
    }

    /**
     * Save a PDF bean with a new id and return this id
     * 
     * @param docFile         : old document to save
     * @param newDocumentBean : new document bean with new id
     * @param newDocumentFile : document file to save
     * @return String of document file id saved
     * @throws IOException
     */
    private String saveDocumentFile(DocumentFile docFile, DocumentBean newDocumentBean, PDDocument newDocumentFile)
            throws IOException {
        // The PDF is written to a temporary file first so that its size is known before the
        // upload. The "_split" suffix is used for rotation as well.
        File tempFileStream = OBFileUtil.createFileInTempFolder(newDocumentBean.getFilename() + "_split", ".tmp");
        OutputStream fileOutputStream = new FileOutputStream(tempFileStream);
        newDocumentFile.save(fileOutputStream);
        fileOutputStream.close();
        InputStream fileInputStream = new FileInputStream(tempFileStream);
        DocumentFileInfo newDocumentFileInfo = new DocumentFileInfo(newDocumentBean.getFilename(),
                tempFileStream.length());
        // The new file keeps the content type of the source file.
        newDocumentFileInfo.setContentType(docFile.getContentType());
        // The input stream is closed after the upload and before the temporary file is deleted.
        String newSavedDocumentFileID = documentFileDao.save(newDocumentFileInfo, fileInputStream);
        fileInputStream.close();
        tempFileStream.delete();
        return newSavedDocumentFileID;
    }

    /**
     * Detect if split is necessary
     * 
     * @param listPages : Array(docs) of Array(pages) created with split operation
     * @param docBean   : DocumentBean to split
     * @return boolean false if the pages describe the document unchanged
     */
    private boolean detectIfSplitIsNecessary(String[][] listPages, DocumentBean docBean) {
        // For a 3-page document, [["1","2","3"]] gives false. [["1","3","2"]] and
        // [["1","2"],["3"]] both give true.
        if (listPages.length != 1 || listPages[0].length != docBean.getNbPage()) {
            return true;
        } else {
            for (int i = 0; i < docBean.getNbPage(); i++) {
                // A non-numeric page makes parseInt throw, and the caller catches it.
                if (Integer.parseInt(listPages[0][i]) != i + 1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reinterpret document
     * 
     * @param createdDocumentsBeans
     * @throws OBException
     */
    private void reinterpretDocuments(ArrayList<DocumentBean> createdDocumentsBeans) throws OBException {
        for (DocumentBean bean : createdDocumentsBeans) {
            interpretWorkflow.interpretDocument(bean, true);
        }
    }

    /**
     * Reinterpret the documents matching the search parameters in the background
     *
     * @param buyerID              String of buyer data on the document id
     * @param pThirdPartID         String third part id
     * @param parentTemplateID     String parent template id
     * @param pTypeID              String document type
     * @return boolean all the documents are on reinterpretation
     */
    public boolean reinterpretDocumentsInBackground(String buyerID, String pThirdPartID, String parentTemplateID,
            boolean reinterpretEmptyThirdPart, String pTypeID) {
        // Check buyer id null or empty
        if (buyerID == null || buyerID.isEmpty() || pThirdPartID == null) {
            return false;
        }
        try {
            // Buyers
            Iterable<Buyer> buyers;
            // Check if not all buyers
            if (!"ALL".equalsIgnoreCase(buyerID)) {
                // Get buyer data
                Buyer buyer = buyerDAO.getByID(buyerID);
                if (buyer == null) {
                    return false;
                }
                buyers = getBuyersToReinterpret(buyer);
            } else {
                // Get all buyers
                buyers = buyerDAO.getAll();
            }

            // With all third parts, or with all buyers, thirdParts stays null.
            boolean reinterpretAllThirdParts = "ALL".equalsIgnoreCase(pThirdPartID);
            /** Find third parts related to the main one filtered by template id */
            Iterable<ThirdPart> thirdParts = null;
            if (!reinterpretAllThirdParts && !"ALL".equalsIgnoreCase(buyerID)) {
                // This can also be null when the third party id is unknown.
                thirdParts = getThirdPartsToReinterpret(pThirdPartID, parentTemplateID);
            }

            // Find documents to reinterpret
            Iterable<String> beanIds = documentBeanDao.getDocumentsToReinterpret(buyers, thirdParts,
                    reinterpretAllThirdParts, reinterpretEmptyThirdPart, pTypeID);
            // Reinterpret all found documents
            appAkkaRunner.reInterpretDocumentBeans(beanIds);
            return true;

        } catch (UnknownHostException e) {
            Logger.error("Failed to reinterpret document in background", e);
            return false;
        }
    }

    /**
     * Reinterpret all documents in the background
     *
     * @return boolean your response
     */
    public boolean reinterpretDocumentsInBackground() {
        // Every buyer, every third party, documents with no third party, and every type.
        return reinterpretDocumentsInBackground("ALL", "ALL", null, true, "ALL");
    }

    /**
     * Get buyers to reinterpret
     * 
     * @param buyer : Buyer (must be non null)
     * @return Iterable<Buyer> buyers to reinterpret
     */
    private Iterable<Buyer> getBuyersToReinterpret(Buyer buyer) {
        Iterable<Buyer> buyers;
        // A sharable buyer widens the scope to all shareable buyers.
        if (buyer.getThirdPartSharable()) {
            // if sharable need to get all sharable buyers
            buyers = buyerDAO.getShareableBuyers();
        } else {
            buyers = Collections.singleton(buyer);
        }
        return buyers;
    }

    /**
     * Get third part to reinterpret
     * 
     * @param pThirdPartID : String, When the value is not "ALL"
     * @return Iterable<ThirdPart> third parts to reinterpret, can be null (When this
     *         methods is call, we are sure that the value is not "ALL"),
     */
    private Iterable<ThirdPart> getThirdPartsToReinterpret(String pThirdPartID, String parentTemplateID) {
        // case filter for just one third part
        ThirdPart thirdpart = thirdPartService.getThirdPartById(pThirdPartID);
        // if null we cannot reinterpret
        if (thirdpart != null) {
            // With a template id, every third party linked to this one for that template is
            // included.
            if (parentTemplateID != null) {
                return thirdPartService.getAllThirdPartLinksTogether(thirdpart, parentTemplateID);
            } else {
                return Collections.singleton(thirdpart);
            }
        }
        return null;
    }

    /**
     * Merge PDF pages from a List of DocumentBeanId and save it and create a new one to WORKFLOW_DONE
     *
     * @param idBeans                    List of string beans
     * @param reinterpretMergedDocument : reinterpret after operation or not
     * @return String of document bean id created
     */
    public String mergePDF(List<String> idBeans, boolean reinterpretMergedDocument) {
        InputStream fileinputStream = null;
        OutputStream fileOutputStream = null;
        File tempFileStream = null;

        try {
            DocumentBean newDocumentBean = null;
            List<DocumentBean> docBeans = new ArrayList<>();
            ArrayList<DocumentFile> documentImages = new ArrayList<>();
            PDFMergerUtility ut = new PDFMergerUtility();
            RDocument newRdocument = null;
            String oldContentType = null;
            int pageCounter = 1;
            // Ids with no bean are skipped. The first bean found supplies the buyer, third party,
            // indexes, file name and type of the merged document.
            for (String idbean : idBeans) {
                // Get document
                DocumentBean docBean = documentBeanDao.getById(idbean);
                if (docBean != null) {
                    docBeans.add(docBean);
                    // Build new document bean
                    if (newDocumentBean == null) {
                        newDocumentBean = new DocumentBean();
                        newDocumentBean.setBuyer(docBean.getBuyer());
                        newDocumentBean.setThirdPart(docBean.getThirdPart());
                        newDocumentBean.setDetectedThirdPart(docBean.getDetectedThirdPart());
                        // Flat document properties set with data from the first document
                        newDocumentBean.setFlatDocumentIndexes(docBean.getFlatDocumentIndexes());

                        newDocumentBean.setFilename(docBean.getFilename());
                        newDocumentBean.setDocumentType(docBean.getDocumentType());
                        newDocumentBean.setCreation(new Date());
                        newDocumentBean.setLastStageDone(new Date());
                        newDocumentBean.setLocked(false);
                        newDocumentBean.setUserEditingID(docBean.getUserEditingID());
                        newDocumentBean.setUserEditingName(docBean.getUserEditingName());
                        newDocumentBean.setUserEditingIDUser(docBean.getUserEditingIDUser());
                        newDocumentBean.setPageOffset(0);
                        newDocumentBean.setState(DocumentState.WORKFLOW_DONE);
                        newDocumentBean.setDocumentNumber(documentBeanDao.getNextSequence());
                        // save documentBean to get new ID
                        documentBeanDao.save(newDocumentBean);
                    }
                    // Create new RDocument
                    if (newRdocument == null) {
                        // The merged RDocument takes the rectangle of the first document.
                        newRdocument = new RDocument(docBean.getRdocument().getRectangle(), newDocumentBean.getId(), 0);
                        newRdocument.setDocumentDetectionDao(documentDetectionDao);
                    }
                    // Loop to calculate the page offset and add to the new
                    // RDocument
                    for (int i = 1; i <= docBean.getRdocument().getNbPage(); i++) {
                        RPage oldPage = docBean.getRdocument().getPageUncache(i);
                        if (oldPage == null) {
                            oldPage = new RPage(pageCounter, docBean.getRdocument().getRectangle(), Collections.emptyList(),
                                    "", pageCounter - 1);
                        }
                        oldPage.setNumPage(pageCounter);
                        oldPage.imageOffset = pageCounter - 1;
                        newRdocument.addNewRPage(oldPage);
                        pageCounter++;
                    }

                    // Loop to add all pdf documents file to merge and get old content type
                    if (docBean.getFileId() != null && !docBean.getFileId().isEmpty()) {
                        DocumentFile docFile = documentFileDao.getById(docBean.getFileId());
                        if (docFile != null) {
                            ut.addSource(docFile.getContent());
                            // When several sources have a file, the content type of the last one
                            // is kept.
                            oldContentType = docFile.getContentType();
                        }
                    }
                    // loop to get images of current document
                    for (int i = 0; i < docBean.getNbPage(); i++) {
                        DocumentFile docFile = documentImageDao.getById(docBean.getFileId(), i);
                        if (docFile != null) {
                            documentImages.add(docFile);
                        }
                    }
                }
            }
            // Merge documents to outputstream
            tempFileStream = OBFileUtil.createFileInTempFolder(newDocumentBean.getFilename() + "_split", ".tmp");
            fileOutputStream = new FileOutputStream(tempFileStream);
            ut.setDestinationStream(fileOutputStream);
            ut.mergeDocuments(null);
            fileOutputStream.close();
            // Build inputstream to save document file
            fileinputStream = new FileInputStream(tempFileStream);
            DocumentFileInfo newDocumentFileInfo = new DocumentFileInfo(newDocumentBean.getFilename(),
                    tempFileStream.length());
            newDocumentFileInfo.setContentType(oldContentType);
            // Save document file
            String newSavedDocumentFileID = documentFileDao.save(newDocumentFileInfo, fileinputStream);
            fileinputStream.close();
            tempFileStream.delete();
            // Save document bean with the new document and rectangle etc..
            newDocumentBean.setFileId(newSavedDocumentFileID);
            // The page count comes from the RDocument pages that were collected, not from the
            // merged PDF.
            newDocumentBean.setNbPage(pageCounter - 1);
            newRdocument.setNbPage(pageCounter - 1);
            newDocumentBean.setRdocument(newRdocument);
            documentBeanDao.save(newDocumentBean);
            // Add document image associated with the new DocumentFile
            int nbPage = 0;
            // Array of page
            for (DocumentFile pageImage : documentImages) {
                DocumentFileInfo newDocumentImageInfo = new DocumentFileInfo(pageImage.getFilename(),
                        pageImage.getFileSize());
                newDocumentImageInfo.setContentType(pageImage.getContentType());
                documentImageDao.save(newDocumentImageInfo, pageImage.getContent(), newSavedDocumentFileID, nbPage);
                nbPage++;
            }
            // The source documents are deleted only after the merged file, bean and images have
            // been saved.
            for (DocumentBean docBean : docBeans) {
                // Delete old document after merge
                deleteDocumentBeanInBDDandDMS(docBean);
            }
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.create"), Log.ACTION.MERGE,
                    Log.TOPIC.DOCUMENTS, newDocumentBean.getId(), "CAPTURE_SYSTEM"));
            if (reinterpretMergedDocument) {
                ArrayList<DocumentBean> beanArrayList = new ArrayList<>();
                beanArrayList.add(newDocumentBean);
                reinterpretDocuments(beanArrayList);
            }
            return newDocumentBean.getId();
        } catch (Exception e) {
            // On failure the open streams are closed and the temporary file is removed, and the
            // empty string signals the error.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    Logger.error("Can not close fileOutputStream on document merge", e1);
                }
            }
            if (fileinputStream != null) {
                try {
                    fileinputStream.close();
                } catch (IOException e1) {
                    Logger.error("Can not close fileinputStream on document merge", e1);
                }
            }
            if (tempFileStream != null && tempFileStream.exists()) {
                tempFileStream.delete();
            }
            Logger.error("Error on document merge : " + e.getMessage() + "; with documents : "
                    + String.join(",", idBeans), e);
            return "";
        }
    }

    /**
     * Get text in selection detected with OCR
     *
     * @param docId   String docId
     * @param pageNum
     * @param area
     * @return Texts in area
     */
    public String getTextFromZone(String docId, int pageNum, Rectangle area) {
        DocumentBean docBean = documentBeanDao.getById(docId);
        if (docBean != null) {
            RDocument Rdoc = docBean.getRdocument();
            if (Rdoc != null) {
                // pageNum is 0-based here, while RDocument pages start at 1.
                RPage rPage = Rdoc.getPage(pageNum + 1);
                if (rPage != null) {
                    return rPage.getTextOfZone(area);
                }
            }
        }
        // An empty string is returned when the bean, the OCR or the page is missing.
        return "";
    }

    /**
     * Search text on document
     *
     * @param docId String docId
     * @param pText String text to search
     * @return List<DetectionUnitPaginated> paginated bean
     */
    public List<DetectionUnitPaginated> searchTextOnDocument(String docId, String pText) {
        List<DetectionUnitPaginated> detectionUnits = new ArrayList<>();
        DocumentBean docBean = documentBeanDao.getById(docId);
        if (docBean == null) {
            return detectionUnits;
        }
        RDocument Rdoc = docBean.getRdocument();
        if (Rdoc == null) {
            return detectionUnits;
        }
        // Page start at 1 :-)
        for (int i = 1; i <= Rdoc.getNbPage(); i++) {
            RPage rPage = Rdoc.getPage(i);
            if (rPage != null) {
                detectionUnits.addAll(rPage.searchText(pText));
            }
        }
        return detectionUnits;
    }

    /**
     * Search text on all documents matching the filters
     *
     * @param text String text to search
     * @return DocumentInfoContainer information of the matching documents
     */
    public DocumentInfoContainer searchTextOnAllDocument(OBUser user, String buyer, String pDocumentType, String state,
                                                         String text) {
        // These are the ids of documents whose detections contain the text. They are then narrowed
        // to the user's states, buyer and type. DMS users only keep documents with a not-processed
        // task.
        Iterable<String> beanIds = documentDetectionDao.getDocumentIfContains(text);
        DocumentInfoContainer resContainer = new DocumentInfoContainer();
        if (beanIds != null) {
            List<DocumentBean> docs = getByIdAndFilters(Lists.newArrayList(beanIds), user, buyer, pDocumentType, state);
            // Check if user is DMS one.
            if (DMSUser.onlyDMSDocument(user)) {
                docs = filterDocBeanFromDMS((DMSUser) user, docs);
            }
            resContainer.setDocumentInformations(documentsBeanToDocumentInformation(docs));
            resContainer.setCountDocuments(docs.size());
        }
        return resContainer;
    }

    private List<DocumentBean> getByIdAndFilters(List<String> ids, OBUser user, String buyer, String pDocumentType,
            String state) throws DaoDatabaseException {
        List<DocumentState> documentStates = getStatesDefaultPage(user, state);
        if (documentStates.isEmpty()) {
            return Collections.emptyList();
        }
        // Get documents to code
        Iterable<DocumentBean> beans = documentBeanDao.getFiltredInvoices(user, -1, 0, buyer, pDocumentType, documentStates);
        if (beans != null) {
            List<DocumentBean> finalBeans = new ArrayList<>();
            for (DocumentBean bean : beans) {
                if (ids.contains(bean.getId())) {
                    finalBeans.add(bean);
                }
            }
            return finalBeans;
        }
        return Collections.emptyList();
    }

    /**
     * Delete document from database and DMS Service
     *
     * @param docBean DocumentBean to delete
     */
    public void deleteDocumentBeanInBDDandDMS(DocumentBean docBean) {
        // The DMS is called first. If it throws, the database records are kept.
        dmsService.deleteDocument(docBean);
        deleteDocumentBeanInBDD(docBean);
    }

    /**
     * Delete document from database only
     *
     * @param docBean DocumentBean to delete
     */
    public void deleteDocumentBeanInBDD(DocumentBean docBean) {
        // The page images and the file are removed by the file id before the bean itself.
        documentImageDao.removeByFileID(docBean.getFileId());
        documentFileDao.remove(docBean.getFileId());
        documentBeanDao.remove(docBean);
    }

    /**
     * Reinterpret a document
     * @param pUser                                  : User
     * @param pDocumentID                            : Document ID
     * @param pClientID                              : ClientID
     * @param pDoOnlyDocumentAlreadyOnReinterpretation : only reinterpret documents already in reinterpretation
     * @param pForceIndexInterpretation              : used in reinterpret workflow
     * @return
     * @throws OBException
     */
    public DocumentState reinterpretOneDocument(OBUser pUser, String pDocumentID, String pClientID, boolean pDoOnlyDocumentAlreadyOnReinterpretation, boolean pForceIndexInterpretation) throws OBException {
        if (pDocumentID != null && !pDocumentID.isEmpty()) {
            DocumentBean bean = documentBeanDao.getById(pDocumentID);
            if (bean != null) {
                // Only WORKFLOW_DONE documents (unless the flag is set) and documents already in
                // REINTERPRETATION are handled. Any other state is returned unchanged.
                if ((bean.getState().equals(DocumentState.WORKFLOW_DONE) && !pDoOnlyDocumentAlreadyOnReinterpretation) || bean.getState().equals(DocumentState.REINTERPRETATION)) {
                    Buyer buyer = bean.getBuyer();
                    // Without a buyer, the state is left unchanged and nothing is interpreted, but
                    // the log is still sent.
                    if (buyer != null) {
                        bean.setState(DocumentState.REINTERPRETATION);
                        invoiceFacade.lockForUser(bean.getId(), pUser, pClientID, false);
                        interpretWorkflow.interpretDocument(bean, pForceIndexInterpretation);
                        invoiceFacade.lockForUser(bean.getId(), pUser, pClientID, false);
                    }
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.reinterprete"), Log.ACTION.REINTERPRET, Log.TOPIC.DOCUMENTS, bean.getId(), pUser.getLogin()));
                }
                return bean.getState();
            }
        }
        // Null is returned for an empty id or an unknown document.
        return null;
    }

    /**
     * Get states default page
     *
     * @param pUser
     * @param pState
     * @return
     */
    private List<DocumentState> getStatesDefaultPage(OBUser pUser, String pState) {
        // "_" asks for the default states of the user. Any other value must be an exact
        // DocumentState name; valueOf throws on anything else.
        if ("_".equals(pState)) {
            List<DocumentState> documentStates = new ArrayList<>(3);
            // Get documents to code
            if (pUser.canAccessPage(PageRight.PAGE_RIGHT.VIDEOCODAGE)) {
                // WORKFLOW DONE
                documentStates.add(DocumentState.REINTERPRETATION);
                documentStates.add(DocumentState.SEND_IN_PROGRESS);
                documentStates.add(DocumentState.WORKFLOW_DONE);
            }
            // For example, in ACCOUNTING mode a user with the VIDEOCODAGE and ACCOUNTS_ENTRY
            // rights gets REINTERPRETATION, SEND_IN_PROGRESS, WORKFLOW_DONE and VIDEOCODAGE_DONE.
            if (appservice.getApplicationMode().equals("ACCOUNTING")) {
                // VIDEOCODAGE_DONE
                if (pUser.canAccessPage(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY)) {
                    documentStates.add(DocumentState.VIDEOCODAGE_DONE);
                }
                // Get documents to compose if its user task type
                if (DMSUser.onlyDMSDocument(pUser)) {
                    documentStates.add(DocumentState.ENTRY_DONE);
                    documentStates.add(DocumentState.ANALYTICAL_BREAKDOWN_DONE);
                }
            }
            return documentStates;
        }
        if (pUser.canAccessState(DocumentState.valueOf(pState))) {
            return Collections.singletonList(DocumentState.valueOf(pState));
        }
        // An empty list means the user may see nothing. Callers return empty results or 0 for it.
        return Collections.emptyList();
    }

    /**
     * Get filtrated invoices
     *
     * @param user             : current user
     * @param limit            : nb element wanted
     * @param page             : page selected
     * @param buyer            : buyer wanted
     * @param pDocumentType    : document type wanted
     * @param state            : state wanted, "_" for the default states
     * @return DocumentInfoContainer information beans
     */
    public DocumentInfoContainer getFilteredInvoiceDocs(OBUser user, int limit, int page, String buyer,
            String pDocumentType, String state) {

        // Get document states
        List<DocumentState> documentStates = getStatesDefaultPage(user, state);
        // Result container
        DocumentInfoContainer resContainer = new DocumentInfoContainer();
        if (documentStates.isEmpty()) {
            return resContainer;
        }

        // Case treatment DMS
        if (DMSUser.onlyDMSDocument(user)) {
            // get DocumentBeans from DMSTasks
            List<DocumentBean> filteredDocumentBeans = getDocsFromDMSTasks((DMSUser) user, buyer, pDocumentType, documentStates);
            int maxSize = filteredDocumentBeans.size();
            resContainer.setCountDocuments(maxSize);
            resContainer.setDocumentInformations(paginateDocBeansToInformation(limit, page, filteredDocumentBeans, maxSize));
        } else {
            // Case normal user
            // Get Document Container
            Iterable<DocumentBean> documentBeans = documentBeanDao.getFiltredInvoices(user, limit, page, buyer, pDocumentType, documentStates);
            // Get container informations
            resContainer.setDocumentInformations(documentsBeanToDocumentInformation(documentBeans));
            // Count number of documents
            resContainer.setCountDocuments(countFiltredInvoiceDocs(user, buyer, pDocumentType, state));
        }
        return resContainer;
    }

    /**
     * Paginate information of document beans
     *
     * @param limit                  : nb element wanted
     * @param page                   : page selected
     * @param filteredDocumentBeans  : productions to cut
     * @param maxSize                : total production
     * @return List<DocumentInformation> : list of documents informations
     */
    private List<DocumentInformation> paginateDocBeansToInformation(int limit, int page, List<DocumentBean> filteredDocumentBeans, int maxSize) {
        // The page is 0-based. With limit 20 and page 2, start is 40 and end is 60, clamped to 45
        // when there are 45 documents. A start equal to maxSize gives an empty sublist.
        int start = limit * page;
        int end = start + limit;
        end = end > maxSize ? maxSize : end;
        return start > maxSize ? Collections.emptyList() : documentsBeanToDocumentInformation(filteredDocumentBeans.subList(start, end));
    }

    /**
     * Get document beans from dms tasks
     *
     * @param user                   : current user
     * @param buyer                  : buyer wanted
     * @param pDocumentType          : document type wanted
     * @param documentStates         : document state filters
     * @return List<DocumentBean> : list of DocumentBean
     */
    private List<DocumentBean> getDocsFromDMSTasks(DMSUser user, String buyer, String pDocumentType, List<DocumentState> documentStates) {
        // A limit and page of -1 are passed for the whole filtered set, so that pagination happens
        // after the DMS filter.
        return filterDocBeanFromDMS(user, documentBeanDao.getFiltredInvoices(user, -1, -1, buyer, pDocumentType, documentStates));
    }

    /**
     * Get filtered document beans from DMSService
     *
     * @param user            : current user
     * @param documentBeans   : productions to check
     * @return List<DocumentBean> : list of filtered DocumentBean
     */
    private List<DocumentBean> filterDocBeanFromDMS(DMSUser user, Iterable<DocumentBean> documentBeans) {
        // Get the not processed tasks of the user from DMS
        List<DMSTask> dmsTasks = dmsService.getTasks(user, TaskStatus.NotProcessed);
        List<DocumentBean> filteredDocumentBeans = new ArrayList<>();
        documentBeans.forEach(d -> {
            if (d.getDMSOutput() != null && d.getDMSOutput().getIdDMSDocument() != null
                    && dmsTasks.stream().anyMatch(task -> {
                        if (task != null && d.getDMSOutput().getIdDMSDocument().equals(task.getIdDMSDocument())) {
                            // set IdTask dms task on document bdd if it's null or difference task
                            String taskActual = d.getExternalTask();
                            // When the bean's task differs from the matching task, the task id is
                            // written and the bean is saved while it is being filtered.
                            if (taskActual == null || !taskActual.equals(task.getIdTask())) {
                                d.getDMSOutput().setIdTask(task.getIdTask());
                                documentBeanDao.save(d);
                            }
                            return true;
                        }
                        return false;
                    })) {
                filteredDocumentBeans.add(d);
            }
        });

        return filteredDocumentBeans;
    }

    /**
     * Count the documents according to the filters
     *
     * @param buyer       String of buyer data on the document id
     * @param pDocumentType String document type
     * @return long nb invoices
     */
    public long countFiltredInvoiceDocs(OBUser user, String buyer, String pDocumentType, String state) {

        // Get document states
        List<DocumentState> documentStates = getStatesDefaultPage(user, state);
        if (documentStates.isEmpty()) {
            // No visible state means no documents to count.
            return 0;
        }

        // Get Count of Document
        return documentBeanDao.countFiltredInvoices(user, buyer, pDocumentType, documentStates);
    }

    /**
     * Get the next document to export depending on the limit, the page and the
     * filter
     *
     * @param buyer         String id
     * @param pDocumentType String document type id
     * @return List<DocumentInformation> informations
     */
    public List<DocumentInformation> getDocumentToExport(OBUser user, int limit, int page, String buyer,
            String pDocumentType) {
        Iterable<DocumentBean> beans = documentBeanDao.getWaitingDocuments(user, limit, page, buyer, pDocumentType);
        return documentsBeanToDocumentInformation(beans);
    }

    /**
     * Count all the documents to be exported within the sort
     *
     * @param buyer         String id
     * @param pDocumentType String document type id
     * @return long nb documents
     */
    public long countDocumentToExport(OBUser user, String buyer, String pDocumentType) {
        return documentBeanDao.countWaitingDocuments(user, buyer, pDocumentType);
    }

    /**
     * find bean by ids and combine all the documents properties to its datas
     *
     * @param idBeansToExport String[] ids
     */
    public void exportDocuments(String[] idBeansToExport) {
        // find all beans
        Iterable<DocumentBean> beans = documentBeanDao.getById(idBeansToExport);
        List<DocumentBean> beanList = Lists.newArrayList(beans);

        // build export
        beanList.forEach(documentBeanService::refreshBuyerAndThirdPart); // since buyer data can be modified update
                                                                         // buyer and 3rd party
        outputFolder.apply(beanList); // create export file in outpufolfer
        // Data is stripped from the beans only after the export file has been written from them.
        beanList.forEach(documentBeanService::removeUnnecessaryDataAroundBean);
    }

    /**
     * getDocumentExportNotSend
     *
     * @param idBeans String table id of document
     * @return Iterable<DocumentBean>
     */
    public Iterable<DocumentBean> getDocumentExportNotSend(String[] idBeans) {
        return documentBeanDao.getNotSentDocumentFromId(idBeans);
    }

    /**
     * Check validation Task accounting on tasks
     *
     * @param idBeans String table id of document
     * @return List<ExportStatusResume>
     */
    public List<ExportStatusResume> checkAccountingExport(String[] idBeans) {
        List<ExportStatusResume> resume = new ArrayList<>();
        GeneralAccountingConfiguration generalAccountingConf = accountingConfigurationService.getConfig();
        // Without an accounting configuration, the list is empty.
        if (generalAccountingConf != null) {
            for (String id : idBeans) {
                // Check workflowTaskValidation on document in DMS
                ExportStatusResume ex = new ExportStatusResume(id, TaskStatus.Waiting, true);
                DocumentBean doc = documentBeanDao.getById(id);
                if (doc != null) {
                    AccountingTypeConfig acConfig = generalAccountingConf.getConfigFromDocType(doc.getDocumentType());
                    // Only types with the export lock consult the DMS, and only the LOCK checking
                    // type blocks. All other types are Validated and not blocked.
                    if (acConfig != null && acConfig.getLockAccountingExport()) {
                        ex.setBlock(acConfig.getCheckingType() == AccountingTypeConfig.CheckingType.LOCK);
                        ex.setExportStatus(
                                dmsService.checkIfDocumentHasValidateTaskOrWorkflow(doc.getIDDMS(), acConfig.getIdWorkflowTask()));
                    } else {
                        ex.setExportStatus(TaskStatus.Validated);
                        ex.setBlock(false);
                    }
                } else {
                    ex.setExportStatus(TaskStatus.Refused);
                }
                resume.add(ex);
            }
        }
        return resume;
    }

}
