/*
 * Play controller exposing the document web-service endpoints: page images and source files, text
 * search and zone extraction, rotation, OCR regeneration, reinterpretation, split and merge,
 * export checks, error-document handling and duplicate lookup. Each action reads its input from
 * route arguments, a JSON body or a multipart body, and answers 400 with a message naming the
 * first missing field. It then delegates to the injected DAOs and services and maps their result
 * to 200, or to 500 (or 400) with a short text. Most actions run behind BasicAuthenticationAction
 * and the file and text reads behind CheckAction. Delete, split and merge also read the OBUser
 * stored under "user" in the current Http.Context args and send an audit Log through LogService.
 */
package controllers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.thumbnail.ThumbnailService;
import com.drarotro.easycapture.observices.DocumentErrorService;
import com.drarotro.easycapture.observices.DocumentService;

import controllers.authentication.BasicAuthenticationAction;
import controllers.authentication.CheckAction;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.inject.Singleton;

import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;
import play.mvc.With;

import src.console.AkkaRunner.AppAkkaRunner;

/**
 * A single shared instance serves every request, so all fields are final injected collaborators
 * and no per-request data is kept on the controller.
 */
@Singleton
public class WSDocuments extends Controller {

    /**
     * Multipart form field read by sendDocumentInPriority; its first value is looked up as a buyer
     * ID.
     */
    private static final String BUYER_FORM_KEY = "buyer";

    /**
     * Loads DocumentBean metadata by document id; its file id keys the other two DAOs.
     */
    private final DocumentBeanDao dao;
    /**
     * Gives the stored source file of a bean and a temporary file copy used to rebuild page
     * images.
     */
    private final DocumentFileDao fsdao;
    /**
     * Per-page images, looked up by file id and page number.
     */
    private final DocumentImageDao imgdao;

    /**
     * Supplies the configuration passed to dmsService.initDMSConfig before any page image is
     * fetched from the DMS.
     */
    private final DMSConfigDAO dmsConfigDAO;
    private final IDMSService dmsService;

    private final LogService logService;
    private final DocumentService documentService;
    private final MessagesI18n messagesI18n;
    private final ThumbnailService thumbnailService;
    private final AppAkkaRunner appAkkaRunner;
    private final DocumentErrorService documentErrorService;
    private final BuyerService buyerService;
    private final DocumentBeanService documentBeanService;

    @Inject
    public WSDocuments(DocumentFileDao fsdao, DocumentBeanDao dao, DocumentImageDao imgdao, DocumentService documentService, LogService logService, DMSConfigDAO dmsConfigDAO, IDMSService dmsService, MessagesI18n pMessagesI18n, ThumbnailService pThumbnail, AppAkkaRunner appAkkaRunner, DocumentErrorService pDocumentErrorService, BuyerService pBuyerService, DocumentBeanService pDocumentBeanService) {
        this.fsdao = fsdao;
        this.logService = logService;
        this.documentService = documentService;
        this.dao = dao;
        this.imgdao = imgdao;
        this.dmsService = dmsService;
        this.dmsConfigDAO = dmsConfigDAO;
        this.messagesI18n = pMessagesI18n;
        this.thumbnailService = pThumbnail;
        this.appAkkaRunner = appAkkaRunner;
        this.documentErrorService = pDocumentErrorService;
        this.buyerService = pBuyerService;
        this.documentBeanService = pDocumentBeanService;
    }

    /**
     * Expects a JSON body with idDocument and a rotations object mapping page numbers to rotation
     * values. It answers 200 when documentService reports the PDF as rotated, or 500 otherwise.
     */
    @With(BasicAuthenticationAction.class)
    public Result rotateDocumentPage() throws Exception {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        else if (json.get("idDocument") == null || json.get("idDocument").toString().equals("")) {
            return badRequest("Missing parameter [idDocument]");
        }
        else if (json.get("rotations") == null || json.get("rotations").toString().equals("")) {
            return badRequest("Missing parameter [rotations]");
        }
        
        String idDocument = json.get("idDocument").textValue();
        ObjectMapper mapper = new ObjectMapper();
        // JSON object keys are always strings, so the node is re-serialized and read through a
        // TypeReference to get Integer keys and values; for example {"1":90,"3":180} becomes
        // {1=90, 3=180}.
        HashMap<Integer, Integer> rotations = mapper.readValue(json.get("rotations").toString(), new TypeReference<HashMap<Integer, Integer>>(){});
        boolean rotated = documentService.rotatePDFPage(idDocument, rotations);
        if(rotated) {
            return ok();
        } else {
            return internalServerError("Impossible to rotate document bean: " + idDocument);
        }
    }
    
