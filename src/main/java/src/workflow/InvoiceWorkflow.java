/*
 * Runs the capture workflow for an invoice document bean. apply hands off to applyPriv, which
 * counts the document against the licence unless it is being reinterpreted, picks a template, and
 * then either extracts indexes again or only re-checks duplicates. Extraction collects plain
 * indexes, restriction-based indexes and article lines through IndexesFinder and merges them into
 * one FlatDocumentIndexes. It then adds empty entries for active extractors with no value and
 * applies default values, scripted indexes, formatting and trimming. The bean is finally marked
 * WORKFLOW_DONE, saved through the DAO and passed to sendAutomatically, which may push it to the
 * configured outputs.
 */
package src.workflow;

import com.google.inject.Inject;
import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAOUtil;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.LicencesInfoDAOmongoImpl;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.StandardOutput;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.easycapture.core.workflow.output.controllers.OutputActorMessage;
import com.drarotro.easycapture.core.workflow.output.controllers.OutputController;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import play.Logger;
import play.libs.Json;

import src.workflow.finder.IndexesFinder;
import src.workflow.finder.ScriptedIndexesFinder;

/**
 * Every collaborator is field-injected by Guice, so instances must come from the injector; one
 * built with new would have all these fields null.
 */
public class InvoiceWorkflow implements BeanWorkflow {

    @Inject
    private DocumentBeanDao docBeanDao;
    @Inject
    private DocumentDetectionDao documentDetectionDao;

    @Inject
    private AssociatedTemplateService associatedTemplateService;
    @Inject
    private GeneralWorkflowFacade facade;
    @Inject
    private AppInformationDAO appInformationDao;
    @Inject
    private AppService injectAppService;
    @Inject
    private TemplateLoader templateloader;
    @Inject
    private LogService logService;
    @Inject
    private OutputController outputController;
    @Inject
    private MessagesI18n messagesI18n;

    @Inject
    private BuyerService buyerService;
    @Inject
    private ThirdPartService thirdPartService;

    @Inject
    private IndexesFinder indexFinder;
    @Inject
    private ScriptedIndexesFinder scriptedIndexesFinder;
    @Inject
    private DocumentBeanService documentBeanService;

    @Override
    public void apply(DocumentBean bean, boolean needCheckDuplicate, boolean pForceIndexInterpretation) {
        // needCheckDuplicate only matters when no extraction happens, because the extraction
        // branch checks duplicates whatever this flag says.
        applyPriv(bean, needCheckDuplicate, pForceIndexInterpretation);
    }

    /**
     * Increments the licence document counter; returns false when it cannot be reached.
     */
    private boolean increaseDocumentCounter() {
        try {
            // A fresh DAO is built on each call, and only the UnknownHostException declared by
            // getAppMongoDatabase is caught; it is logged and turned into false.
            LicencesInfoDAO _licencesInfoDAO = new LicencesInfoDAOmongoImpl(MongoUtil.getAppMongoDatabase());
            return LicencesInfoDAOUtil.increaseNbDoc(_licencesInfoDAO);
        } catch (UnknownHostException e) {
            Logger.error("Can not increase document counter", e);
        }
        return false;
    }

