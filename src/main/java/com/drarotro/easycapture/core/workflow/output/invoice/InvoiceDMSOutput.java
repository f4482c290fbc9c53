/*
 * Sends one document to the DMS, together with a metadata map built from the DMS type binding for
 * the document's type. For each metadata binding, applyPriv fills a value keyed by the DMS
 * metadata id. The value comes from a built-in source chosen by the capture field name, or else
 * from the buyer's additional information and the document's flat indexes. It then copies the
 * stored file to a temporary PDF and passes both to the DMS service. When the config or the type
 * binding is missing, it marks the bean with a FAILED DMS output and returns false. The list form
 * stops at the first document that fails.
 */
package com.drarotro.easycapture.core.workflow.output.invoice;

import com.google.inject.Inject;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocStateStatus;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.output.WorkflowOutput;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

import play.Logger;

public class InvoiceDMSOutput implements WorkflowOutput {

    /**
     * Capture field ids that select the built-in metadata sources in applyPriv's switch. Any other
     * id is looked up in buyer additional information and flat indexes.
     */
    public static final String DMS_BUYER_INDEX = "BUYER_INDEX";
    public static final String DMS_TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final String DMS_THIRDPART_INDEX = "THIRDPART_INDEX";
    public static final String DMS_DOCUMENT_NUMBER = "DOCUMENT_NUMBER";
    public static final String DMS_HANDLING_DATE = "HANDLING_DATE";
    public static final String DMS_DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String DOCUMENT_VALIDATOR = "VALIDATOR";
    public static final String DOCUMENT_ACCOUNTANT = "ACCOUNTANT";

    private final DocumentFileDao fsdao;
    private final DMSConfigDAO dmsDAO;
    private final AccountEntryDAO entryDAO;
    private final AppInformationDAO appInformationDAO;
    private final DocumentTypeDAO documentTypeDAO;
    private final LedgerTypeDAO ledgerTypeDAO;
    private final IDMSService dmsService;
    private final AssociatedTemplateService associatedTemplateService;

    /**
     * A single space, written for metadata that is required by the binding but has no value.
     */
    private static final String DEFAULT_DMS_VALUE=" ";


    @Inject
    public InvoiceDMSOutput(DocumentFileDao fsdao, AccountEntryDAO entryDAO, DMSConfigDAO dmsDAO, IDMSService dmsService, AssociatedTemplateService associatedTemplateService, AppInformationDAO appInformationDAO, DocumentTypeDAO documentTypeDAO, LedgerTypeDAO ledgerTypeDAO) {
        this.fsdao = fsdao;
        this.dmsDAO = dmsDAO;
        this.entryDAO = entryDAO;
        this.dmsService = dmsService;
        this.appInformationDAO = appInformationDAO;
        this.documentTypeDAO = documentTypeDAO;
        this.ledgerTypeDAO = ledgerTypeDAO;

        this.associatedTemplateService = associatedTemplateService;
    }

    /**
     * Only IOException is caught and turned into false. Runtime exceptions reach the caller.
     */
    @Override
    public boolean apply(DocumentBean bean) {
        try {
            return applyPriv(bean);
        } catch (IOException e) {
            Logger.error("Invoice DMS output error", e);
        }
        return false;
    }

    /**
     * Apply dms ouput for each bean, return true only if all outputs are successful
     *
     * @param beans List of beans to output
     * @return True if all outputs are successful
     */
    @Override
    public boolean apply(List<DocumentBean> beans) {
        if(beans == null)
            return false;
        
        // allMatch stops at the first false, so later beans are not sent. An empty list returns
        // true.
        return beans.stream().allMatch(this::apply);
    }