    /**
     * Page and document come from the route. The boolean from regenerateOCR decides between an
     * empty 200 and a 500 naming both.
     */
    @With(BasicAuthenticationAction.class)
    public Result regenerateOCRPage(String idDocument, int page)  {
        boolean regenerated = documentService.regenerateOCR(idDocument, page);
        if(regenerated) {
            return ok();
        } else {
            return internalServerError("Impossible to regenerate OCR page: " + page + " of document bean: " + idDocument);
        }
    }

    /**
     * Serves one page as a PNG attachment. The page is looked up in three steps: the image store,
     * then the DMS when the bean has a DMS output, then a rebuild of the thumbnails from the
     * source PDF followed by a second read of the store. The page argument is parsed with
     * Integer.parseInt, so a non-numeric page throws out of the method.
     */
    @With(CheckAction.class)
    public Result getPngOfDocument(String id, String page) throws Exception {
        // A bean whose id is null is handled like a missing bean for the first two steps, but it
        // still reaches the rebuild step below because only bean itself is checked there.
        DocumentBean bean = dao.getByIdWithoutRPages(id);
        DocumentFile docFile = null;
        if (bean != null && bean.getId() != null)
        {
            docFile = imgdao.getById(bean.getFileId(), Integer.parseInt(page));
            
            //on va récupérer l'image dans le DMS
            if((docFile == null || docFile.getContent() == null) && bean.getDMSOutput() != null){
                // The configuration is read and applied on every call, just before getPageImg, so
                // the shared dmsService always fetches with the current DMS settings.
                DMSConfig dmsConf = dmsConfigDAO.getDMSConfig();
                dmsService.initDMSConfig(dmsConf);
                
                docFile = dmsService.getPageImg(bean, page);
            }
        }
      
        //On doit régénérer les thumbs
        if(bean != null && (docFile == null  || docFile.getContent() == null)){
            
            // Without a temporary copy of the PDF nothing is rebuilt, yet the store is still read
            // again below.
            File pdf = fsdao.getTempFileById(bean.getFileId());
            if (pdf != null)
            {
                Logger.info("Try to recreate thumbnails of fileID : " + bean.getFileId());
                // generatePreviews tells whether the temporary PDF should be removed afterwards;
                // it is deleted only when that is true and the file still exists.
                boolean needDeleteFile = thumbnailService.generatePreviews(pdf, bean.getNbPage(), bean.getFileId());
                if(needDeleteFile && pdf.exists()){
                    pdf.delete();
                }
            }
        
            // Reads the image store again after the rebuild; if the rebuild produced nothing,
            // docFile stays null or empty and the 500 below is returned.
            docFile = imgdao.getById(bean.getFileId(), Integer.parseInt(page));
        }
        
        // getContent may throw, so reading and serving the content sit inside this try; any
        // exception is logged with the document id and gives the same 500 text.
        try {
            
            if (docFile != null && docFile.getContent() != null)
            {
                //Creation of the stream
                response().setHeader("Content-disposition","attachment; filename="+docFile.getFilename());
                // The content type is fixed to image/png whatever was stored, and the stored
                // filename is used for the attachment.
                return ok(docFile.getContent()).as("image/png");
            }
            else
            {
                // Only logs; the request then falls through to the 500 on the last line.
                Logger.error("Can't get the file of the document: "+id+" in the database");
            }       
    
        } catch (Exception e) {
            Logger.error("Can't get the file of the document: "+id+" in the database", e);
            return internalServerError("can't serve file of document "+id);
        }
        return internalServerError("can't serve file of document "+id);
    }
    
