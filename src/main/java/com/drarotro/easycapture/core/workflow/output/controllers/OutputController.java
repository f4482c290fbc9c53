/*
 * Runs the folder and DMS outputs for one document bean and records the outcome on the bean.
 * sendOutput posts a DoOutput message to the injected output actor without waiting for the work,
 * and apply unpacks such a message into applyPriv. applyPriv sorts the outputs so DMS comes first
 * and runs each one under a lock shared by every instance. It then sets the success or fail state,
 * unlocks the bean and saves it. Folder output may hold a bean as WAITING or send it in a batch
 * with other waiting documents, depending on the WindowsFolder connector's schedule settings.
 * canValidate and getOutputMethods read the "tools.output" configuration list.
 */
package com.drarotro.easycapture.core.workflow.output.controllers;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.inject.Inject;
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.connectors.output.WindowsFolder;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.services.connectors.ConnectorService;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.workflow.output.invoice.InvoiceDMSOutput;
import com.drarotro.easycapture.core.workflow.output.invoice.OutputFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Named;

import play.Logger;

public class OutputController {

    /**
     * Static, so every OutputController in the JVM shares it. Output runs from different instances
     * or threads therefore execute one at a time.
     */
    private static final Object lock = new Object();
    
    private final OutputFolder folderOutput;
    private final InvoiceDMSOutput dmsOutput;
    private final DMSConfigDAO dmsConfigDAO;
    private final DocumentBeanDao documentBeanDao;
    private final Configuration conf;
    private final LogService logService;
    private final IDMSService dmsService;
    private final DocumentBeanService documentBeanService;
    private final MessagesI18n messagesI18n;
    private final ActorRef outputActor;
    private final AppService injectAppService;
    private final ConnectorService connectorService;

    /**
     * Guice calls this private constructor. The actor named "OutputActor" is the target of
     * sendOutput.
     */
    @Inject
    private OutputController(
            @Named("OutputActor") ActorRef pOutputActor,
            OutputFolder pOutputFolder, Configuration pConfiguration, DMSConfigDAO pDMSConfigDAO,
            InvoiceDMSOutput pInvoiceDMSOutput, DocumentBeanDao pDocumentBeanDao,
            AppService pAppService, LogService logService, IDMSService dmsService, DocumentBeanService pDocumentBeanService, MessagesI18n pMessagesI18n, ConnectorService connectorService
    ) {
        this.folderOutput = pOutputFolder;
        this.conf = pConfiguration;
        this.dmsService = dmsService;
        this.logService = logService;
        this.dmsConfigDAO = pDMSConfigDAO;
        this.dmsOutput = pInvoiceDMSOutput;
        this.documentBeanDao = pDocumentBeanDao;
        this.injectAppService = pAppService;
        this.outputActor = pOutputActor;
        this.documentBeanService = pDocumentBeanService;
        this.messagesI18n = pMessagesI18n;
        this.connectorService = connectorService;
    }
    
    /**
     * Any exception thrown by applyPriv is logged and turned into false. If it is thrown before
     * the bean state is set, the bean is neither updated nor saved.
     */
    public boolean apply(OutputActorMessage.DoOutput msg)  {
        try {
            return applyPriv(msg.bean, msg.user, msg.automatically, msg.failState, msg.successState, msg.standardOutputs);
        } catch(Exception e) {
            Logger.error("Error in Output controller", e);
        }
        
        return false;
    }

    /**
     * Send the message to the sub actor (Non blocking)
     *
     * @param bean Bean to output
     * @param user User who do the output
     * @param automatically If in a workflow
     * @param failState State if the output failed
     * @param successState State if the output succeeded
     * @param standardOutputs List of output to process
     */
    public void sendOutput(DocumentBean bean, String user, boolean automatically, DocumentState failState, DocumentState successState, List<StandardOutput> standardOutputs)  {
        try {
            // The future returned by ask is dropped, so this returns at once. The 1000 ms timeout
            // only bounds that future, not the output work. The caller never learns whether the
            // output succeeded.
            Patterns.ask(outputActor, new OutputActorMessage.DoOutput(bean, user, automatically, failState, successState, standardOutputs), 1000L);
        } catch(Exception e) {
            Logger.error("Failed to output", e);
        }        
    }