    private void applyPriv(DocumentBean bean, boolean needCheckDuplicate, boolean pForceIndexInterpretation) {
        // The incoming state is read before it is overwritten with WORKFLOW_DONE. The flag limits
        // licence counting, the creation date and the end log to the first interpretation.
        boolean reinterpretation = bean.getState() == DocumentState.REINTERPRETATION;
        if (!reinterpretation) {
            increaseDocumentCounter();
        }
        Logger.info("Start invoice workflow");
        RDocument rdocument = bean.getRdocument();
        // The RDocument gets its detection DAO before any finder reads it.
        rdocument.setDocumentDetectionDao(documentDetectionDao);
        if (reinterpretation) {
            // The bean is replaced by the one the service returns, so template selection uses the
            // refreshed buyer and third part.
            bean = documentBeanService.refreshBuyerAndThirdPart(bean);
        }
        Template template = getTemplate(bean);
        // && binds tighter than ||, so this reads (force && template != null) ||
        // needIndexReinterpretation. needIndexReinterpretation is false for a null template, so
        // extraction never runs without a template, even when forced.
        if (pForceIndexInterpretation && template != null || needIndexReinterpretation(bean, template)) {
            Logger.info("Find indexes related to invoice");
            lookingForIndex(bean, rdocument, template);
            checkDuplicate(bean, template);
        } else if (needCheckDuplicate) {
            checkDuplicate(bean, template);
        }
        // Locked is cleared here, before sendAutomatically tests it. Setting saved to false makes
        // the next hash comparison in needIndexReinterpretation apply to this bean.
        bean.setState(DocumentState.WORKFLOW_DONE);
        bean.setLocked(false);
        bean.setSaved(false);
        if (!reinterpretation) {
            bean.setCreation(new Date());
        }
        // The bean is saved before any automatic sending, so the stored copy is in WORKFLOW_DONE
        // whatever the output step does later.
        docBeanDao.save(bean);
        sendAutomatically(bean, template);
        if (!reinterpretation) {
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.end.interpret"), Log.ACTION.INTERPRET, Log.TOPIC.DOCUMENTS, bean.getId(), "CAPTURE_SYSTEM"));
        }
    }

    /**
     * One check.
     * Does the template has been modified ?
     *
     * @param bean
     * @param template
     * @return true si nouvelle interpretation
     */
    private boolean needIndexReinterpretation(DocumentBean bean, Template template) {
        // A saved bean falls through to true. An unsaved bean needs extraction only when the
        // template hash changed, and the new hash is written onto it as a side effect. Example: a
        // stored hash of 42 with a template hash of 42 gives false; a template hash of 57 stores
        // 57 and returns true.
        if (bean == null || template == null) {
            return false;
        } else if (!bean.isSaved()) {
            //check if template hash have changed
            int newTemplateHash = template.calculHash();
            if (newTemplateHash == bean.getHashTemplate()) {
                return false;
            }
            bean.setHashTemplate(newTemplateHash);
        }
        return true;
    }

    private void lookingForIndex(DocumentBean bean, RDocument rdocument, Template template) {
        long startIndexFinder = System.currentTimeMillis();
        List<IndexInfo> indexInfos = indexFinder.getIndexesWithoutRules(rdocument, template, bean.getBuyer(), bean.getThirdPart());
        // The restriction-based indexes are appended to the list returned by
        // getIndexesWithoutRules, so that list must be mutable.
        indexInfos.addAll(indexFinder.getOtherIndexeFromRestriction(rdocument, template, bean.getBuyer(), bean.getThirdPart()));
        long startArticleLine = System.currentTimeMillis();
        Logger.debug("Time to find indexes: " + (startArticleLine - startIndexFinder) + " ms");
        List<ArticleLineInfo> articlesLines = indexFinder.getArticleLines(rdocument, template, bean.getBuyer(), bean.getThirdPart());
        Logger.debug("Time to find article lines : " + (System.currentTimeMillis() - startArticleLine) + " ms");
        // Merging happens before default values, so the defaults also see the empty entries added
        // for unfilled extractors.
        FlatDocumentIndexes flatDocumentIndexes = buildFlatDocumentDetection(indexInfos, articlesLines, template);
        indexFinder.addDefaultValues(flatDocumentIndexes, template);
        long startScriptedIndexes = System.currentTimeMillis();
        // The scripted finder returns the object used from here on. Formatting and trimming come
        // after it, so scripted values are normalised too.
        flatDocumentIndexes = scriptedIndexesFinder.calculateScriptedIndexes(flatDocumentIndexes, template, bean);
        flatDocumentIndexes.formatIndexes();
        flatDocumentIndexes.trimValues();
        Logger.debug("Time to find scripted indexes: " + (System.currentTimeMillis() - startScriptedIndexes) + " ms");
        bean.setFlatDocumentIndexes(flatDocumentIndexes);
    }