    /**
     * Use http multipart to send the file
     */
    @With(BasicAuthenticationAction.class)
    public Result sendDocumentInPriority(){
        
        Http.MultipartFormData<File> body = request().body().asMultipartFormData();
        
        if(body.getFiles() == null || body.getFiles().size() == 0){
            return badRequest("Missing at least one file in request");
        }
        
        // asFormUrlEncoded maps each field name to an array of values; the buyer key must be
        // present and hold a non-null array.
        if(body.asFormUrlEncoded() == null || body.asFormUrlEncoded().containsKey(BUYER_FORM_KEY) == false
                || body.asFormUrlEncoded().get(BUYER_FORM_KEY) == null ){
            return badRequest("Missing [buyer] parameter");
        }
        
        
            // Only the first value is used when the buyer field is sent several times.
            String buyerID = body.asFormUrlEncoded().get(BUYER_FORM_KEY)[0];
            
            Buyer buyer = buyerService.getBuyerByID(buyerID);
            
            if(buyer == null){
                return badRequest("Invalid Buyer ID");
            }
            
            for (Http.MultipartFormData.FilePart<File> filePart : body.getFiles()) {

                // Parts without a temporary file are skipped. For a temporary file /tmp/up123 sent
                // as docs/inv.pdf, getName keeps only inv.pdf, the file becomes /tmp/up123_inv.pdf
                // and inv.pdf is passed on as the display name.
                if (filePart.getFile() != null) {
                    //1 - On construit le chemin avec le nom d'origine du fichier
                    String fileName = new File(String.valueOf(filePart.getFilename())).getName();
                    // after the unique name of the temporary file, so that two uploads of the same name stay apart
                    File newName = new File(filePart.getFile().getParent(), filePart.getFile().getName() + "_" + fileName);
                    //2 - On renome le fichier
                    if (!filePart.getFile().renameTo(newName)) {
                        // A failed rename answers 500 at once; parts earlier in the loop have
                        // already been handed over and are not recalled.
                        return internalServerError("Can't rename uploaded file " + fileName);
                    }
                    //3 - on envoie le message à Akka
                    appAkkaRunner.sendPriorDocuments(newName, fileName, new DirectUploadInputWay(buyer.getId(), buyer.getName()));
                }
            }
            
            // Returns 200 with no body, also when every part was skipped for lacking a file.
            return Results.ok();
    }

    /**
     * Streams the stored source file of a document as an attachment, using its own content type
     * and filename. A missing bean or file, or an IOException while reading the content, is logged
     * and ends in the same 500.
     */
    @With(CheckAction.class)
    public Result getSourceFile(String id) {
        DocumentBean bean = dao.getByIdWithoutRPages(id);
        DocumentFile docFile = null;
        if (bean != null && bean.getId() != null)
            docFile = fsdao.getById(bean.getFileId());
        if (docFile!=null) {
            //Creation of the stream
            response().setHeader("Content-disposition","attachment; filename="+docFile.getFilename());
            try {
                return ok(docFile.getContent()).as(docFile.getContentType());
            } catch (IOException e) {
                Logger.error("Can't get the content of the database file "+docFile.getId()+" ("+docFile.getFilename()+")", e);
            }
        } else Logger.error("Can't get the file of the document: "+id+" in the database");
        return internalServerError("can't serve file of document "+id);
    }

    /**
     * area carries four comma-separated numbers passed in that order to the Rectangle constructor;
     * for example "10.5,20,100,40" gives Rectangle(10.5, 20.0, 100.0, 40.0). The text found in
     * that zone of the given page is returned as the plain body.
     */
    @With(CheckAction.class)
    public Result getTextOfAreaFromDocument(String id, String page,String area) {
        String[] values = area.split(",");
        return ok(documentService.getTextFromZone(id, Integer.parseInt(page),new Rectangle(Double.parseDouble(values[0]), Double.parseDouble(values[1]), Double.parseDouble(values[2]), Double.parseDouble(values[3]))));
    }