    private boolean applyPriv(DocumentBean bean) throws IOException {
        // Stays false unless sendFileToDMS is reached and reports success.
        boolean result = false;
        
        DMSConfig dmsConfig = dmsDAO.getDMSConfig();
        
        AccountEntry accountEntry = entryDAO.getLastFromDocumentBean(bean.getId());

        AppInformation appInfo = appInformationDAO.getAppInformation();
        // A default processor is used when no application information is stored.
        ForbiddenCharProcess forbiddenCharProcess= new ForbiddenCharProcess();
        if (appInfo != null){
            forbiddenCharProcess = appInfo.getForbiddenCharProcess();
        }
        // Insertion order follows the binding order. A later put on the same key replaces the
        // earlier value.
        LinkedHashMap<String,String> listMetadatasValue = new LinkedHashMap<>();
        FlatDocumentIndexes flatDocumentIndexes = bean.getFlatDocumentIndexes();
        Buyer buyer = bean.getBuyer();
        ThirdPart thirdPart = bean.getThirdPart();

        // Index dates are read as dd/MM/yyyy and written as MM/dd/yyyy, which swaps the positions
        // of day and month. Non-lenient parsing rejects impossible dates, such as day 31 of month
        // 02, instead of rolling them over.
        SimpleDateFormat toFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy");
        toFormat.setLenient(false);
        fromFormat.setLenient(false);

        if(dmsConfig != null) {
            // The binding is chosen by document type. A null binding sends control to the FAILED
            // branch.
            DMSTypeBind dmsTypeBind = dmsConfig.getDmsTypeByType(bean.getDocumentType());
            if(dmsTypeBind!=null) {
                for (DMSMetadataBind binding : dmsTypeBind.getMetadatas()) {
                    String idDMSKey = binding.getIdDMSMetadata();
                    
                    // A binding with no capture field still gets a key, holding the single-space
                    // default.
                    if(binding.getIdCaptureField()==null) {
                        listMetadatasValue.put(idDMSKey, DEFAULT_DMS_VALUE);
                        continue;
                    }
                    
                    switch (binding.getIdCaptureField()) {
                    // Names go through replaceForbiddenCharDMS before reaching the DMS.
                    case DMS_BUYER_INDEX:
                        listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(buyer.getName()));
                        break;
                        
                    // Unlike most cases, no key is written when there is no template id or the
                    // template cannot be loaded.
                    case DMS_TEMPLATE_NAME:
                        if(bean.getTemplateID() != null) {
                            Template template = associatedTemplateService.loadIndexesByBuyer(buyer, bean.getTemplateID());
                            if (template != null) {
                                listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(template.getName()));
                            }
                        }
                        break;

                    case DMS_THIRDPART_INDEX:
                        listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(thirdPart.getName()));
                        break;
                        
                    case DMS_DOCUMENT_NUMBER:
                        // The document number is written in decimal.
                        listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(Long.toString(bean.getDocumentNumber())));
                        break;

                    case DMS_HANDLING_DATE:
                        // The creation date is written as MM/dd/yyyy without forbidden-character
                        // processing.
                        listMetadatasValue.put(idDMSKey, toFormat.format(bean.getCreation()));
                        break;
                    case DMS_DOCUMENT_TYPE:
                        // An unknown document type gives an empty string, not the single-space
                        // default.
                        DocumentType docType=documentTypeDAO.getByID(bean.getDocumentType());
                        String docTypeStr=docType!= null?docType.getName():"";
                        listMetadatasValue.put(idDMSKey, docTypeStr);
                        break;

                    case DOCUMENT_VALIDATOR:
                        // Takes the user recorded for the VIDEOCODAGE_DONE state, or an empty
                        // string when that state has no status.
                        DocStateStatus docStateStatusValidator = bean.getDocStatesManager().getByDocState(DocumentState.VIDEOCODAGE_DONE);
                        String validatorName=docStateStatusValidator!= null?docStateStatusValidator.getUserName():"";
                        listMetadatasValue.put(idDMSKey, validatorName);
                        break;
                    case DOCUMENT_ACCOUNTANT:
                        // Same lookup as above, using the ENTRY_DONE state.
                        DocStateStatus docStateStatusAccountant = bean.getDocStatesManager().getByDocState(DocumentState.ENTRY_DONE);
                        String accoutantName=docStateStatusAccountant!= null?docStateStatusAccountant.getUserName():"";
                        listMetadatasValue.put(idDMSKey, accoutantName);
                    break;
                        
                    case "FINANCIAL_PERIOD_ENDDATE":
                        // Period dates come from the latest account entry of the document. Without
                        // an entry or a period, the single-space default is used.
                        if(accountEntry!=null&&accountEntry.getFinancialPeriod()!=null)
                            listMetadatasValue.put(idDMSKey, toFormat.format(accountEntry.getFinancialPeriod().getEndDate()));
                        else
                            listMetadatasValue.put(idDMSKey,DEFAULT_DMS_VALUE);
                        break;
                    case "FINANCIAL_PERIOD_STARTDATE":
                        if(accountEntry!=null&&accountEntry.getFinancialPeriod()!=null)
                            listMetadatasValue.put(idDMSKey, toFormat.format(accountEntry.getFinancialPeriod().getStartDate()));
                        else
                            listMetadatasValue.put(idDMSKey,DEFAULT_DMS_VALUE);
                        break;
                    case "LEDGER_NAME":
                        // Ledger name and code come from the latest account entry's ledger, with
                        // the single-space default when either is absent.
                        if(accountEntry!=null&&accountEntry.getLedger()!=null)
                            listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(accountEntry.getLedger().getName()));
                        else
                            listMetadatasValue.put(idDMSKey,DEFAULT_DMS_VALUE);
                        break;
                    case "LEDGER_CODE":
                        if(accountEntry!=null&&accountEntry.getLedger()!=null)
                            listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(accountEntry.getLedger().getCode()));
                        else
                            listMetadatasValue.put(idDMSKey,DEFAULT_DMS_VALUE);
                        break;
                    case "LEDGER_TYPE":
                        if(accountEntry!=null&&accountEntry.getLedger()!=null) {
                            // A ledger type id with no stored type yields an empty name, which is
                            // still passed through replaceForbiddenCharDMS.
                            LedgerType ledgerType = ledgerTypeDAO.getByID(accountEntry.getLedger().getLedgerType());
                            String ledgerTypeStr = ledgerType != null ? ledgerType.getName() : "";
                            listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(ledgerTypeStr));
                        }
                        else
                            listMetadatasValue.put(idDMSKey,DEFAULT_DMS_VALUE);
                        break;
                    default:
                        // Any other capture field id is matched first against the buyer's
                        // additional information and then against the flat indexes. Later puts
                        // overwrite earlier ones, so a matching index wins over additional
                        // information, and among additional entries with the same id the last one
                        // wins.
                        if(buyer.getAdditionalInformations() != null)  {
                            for(AdditionalInformation entry : buyer.getAdditionalInformations()) {
                                if(entry.getId().equals(binding.getIdCaptureField())) {
                                    if(entry.getValue() != null && !entry.getValue().isEmpty()) {
                                        listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(entry.getValue()));
                                    } else {
                                        listMetadatasValue.put(idDMSKey, DEFAULT_DMS_VALUE);
                                    }
                                } 
                            }
                        }

                        for(IndexInfo info : flatDocumentIndexes.getIndexInfosFilter())  {
                            String indexID=info.getId();
                            // Repeated index units get a suffix of unit minus one. Example: id "X"
                            // with idUnit 1 stays "X", and with idUnit 3 becomes "X_2".
                            if(info.getIdUnit() > 1)
                                indexID += "_"+(info.getIdUnit() - 1);
                            if(indexID.equals(binding.getIdCaptureField())) {
                                if(info.getValue()!=null && info.getValue().getText()!=null && !info.getValue().getText().isEmpty() ) {
                                    // DATE values are reformatted and fall back to an empty string
                                    // when parsing fails. VARCHAR values go through
                                    // forbidden-character processing. Other types are written as
                                    // they are.
                                    if(binding.getDocIndexType()==DocIndexType.DATE)
                                        try {
                                            listMetadatasValue.put(idDMSKey, toFormat.format(fromFormat.parse(info.getValue().getText())));
                                        }
                                        catch (Exception e)  {
                                            Logger.debug("Failed to fill DMS metada : "+binding.getNameDMSMetadata(), e);
                                            listMetadatasValue.put(idDMSKey, "");
                                        }
                                    else {
                                        if(binding.getDocIndexType()==DocIndexType.VARCHAR)
                                            listMetadatasValue.put(idDMSKey, forbiddenCharProcess.replaceForbiddenCharDMS(info.getValue().getText()));
                                        else
                                           listMetadatasValue.put(idDMSKey, info.getValue().getText());
                                    }
                                }
                                else
                                     listMetadatasValue.put(idDMSKey,DEFAULT_DMS_VALUE);
                                // Stops at the first index that matches, so later duplicates are
                                // ignored.
                                break;
                            }
                        }
                        // Ensures every binding ends up with a key, even when nothing matched.
                        if(!listMetadatasValue.containsKey(idDMSKey)) {
                            listMetadatasValue.put(idDMSKey, DEFAULT_DMS_VALUE);
                        }
                    }
                }

                File fileTemp = null;
                // When the bean has no stored file, fileTemp stays null and sendFileToDMS receives
                // null.
                DocumentFile documentFile = fsdao.getById(bean.getFileId());

                try {
                    if(documentFile != null)  {
                        InputStream inputDocumentFile = documentFile.getContent();

                        // The temporary file name is built from the bean id with a ".pdf" suffix.
                        fileTemp = OBFileUtil.createFileInTempFolder(bean.getId(), ".pdf");

                        FileUtils.copyInputStreamToFile(inputDocumentFile, fileTemp);
                    }

                    // The service is configured with the same DMS config that was loaded at the
                    // start of this call.
                    dmsService.initDMSConfig(dmsConfig);

                    // The DMS type id comes from the binding chosen for this document type.
                    result = dmsService.sendFileToDMS(fileTemp, bean, dmsTypeBind.getIdType(), listMetadatasValue);
                } finally {
                    // The temporary copy is removed once sendFileToDMS returns or the copy or send fails.
                    if(fileTemp != null)
                        fileTemp.delete();
                }
            } else {
            	//Pas de correspondance dans le DMS pour ce type
            	bean.setOutput(new DocumentOutputDMS(DocumentOutput.STATE.FAILED, null, null));
            }

            
        } else {
            // No DMS configuration at all gives a FAILED DMS output with null details, and the
            // method returns false.
            bean.setOutput(new DocumentOutputDMS(DocumentOutput.STATE.FAILED, null, null));
        }

        return result;
    }
}