    private FlatDocumentIndexes buildFlatDocumentDetection(List<IndexInfo> indexInfos, List<ArticleLineInfo> articleLineInfos, Template template) {
        FlatDocumentIndexes flatDocumentIndexes = new FlatDocumentIndexes();
        flatDocumentIndexes.addAllInfos(indexInfos);
        // Article lines may be null and are then skipped. The index list itself is not
        // null-checked.
        if (articleLineInfos != null) {
            flatDocumentIndexes.addAllInfos(articleLineInfos);
        }
        // The guard tests getExtractors(), but the loop walks getActiveExtractors().
        if (template != null && template.getExtractors() != null) {
            for (DocIndexExtractor ext : template.getActiveExtractors()) {
                addEmptyIndexInfoFromExtractor(flatDocumentIndexes, ext);
            }
        }
        return flatDocumentIndexes;
    }

    private void addEmptyIndexInfoFromExtractor(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexExtractor pExtractor) {
        if (pExtractor instanceof DocIndexExtractorImpl) {
            DocIndexExtractorImpl indexExtractor = (DocIndexExtractorImpl) pExtractor;
            // An empty entry is added only when no info with this id exists, so extracted values
            // are never replaced or duplicated. Extractor types other than these three are
            // ignored.
            if (pFlatDocumentIndexes.getIndexInfoByID(indexExtractor.getId()) == null) {
                pFlatDocumentIndexes.addInfos(indexExtractor.buildIndexInfo());
            }
        } else if (pExtractor instanceof DocIndexExtractorSimpleGroup) {
            addEmptyIndexInfoInGroup(pFlatDocumentIndexes, (DocIndexExtractorSimpleGroup) pExtractor);
        } else if (pExtractor instanceof DocIndexArticleLine) {
            addEmptyIndexInfoInArticleLines(pFlatDocumentIndexes, (DocIndexArticleLine) pExtractor);
        }
    }


    private void addEmptyIndexInfoInArticleLines(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexArticleLine pLineExtractor) {
        // Only existing lines are padded. For each active column extractor, every line that lacks
        // that column gets an empty entry, and no lines are created, so a table with no detected
        // lines stays empty.
        List<ArticleLineInfo> articleLineInfos = pFlatDocumentIndexes.getArticleLines(pLineExtractor.getId());
        for (DocIndexExtractorImpl extractor : pLineExtractor.getDocIndexExtractorImplsActivated()) {
            for (ArticleLineInfo lineInfo : articleLineInfos) {
                if (lineInfo.getIndexInfoByID(extractor.getId()) == null) {
                    lineInfo.addIndexInfo(extractor.buildIndexInfo());
                }
            }
        }
    }

    private void addEmptyIndexInfoInGroup(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexExtractorSimpleGroup pGroupExtractor) {
        // maxIdUnit is the highest unit number among infos that belong to this group's active
        // extractors, or 1 when there are none, so a group always gets at least one unit. Example:
        // extractors A and B, with A found in units 1 and 3, give maxIdUnit 3. A gains an empty
        // unit 2 and B gains units 1 to 3, which makes four entries.
        int maxIdUnit = pFlatDocumentIndexes.getIndexInfosFilter()
                .stream()
                .filter(i -> pGroupExtractor.getDocIndexExtractorImplsActivated()
                        .stream()
                        .anyMatch(idx -> idx.getId().equals(i.getId())))
                .mapToInt(AIndexInfo::getIdUnit)
                .max()
                .orElse(1);
        for (DocIndexExtractorImpl extractor : pGroupExtractor.getDocIndexExtractorImplsActivated()) {
            for (int i = 1; i <= maxIdUnit; i++) {
                if (pFlatDocumentIndexes.getIndexInfoByID(extractor.getId(), i) == null) {
                    IndexInfo newIndexInfo = extractor.buildIndexInfo();
                    // Each new entry is tagged with its unit so it joins the right repetition of
                    // the group.
                    newIndexInfo.setIdUnit(i);
                    pFlatDocumentIndexes.addInfos(newIndexInfo);
                }
            }
        }
    }