    /**
     * Handle output for an extern task and for a dms user
     * External task will be reset
     *
     * @param user User who send validation
     * @param bean DB Bean
     * @return True if handled
     */
    public boolean handleExternTaskValidation(OBUser user, DocumentBean bean) {
        // The && chain ensures validateTaskForDocument runs only for a DMS-only user with a
        // non-null bean that has an external task. Only when the DMS accepts the task is the task
        // cleared and the bean saved. Every other case returns false and saves nothing.
        if(DMSUser.onlyDMSDocument(user) && bean != null && bean.getExternalTask() != null && dmsService.validateTaskForDocument(bean, bean.getExternalTask(), (DMSUser)user)) {
            bean.resetExternalTask();

            documentBeanDao.save(bean);

            return true;
        } 

        return false;
    }
        
    private boolean applyPriv(DocumentBean bean, String user, boolean automatically, DocumentState failState, DocumentState successState, List<StandardOutput> standardOutputs)  {
        // Starts true, so an empty output list leads to the success state.
        boolean sendSuccess = true;

        // Ensure DMS is done first
        reorderOutpoutsByPriority(standardOutputs);

        // Block output creation
        synchronized(lock) {
            // Only FOLDER and DMS change the result. Any other output type falls through the
            // switch and has no effect.
            for(StandardOutput output : standardOutputs) {
                switch(output.getOutputType()) {
                    case FOLDER:
                        if(!handleFolderOutput(bean, user, automatically))
                            sendSuccess = false;
                    break;

                    case DMS:
                        // The handler is called before the && check, so DMS output still runs
                        // after an earlier failure. Example: DMS fails and FOLDER succeeds, so the
                        // result is false.
                        sendSuccess = handleDMSOutpur(bean, user, automatically) && sendSuccess;
                    break;
                }
            }
        }
        
        if(sendSuccess)  {
            // Remove image from bean for video coding mode 
            if(injectAppService.getApplicationMode().equals("VIDEOCODAGE") && bean != null) {
                documentBeanService.removeUnnecessaryDataAroundBean(bean);
            }
            
            bean.setState(successState);
        } else {
            bean.setState(failState);
        }
        
        // The bean is unlocked and saved on both paths. This also persists any DocumentOutput that
        // a handler set on the bean.
        bean.setLocked(false);
        documentBeanDao.save(bean);
        
        return sendSuccess;
    }
    
    private boolean handleDMSOutpur(DocumentBean bean, String user, boolean automatically) {
        // The refreshed bean returned here is the one sent to the DMS and used for the log
        // entries.
        bean = documentBeanService.refreshBuyerAndThirdPart(bean);

        if(dmsOutput.apply(bean))  {
            // A missing DMS id becomes an empty string, so the log text ends in ": ".
            String idDMS = bean.getIDDMS() != null ? bean.getIDDMS() : "";
            if(automatically)
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.send.automatically.dms") + ": "+idDMS, Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, bean.getId(), user));
            else
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.send.manually.dms")+ ": "+idDMS, Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, bean.getId(), user));
            return true;
        } else {
            // The same failure message key is used for automatic and manual sends.
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.send.manually.dms.failed"), Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, bean.getId(), user));
            return false;
        }
    }