    /**
     * Takes idDocument and search from a JSON body and returns the search result of that one
     * document serialized to JSON.
     */
    @With(CheckAction.class)
    public Result searchTextInDocument() {
        JsonNode json = request().body().asJson();

        if (json == null) {
            return badRequest("Expecting Json data");
        } else if (json.get("idDocument") == null || json.get("idDocument").toString().isEmpty()) {
            return badRequest("Missing parameter [idDocument]");
        } else if (json.get("search") == null || json.get("search").toString().isEmpty()) {
            return badRequest("Missing parameter [search]");
        }

        String id = json.get("idDocument").textValue();
        String pText = json.get("search").textValue();

        return ok(Json.toJson(documentService.searchTextOnDocument(id, pText)));
    }

    /**
     * Filters come from the route and are passed as received to the service, together with the
     * OBUser from the request context. A missing user or empty search text gives 400.
     */
    @With(BasicAuthenticationAction.class)
    public Result searchTextOnAllDocument(String buyer, String pDocumentType, String state, String pText) {

        OBUser user = (OBUser) Http.Context.current().args.get("user");
        if(user == null || pText == null || pText.isEmpty()){
            return badRequest("Invalid parameter");
        }

        return ok(Json.toJson(documentService.searchTextOnAllDocument(user, buyer, pDocumentType, state, pText)));
    }

    /**
     * Answers 200 with "KO" when the bean is missing or locked. Otherwise it deletes it from the
     * database and the DMS and writes an audit log. It then loads the bean again, so "OK" is
     * returned only when it can no longer be found. The log entry is sent before that check, so it
     * is written even when the answer is "KO".
     */
    @With(BasicAuthenticationAction.class)
    public Result deleteInvoice(String id) {
        DocumentBean bean = dao.getByIdWithoutRPages(id);

        if (bean != null && !bean.isLocked()) {
            //delete document from DB and DMS
            documentService.deleteDocumentBeanInBDDandDMS(bean);

            OBUser user = (OBUser) Http.Context.current().args.get("user");
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.delete") + " " + bean.getFilename(),
                    Log.ACTION.DELETE, Log.TOPIC.DOCUMENTS, bean.getId(), user.getLogin()));