    /**
     * Selection order: the buyer's template for the bean's template id, returned at once if its
     * custom type is BUYER. Otherwise the third-party template is used if one exists, and failing
     * that the buyer's template. Without a buyer, or without a buyer template, the generic default
     * for the document type is loaded. The third-party template is never consulted without a buyer
     * template.
     */
    private Template getTemplate(DocumentBean bean) {
        Buyer buyer = bean.getBuyer();
        ThirdPart thirdPart = bean.getThirdPart();
        if (buyer != null) {
            Template template = associatedTemplateService.loadIndexesByBuyer(buyer, bean.getTemplateID());
            if (template != null) {
                // Null is checked first because getCustomType may return null.
                if (template.getCustomType() != null && template.getCustomType().equals(CustomType.BUYER)) {
                    return template;
                }
                if (thirdPart != null) {
                    Template thirdPartTemplate = associatedTemplateService.loadIndexesByThirdPart(thirdPart, bean.getTemplateID());
                    if (thirdPartTemplate != null) {
                        return thirdPartTemplate;
                    }
                }
                return template;
            }
        }
        return templateloader.loadDefaultIndexesGenericTemplateByType(bean.getDocumentType());
    }

    /**
     * Send the document to configured outputs.
     *
     * @param bean
     * @param template
     * @return
     */
    private boolean sendAutomatically(DocumentBean bean, Template template) {
        // Sending needs a template with auto-send on, a bean that is neither duplicated nor
        // locked, and a complete bean according to the template.
        if (bean != null
                && template != null
                && template.getAutoSend()
                && !bean.isDuplicated()
                && !bean.isLocked()
                && documentBeanService.checkIsComplete(bean, template)) {

            // The full index set is logged as JSON before sending.
            logService.sendAddLog(new Log(Json.toJson(bean.getFlatDocumentIndexes()).toString(), Log.ACTION.INTERPRET, Log.TOPIC.DOCUMENTS, bean.getId(), "CAPTURE_SYSTEM"));
            DocumentState successState = DocumentState.VIDEOCODAGE_DONE;
            // ENTRY_DONE is recorded for the system user even when the check below sends nothing.
            bean.getDocStatesManager().addDocState("CAPTURE_SYSTEM", "CAPTURE_SYSTEM", DocumentState.ENTRY_DONE);
            List<StandardOutput> outputs = appInformationDao.getAppInformation().getStandardOutputFromUsage(AppInformation.OUTPUT.AFTER_VIDEOCODAGE);
            // Sending happens when outputs are configured for AFTER_VIDEOCODAGE or accounting is
            // disabled. Example: accounting enabled and no such outputs means nothing is sent, yet
            // the method still returns true.
            if (!outputs.isEmpty() || !template.getAccountingEnable()) {
                Logger.debug("Send invoice " + bean.getFilename() + " and clean previews.");
                // The state becomes DOCUMENT_FINAL in VIDEOCODAGE application mode or without
                // accounting; otherwise it stays VIDEOCODAGE_DONE.
                if (injectAppService.getApplicationMode().equals("VIDEOCODAGE") || !template.getAccountingEnable()) {
                    successState = DocumentState.DOCUMENT_FINAL;
                }
                // The output actor is told to move the bean from WORKFLOW_DONE to the chosen
                // success state through the selected outputs.
                outputController.apply(new OutputActorMessage.DoOutput(bean, "CAPTURE_SYSTEM", true, DocumentState.WORKFLOW_DONE, successState, outputs));
            }
            return true;
        }
        return false;
    }

    /**
     * Mettre à jour les doublons du bean.
     *
     * @param bean
     * @param template
     */
    private void checkDuplicate(DocumentBean bean, Template template) {
        long startCheck = System.currentTimeMillis();
        try {
            // Any exception is logged and swallowed, so a failed duplicate check never stops the
            // workflow, and the bean is still saved.
            documentBeanService.checkDuplicate(bean, template);
        } catch (Exception e) {
            Logger.error("Can not process check duplication", e);
        } finally {
            // The timing is logged in finally, so it is reported on failure as well.
            long endCheck = System.currentTimeMillis();
            Logger.debug("Time duration checkDuplicate: " + (endCheck - startCheck) + " ms");
        }
    }

}