    private boolean handleFolderOutput(DocumentBean bean, String user, boolean automatically) {
        // A folder output already marked SENT counts as success without touching the connector.
        DocumentOutput previousOutput = bean.getOutput(DocumentOutput.OUTPUT_TYPE.FOLDER);

        // Already send
        if(previousOutput != null && previousOutput.getState() == DocumentOutput.STATE.SENT)
            return true;

        final WindowsFolder connector = connectorService.getSpecificConnector(WindowsFolder.class);

        // With no WindowsFolder connector available, the folder output fails.
        if(connector == null) {
            return false;
        }

        // Simply send documents if not in schedule mode
        if(!connector.getScheduledExport()) {
            // In non-scheduled mode folderOutput is not called here. The bean only gets a WAITING
            // folder output, which applyPriv then saves.
            bean.setOutput(new DocumentOutputFolder(DocumentOutput.STATE.WAITING));
            return true;
        }

        // List of scheduled documents to send 
        List<DocumentBean> beans = new ArrayList<>();

        beans.add(bean);

        // Other waiting documents are gathered only when the threshold is above 1. With a
        // threshold of 1 the current bean alone already meets it.
        if(connector.getNbScheduledDocuments() > 1) {
            switch(connector.getGatherOption()) {
                case BUYER:
                    if(bean.getBuyer() != null)
                        documentBeanDao.getWaitingDocumentsByBuyer(bean.getBuyer().getId()).forEach(beans::add);
                break;

                case THIRDPART:
                    if(bean.getThirdPart() != null)
                        documentBeanDao.getWaitingDocumentsByThirdPart(bean.getThirdPart().getId()).forEach(beans::add);
                break;

                case DOCUMENT_TYPE:
                    documentBeanDao.getWaitingDocumentsByDocumentType(bean.getDocumentType()).forEach(beans::add);
                break;

                case ALL:
                    documentBeanDao.getWaitingDocuments().forEach(beans::add);
                break;
            }
        }

        
        // Example: with a threshold of 5 and BUYER gathering, the current bean plus 3 waiting
        // buyer documents makes 4. The bean is marked WAITING and the method returns true. When a
        // later run brings the count to 5, all five are sent together.
        if(beans.size() >= connector.getNbScheduledDocuments()) {
            // Each batched bean is refreshed before folderOutput writes the batch.
            beans.forEach(documentBeanService::refreshBuyerAndThirdPart);

            if(folderOutput.apply(beans))  {
                if(automatically)
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.send.automatically.folder"), Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, String.join(";",beans.stream().map(DocumentBean::getId).collect(Collectors.toList())), user));
                else
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.send.manually.folder"), Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, String.join(";",beans.stream().map(DocumentBean::getId).collect(Collectors.toList())), user));

                // Remove image from bean for video coding mode 
                if(injectAppService.getApplicationMode().equals("VIDEOCODAGE")) {
                    beans.forEach(documentBeanService::removeUnnecessaryDataAroundBean);
                }
                
                return true;
            } else {
                // The failure log names only the current bean, not the rest of the batch.
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.send.manually.folder.failed"), Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, bean.getId(), user));
                return false;
            }
        } else {
            bean.setOutput(new DocumentOutputFolder(DocumentOutput.STATE.WAITING));
            return true;
        }
    }
    
    /**
     * Sorts the caller's list in place, so it must be modifiable. DMS entries move ahead of the
     * others, and List.sort is stable, so entries of the same type keep their order. Example:
     * [FOLDER, DMS] becomes [DMS, FOLDER].
     */
    private void reorderOutpoutsByPriority(List<StandardOutput> standardOutputs) {
        standardOutputs.sort((StandardOutput o1, StandardOutput o2) -> {
            if(o1.getOutputType() == o2.getOutputType())
                return 0;
            
            return o1.getOutputType() == OutputType.DMS ? -1 : 1;
        });
    }

    /**
     * Validation is allowed outright when "DMS" is not among the configured outputs. Otherwise it
     * needs a stored DMS config with its canValidate flag set and a successful connection check.
     * The config is loaded into the service before that check.
     */
    public boolean canValidate() {
        List<String> listOutput = getOutputMethods();
        
        if(listOutput.contains("DMS")) {
            DMSConfig dmsConfig = dmsConfigDAO.getDMSConfig();

            if(dmsConfig != null) {
                if(dmsConfig.isCanValidate()) {
                    dmsService.initDMSConfig(dmsConfig);

                    return dmsService.checkConnexion();
                }
            }

            return false;
        } 
        
        return true;
    }

    public List<String> getOutputMethods() {
        // Returns a fixed-size list backed by the configured "tools.output" array.
        return Arrays.asList(conf.getStringArray("tools.output"));
    }
}