            if(dao.getByIdWithoutRPages(id)==null){
                return ok("OK");
            }else{
                return ok("KO");
            }
        } else {
            return ok("KO");
        }
    }

    /**
     * Returns the list from DocIndexType.getRealTypes serialized to JSON.
     */
    @With(BasicAuthenticationAction.class)
    public Result getDocIndexType() {
        return ok(Json.toJson(DocIndexType.getRealTypes()));
    }

    /**
     * Returns every constant of the LIMIT_POSITION enum serialized to JSON.
     */
    @With(BasicAuthenticationAction.class)
    public Result getLimitPosition() {
        return ok(Json.toJson(DocIndexExtractorImpl.LIMIT_POSITION.values()));
    }

    /**
     * Starts a reinterpretation over the documents selected by buyer, third party, type and an
     * optional parent template. The service returns whether it was launched, and the answer comes
     * back without waiting for the work itself.
     */
    @With(BasicAuthenticationAction.class)
    public Result reinterpretDocument() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        } else if (json.get("buyer") == null || json.get("buyer").toString().equals("")) {
            return badRequest("Missing parameter [buyer]");
        } else if (json.get("thirdPart") == null) {
            return badRequest("Missing parameter [thirdPart]");
        } else if (json.get("typeID") == null) {
            return badRequest("Missing parameter [typeID]");
        }

        String pBuyer = json.get("buyer").textValue();
        String pThirdPart = json.get("thirdPart").textValue();
        String pTypeID = json.get("typeID").textValue();
        String pParentTemplateID = null;
        if (json.get("parentTemplateID") != null) {
            pParentTemplateID = json.get("parentTemplateID").textValue();
        }

        // Optional flag, false when absent; Jackson's asBoolean also converts non-boolean nodes
        // such as the text "true".
        boolean reinterpretEmptyThirdPart = false;
        if(json.get("reinterpretEmptyThirdPart") != null){
            reinterpretEmptyThirdPart = json.get("reinterpretEmptyThirdPart").asBoolean();
        }
        
        boolean reinterpretLaunched = documentService.reinterpretDocumentsInBackground(pBuyer, pThirdPart, pParentTemplateID, reinterpretEmptyThirdPart, pTypeID);
        if (reinterpretLaunched) {
            return ok("Reinterpretation launched");
        } else {
            return internalServerError("Can't get document to reinterpret based on BuyerId: " + pBuyer + " and ThirdPartId: " + pThirdPart);
        }
    }
    
    
    
    /**
     * Reinterprets one document for the OBUser in the request context, passing the body's userID
     * separately as clientID. Both optional flags default to false. The answer is
     * {"DocumentState": name} on success, or 400 when the service returns no state.
     */
    @With(BasicAuthenticationAction.class)
    public Result reinterpretOneDocument() throws OBException {
        boolean doOnlyDocumentAlreadyOnReinterpretation = false;
        boolean forceInterpretation = false;

        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        } else if (json.get("idDocument") == null || json.get("idDocument").toString().equals("")) {
            return badRequest("Missing parameter [idDocument]");
        } else if (json.get("userID") == null || json.get("userID").toString().equals("")) {
            return badRequest("Missing parameter [userID]");
        }

        String pId = json.get("idDocument").textValue();
        String clientID = json.get("userID").textValue();
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        
        if(json.get("doOnlyDocumentAlreadyOnReinterpretation") != null){
            doOnlyDocumentAlreadyOnReinterpretation = json.get("doOnlyDocumentAlreadyOnReinterpretation").asBoolean();
        }
        
        if(json.get("forceInterpretation") != null){
            forceInterpretation = json.get("forceInterpretation").asBoolean();
        }
        HashMap<String, String> response = new HashMap<String, String>();
        DocumentState documentState = documentService.reinterpretOneDocument(user, pId, clientID, doOnlyDocumentAlreadyOnReinterpretation, forceInterpretation);
        
        if (documentState != null) {
            response.put("DocumentState", documentState.name());
            return ok(Json.toJson(response));
        } else {
            return badRequest("can't reinterpret with id: " + pId);
        }
        
    }
    
    

    /**
     * The body is read three times, and reinterpretMergedDocument is checked before idBean and
     * pageCouple. A body missing all three fields is therefore reported as missing
     * [reinterpretMergedDocument].
     */
    @With(BasicAuthenticationAction.class)
    public Result split() {
        if (request().body().asJson() == null) {
            return badRequest("Expecting Json data");
        }
        String pIdBean = Json.fromJson(request().body().asJson().get("idBean"), String.class);
        // pageCouple is a JSON array of string arrays, for example [["1","3"],["4","6"]], and is
        // passed to splitPDF exactly as received.
        String[][] pPageCouple = Json.fromJson(request().body().asJson().get("pageCouple"), String[][].class);
        Boolean reinterpretMergedDocument = Json.fromJson(request().body().asJson().get("reinterpretMergedDocument"), Boolean.class);

        if (reinterpretMergedDocument == null) {
            return badRequest("Missing parameter [reinterpretMergedDocument]");
        }
        if (pIdBean == null || pIdBean.isEmpty()) {
            return badRequest("Missing parameter [idBean]");
        } else if (pPageCouple == null || pPageCouple.length == 0) {
            return badRequest("Missing parameter [pageCouple]");
        }

        try {
            // splitPDF returns the strings of the new documents; a null or empty list counts as a
            // failure. Only a successful split is logged, against the source bean id, and the list
            // is returned as a JSON array.
            List<String> newDocuments = documentService.splitPDF(pIdBean, pPageCouple, reinterpretMergedDocument);
            if (newDocuments == null || newDocuments.isEmpty()) {
                return internalServerError("Can't Split PDF");
            }

            OBUser user = (OBUser) Http.Context.current().args.get("user");
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.split"),
                    Log.ACTION.SPLIT, Log.TOPIC.DOCUMENTS, pIdBean, user.getLogin()));

            return ok(Json.toJson(newDocuments));
        } catch (Exception e) {
            Logger.error("Something went wrong when splitting pdf", e);
            return internalServerError("Something went wrong when splitting pdf");
        }
    }

    /**
     * At least two ids are needed: ["a"] gives 400, while ["a","b"] is merged. The audit log
     * records the ids joined with ";" ("a;b"), and the resulting document string is returned as
     * the plain body.
     */
    @With(BasicAuthenticationAction.class)
    public Result merge() {
        JsonNode parameterBody = request().body().asJson();
        String[] idBeans = Json.fromJson(parameterBody.get("idBeans"), String[].class);
        if (idBeans == null || idBeans.length <= 1) {
            return badRequest("Missing parameter [idBeans]");
        }
        Boolean reinterpretMergedDocument = Json.fromJson(parameterBody.get("reinterpretMergedDocument"), Boolean.class);
        if (reinterpretMergedDocument == null) {
            return badRequest("Missing parameter [reinterpretMergedDocument]");
        }
        try {
            String resultingDocument = documentService.mergePDF(Arrays.asList(idBeans), reinterpretMergedDocument);
            if (resultingDocument == null || resultingDocument.isEmpty()) {
                return internalServerError("Can't merge PDF");
            }
            OBUser user = (OBUser) Http.Context.current().args.get("user");
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.merge"), Log.ACTION.MERGE, Log.TOPIC.DOCUMENTS, String.join(";", idBeans), user.getLogin()));
            return ok(resultingDocument);
        } catch (Exception e) {
            Logger.error("Something went wrong when merging pdf", e);
            return internalServerError("Something went wrong when merging pdf");
        }
    }

    /**
     * Passes the ids to exportDocuments and answers an empty 200 once that call returns; nothing
     * from the export is reported back.
     */
    @With(BasicAuthenticationAction.class)
    public Result folderExportDocuments() {
        JsonNode parameterBody = request().body().asJson();
        String[] idBeansToExport = Json.fromJson(parameterBody.get("idBeans"), String[].class);

        if (idBeansToExport == null || idBeansToExport.length == 0) {
            return badRequest("Missing parameter [idBeans]");
        }
        documentService.exportDocuments(idBeansToExport);
        return Results.ok();
    }

    /**
     * The service first picks the matching beans, then converts them to DocumentInformation
     * objects, and that list is serialized to JSON.
     */
    @With(BasicAuthenticationAction.class)
    public Result getDocumentExportNotSend() {
        JsonNode parameterBody = request().body().asJson();
        String[] idBeansToExport = Json.fromJson(parameterBody.get("idBeans"), String[].class);

        if (idBeansToExport == null || idBeansToExport.length == 0) {
            return badRequest("Missing parameter [idBeans]");
        }

        Iterable<DocumentBean> docs = documentService.getDocumentExportNotSend(idBeansToExport);

        return ok(Json.toJson(documentService.documentsBeanToDocumentInformation(docs)));
    }

    /**
     * Returns the service's check result for the given ids serialized to JSON.
     */
    @With(BasicAuthenticationAction.class)
    public Result checkAccountingExport() {
        JsonNode parameterBody = request().body().asJson();
        String[] idBeanToCheck = Json.fromJson(parameterBody.get("idBeans"), String[].class);

        if (idBeanToCheck == null || idBeanToCheck.length == 0) {
            return badRequest("Missing parameter [idBeans]");
        }

        return ok(Json.toJson(documentService.checkAccountingExport(idBeanToCheck)));
    }

    /**
     * Returns the documents reported in error by DocumentErrorService serialized to JSON.
     */
    @With(BasicAuthenticationAction.class)
    public Result getDocumentInError() {
        return ok(Json.toJson(documentErrorService.getDocumentInError()));
    }

    /**
     * Takes one DocumentInformation under "document" and serves the matching file with its stored
     * content type. The name is sent both in Content-disposition and in a separate Filename
     * header. A missing file or unreadable content is logged with the document ID and answered
     * with 400 rather than 500.
     */
    @With(BasicAuthenticationAction.class)
    public Result downloadErrorDocuments() {
        JsonNode parameterBody = request().body().asJson();
        DocumentInformation docsInfos = Json.fromJson(parameterBody.get("document"), DocumentInformation.class);

        if (docsInfos == null) {
            return badRequest("Missing parameter [document]");
        }
        DocumentFile docFile = documentErrorService.downloadErrorDocuments(docsInfos);
        if (docFile != null) {
            //Creation of the stream
            response().setHeader("Content-disposition", "attachment; filename=" + docFile.getFilename());
            response().setHeader("Filename", docFile.getFilename());
            try {
                return ok(docFile.getContent()).as(docFile.getContentType());
            } catch (IOException e) {
                Logger.error("Can't get the content of the database file " + docFile.getId() + " (" + docFile.getFilename() + ")", e);
            }
        }
        Logger.error("Can't get the file of the document: " + docsInfos.getID() + " in the database");
        return badRequest("Can't get the file of the document: " + docsInfos.getID() + " in the database");
    }

    /**
     * Takes an array under "documents" and hands it to the error service as a list; the empty 200
     * only means the call returned.
     */
    @With(BasicAuthenticationAction.class)
    public Result reinterpretErrorDocuments() {
        JsonNode parameterBody = request().body().asJson();
        DocumentInformation[] docsInfos = Json.fromJson(parameterBody.get("documents"), DocumentInformation[].class);
        if (docsInfos == null || docsInfos.length == 0) {
            return badRequest("Missing parameter [documents]");
        }
        documentErrorService.reinterpretErrorDocument(Arrays.asList(docsInfos));
        return Results.ok();
    }

    /**
     * The body key is "docs" while the 400 text names [docsInfos]. The service's boolean result is
     * returned as the text "true" or "false".
     */
    @With(BasicAuthenticationAction.class)
    public Result deleteErrorDocuments() {
        JsonNode parameterBody = request().body().asJson();
        DocumentInformation[] docsInfos = Json.fromJson(parameterBody.get("docs"), DocumentInformation[].class);
        if (docsInfos == null || docsInfos.length == 0) {
            return badRequest("Missing parameter [docsInfos]");
        }
        return ok(Boolean.toString(documentErrorService.deleteErrorDocuments(Arrays.asList(docsInfos))));
    }
    
    /**
     * Requires buyer, thirdPart, documentBeanID and flatDocumentIndexes, with parentTemplateID
     * optional and null by default. The result of getDuplicatedDocuments is returned as JSON.
     */
    @With(BasicAuthenticationAction.class)
    public Result getDuplicatedDocuments() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        } else if (json.get("buyer") == null) {
            return badRequest("Missing parameter [buyer]");
        } else if (json.get("thirdPart") == null) {
            return badRequest("Missing parameter [thirdPart]");
        } else if (json.get("documentBeanID") == null) {
            return badRequest("Missing parameter [documentBeanID]");
        } else if (json.get("flatDocumentIndexes") == null) {
            return badRequest("Missing parameter [flatDocumentIndexes]");
        }
        
        String pBuyer = json.get("buyer").textValue();
        String pThirdPart = json.get("thirdPart").textValue();
        String pDocumentBeanID = json.get("documentBeanID").textValue();
        String pParentTemplateID = null;
        if (json.get("parentTemplateID") != null) {
            pParentTemplateID = json.get("parentTemplateID").textValue();
        }  
        
        FlatDocumentIndexes pFlatDocumentIndexes = Json.fromJson(json.get("flatDocumentIndexes"), FlatDocumentIndexes.class);
        // formatIndexes runs on the parsed indexes before the lookup, so the service receives them
        // after that step rather than as sent.
        pFlatDocumentIndexes.formatIndexes();
        
        return ok(Json.toJson(documentBeanService.getDuplicatedDocuments(pDocumentBeanID, pParentTemplateID, pBuyer, pThirdPart, pFlatDocumentIndexes)));
    }
}
