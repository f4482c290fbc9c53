/*
 * Play controller with authenticated JSON web-service endpoints for invoice documents: filtered
 * listing, export listing and counting, fetching one document, batch lock and unlock, saving
 * extraction zone settings, and saving or validating a document. Each endpoint takes the acting
 * user from the "user" entry of the current request context args. On validation, valide rebuilds
 * the stored bean from the posted InvoiceValidationBean and resolves its template through
 * getFreshTemplateFromBean. It then picks fail and success states from the configured outputs and
 * the user's page rights, and stores account entries through saveAccountsEntries. Finally it
 * either saves the bean or hands it to OutputController to send its outputs.
 */
package controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.facade.bean.InvoiceWorkflowFacade;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentInfoContainer;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.InvoiceValidationBean;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.StandardOutput;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.services.accounting.AccountService;
import com.drarotro.easycapture.core.services.accounting.bundle.BundleService;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.easycapture.core.workflow.output.controllers.OutputController;
import com.drarotro.easycapture.observices.DocumentService;

import controllers.authentication.BasicAuthenticationAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Singleton;

import models.invoice.PlayInvoiceDoc;

import play.Logger;
import play.libs.Json;
import play.mvc.Action;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

@Singleton
public class WSInvoices extends Controller {

	
	/**
	 * Collaborators set once by the injected constructor; being final, none is replaced for the
	 * life of this singleton controller.
	 */
	private final InvoiceWorkflowFacade invoiceFacade;
	private final AppInformationDAO appInformationDAO;
	private final  AccountEntryDAO accountEntryDAO;
	private final AccountEntryBundleDAO accountEntryBundleDAO;
	private final OutputController outputController;
	/**
	 * Used only to read the application mode when choosing the success state in valide.
	 */
	private final AppService injectAppService;
	private final TemplateLoader templateLoader;
	private final LogService logService;
	private final MessagesI18n messagesI18n;
	private final ThirdPartService thirdPartService;
	private final BuyerService buyerService;
	private final BundleService bundleService;
	private final AccountService accountService;
	private final AssociatedTemplateService associatedTemplateService;
	private final DocumentService documentService;
	private final DocumentBeanService documentBeanService;
	

	@Inject
	public WSInvoices(AppInformationDAO appInformationDAO, LogService logService, DocumentService documentService, InvoiceWorkflowFacade invoiceFacade,
					  ThirdPartService thirdPartService,BuyerService buyerService,AccountEntryDAO accountEntryDAO, AccountEntryBundleDAO accountEntryBundleDAO, TemplateLoader templateLoader, AppService pAppService, OutputController pOutputController, MessagesI18n pMessagesI18n, BundleService pBundleService, AccountService pAccountService, AssociatedTemplateService associatedTemplateService, DocumentBeanService pDocumentBeanService) {
		this.logService = logService;
		this.buyerService =buyerService;
		this.thirdPartService =thirdPartService;
		this.appInformationDAO = appInformationDAO;
		this.documentService = documentService;
		this.invoiceFacade = invoiceFacade;
		this.accountEntryDAO = accountEntryDAO;
		this.accountEntryBundleDAO =accountEntryBundleDAO;
		this.injectAppService = pAppService;
		this.templateLoader = templateLoader;
		this.outputController = pOutputController;
		this.messagesI18n = pMessagesI18n;
		this.bundleService = pBundleService;
		this.accountService = pAccountService;
		this.associatedTemplateService = associatedTemplateService;
		this.documentBeanService = pDocumentBeanService;
	}

    /**
     * limit and page arrive as text and go through Integer.parseInt, which throws
     * NumberFormatException on non-numeric input instead of returning a response here.
     */
    @With(BasicAuthenticationAction.class)
    public Result listFiltredDocuments(String limit, String page, String buyer,String pDocumentType, String state) {
        OBUser user = (OBUser)Http.Context.current().args.get("user");

        DocumentInfoContainer res = this.documentService.getFilteredInvoiceDocs(user, Integer.parseInt(limit), Integer.parseInt(page), buyer, pDocumentType, state);

        // A null container from the document service is reported as a 500 with a plain-text
        // message.
        if (res != null) {
            return Action.ok(Json.toJson(res));
        } else {
            return internalServerError("can't serve list of documents.");
        }
    }
    
    /**
     * Unlike listFiltredDocuments, limit and page are already typed as int, so no parsing happens
     * in this method.
     */
    @With(BasicAuthenticationAction.class)
    public Result listFiltredDocumentsToExport(int limit, int page, String buyer, String pDocumentType) {
        OBUser user = (OBUser)Http.Context.current().args.get("user");

        List<DocumentInformation> res = this.documentService.getDocumentToExport(user, limit, page, buyer, pDocumentType);

        if (res != null) {
            return Action.ok(Json.toJson(res));
        } else {
            return internalServerError("can't serve list of documents.");
        }
    }
    
    @With(BasicAuthenticationAction.class)
    public Result countFiltredDocumentsToExport(String buyer, String pDocumentType) {
        OBUser user = (OBUser)Http.Context.current().args.get("user");

        long res = this.documentService.countDocumentToExport(user, buyer, pDocumentType);

        // The count is sent as a plain-text number, not wrapped in JSON.
        return Action.ok(String.valueOf(res));
    }

    @With(BasicAuthenticationAction.class)
    public Result getDocument(String id) {
    	// The bean is loaded by id and its buyer and third party refreshed before conversion; a
    	// missing bean or a failed template lookup both give null from beanToPlayInvoiceDoc and
    	// therefore a 500.
    	DocumentBean bean = this.documentBeanService.refreshBuyerAndThirdPart(this.documentBeanService.getDocById(id));
    	PlayInvoiceDoc res = beanToPlayInvoiceDoc(bean);

        if (res != null) {
            return Action.ok(Json.toJson(res));
        } else {
            return internalServerError("can't serve file of document " + id);
        }
    }

    /**
     * Expects a body like {"user": ..., "force": ..., "forceReinterpret": ..., "idBeans": [...]},
     * and action selects LOCK or UNLOCK; any other action gives a 500.
     */
    @With(BasicAuthenticationAction.class)
    public Result lockDocument(String action) {
        final JsonNode json = request().body().asJson();

        ObjectNode result = Json.newObject();

        ArrayList<String> idBeans = new ArrayList<>();
        boolean force = false;
        boolean forceReinterpret = false;

        if (json == null) {
            return badRequest("Expecting Json data");
        }

        // The "user" field is a client identifier passed to the facade, separate from the
        // authenticated OBUser read further down.
        if (json.get("user") == null || json.get("user").asText().equals("")) {
            return badRequest("Missing parameter [user]");
        }

        String clientID = json.get("user").asText();

        // A missing flag counts as true, so {"force": false} gives false but omitting "force"
        // gives true; the same rule holds for forceReinterpret.
        if (json.get("force") == null ||json.get("force").asBoolean()) {
            force = true;
        }
        if (json.get("forceReinterpret") == null || json.get("forceReinterpret").asBoolean()) {
            forceReinterpret = true;
        }

        final JsonNode idBeansNode = json.get("idBeans");
        // Each array element is read with asText; an empty array passes this check, changes
        // nothing and still returns SUCCESS.
        if (idBeansNode == null || !idBeansNode.isArray()) {
            return badRequest("Missing parameter [idBeans]");
        }
        for (final JsonNode node : idBeansNode) {
            idBeans.add(node.asText());
        }

        OBUser user = (OBUser)Http.Context.current().args.get("user");

        // Holds a deferred forbidden response so the UNLOCK loop can try every id before reporting
        // that some stayed locked.
        Result r = null;

        try {
            switch (action) {
                case "LOCK":
                    // Nothing is locked if any of the documents is already locked
                    for (String idBean : idBeans) {
                        // The whole batch is checked before any lock is taken; a single hit
                        // returns 200 with status LOCK_FOUND and locks none of the ids.
                        if (this.invoiceFacade.isLocked(idBean, clientID, user, forceReinterpret)) {
                        	result.put("status", "LOCK_FOUND");
                            return ok(result);
                        }
                    }

                    for (String idBean : idBeans) {
                        this.invoiceFacade.lockForUser(idBean, user, clientID, forceReinterpret);
                    }
                    break;

                case "UNLOCK":
                    // Every id is tried even after a failure, so some documents may end up
                    // unlocked while the response is still 403.
                    boolean canUnlockAll = true;
                    for (String idBean : idBeans) {
                        DocumentBean docResult = this.invoiceFacade.unlockForUser(idBean, clientID, force, user);
                        // A null result from the facade, or a bean that still reports locked,
                        // marks the batch as not fully unlocked.
                        if (docResult == null || docResult.isLocked()) {
                            canUnlockAll = false;
                        }
                    }
                    
                    if (!canUnlockAll) {
                        r = forbidden("Some documents can not be unlock : only locker can unlock a document.");
                    }
                    break;

                default:
                    return internalServerError("Action doesn't exist");
            }
        } catch (Exception e) {
            // Any exception from either branch is logged and its message returned as a 500; locks
            // or unlocks applied before the failure are not reverted here.
            Logger.error("Error on "+action+" documents", e);

            return internalServerError(e.getMessage());
        }

        if (r != null) {
            return r;
        }
        
        // Reached for a full LOCK, or for an UNLOCK where every id came back unlocked.
        result.put("status", "SUCCESS");
        return ok(result);
    }

    /**
     * Builds the client view of a bean: its third party, buyer, resolved template and the last
     * account entry stored for the bean id; a null bean or an exception during template resolution
     * yields null.
     */
    private PlayInvoiceDoc beanToPlayInvoiceDoc(DocumentBean bean) {
        if (bean != null) {
        	ThirdPart thirdPart = bean.getThirdPart();
        	Buyer buyer = bean.getBuyer();
        	Template template;
            try {
            	template = getFreshTemplateFromBean(bean, thirdPart,buyer);
			} catch (Exception e) {
				// The exception is only logged; callers see null and answer with a generic error.
				Logger.error("Cannot get template for bean",e);
				return null;
			}

            return new PlayInvoiceDoc(
            	bean,
                thirdPart,
                buyer,
	    		template,
	    		accountEntryDAO.getLastFromDocumentBean(bean.getId())
            );
        }
        
        return null;
    }


	/**
	 * Resolves the template in order of precedence: the third party's association, then the
	 * buyer's, then the generic default for the document type. Example: a third party with an id
	 * but no association plus a non-null buyer gives the buyer's template. With no document type
	 * the result is null.
	 */
	private Template getFreshTemplateFromBean(DocumentBean bean, ThirdPart thirdPart,Buyer buyer) {
		Template template = null;
		if(bean.getDocumentType() != null) {
			
			if(bean.getTemplateID()==null || bean.getTemplateID().isEmpty()) {
				// Side effect: an empty template id is filled with the parent id of the default
				// generic template for the type, and this changes the caller's bean.
				bean.setTemplateID(templateLoader.loadDefaultIndexesGenericTemplateByType(bean.getDocumentType()).getParentID());
			}
    		// A third party without an id is skipped and goes straight to the buyer lookup.
    		if (thirdPart != null && thirdPart.getId() !=null) {
				template = associatedTemplateService.loadIndexesByThirdPart(thirdPart, bean.getTemplateID());
			}
    		
    		if (template==null && buyer !=null) {
				template = associatedTemplateService.loadIndexesByBuyer(buyer,bean.getTemplateID());
			}
    		
    		if (template == null) {
				template = templateLoader.loadDefaultIndexesGenericTemplateByType(bean.getDocumentType());
			}
		}
		return template;
	}
	
	@With(BasicAuthenticationAction.class)
    public Result validateZone(String pThirdPartID,String index,String area,String searchZone,String typeZone,String pTemplateID) throws Exception {
		Logger.info(pThirdPartID+"-"+index+"-"+area+"-"+searchZone+"-"+typeZone);
		// searchZone must be the exact name of an ExtractorZoneType constant; any other text makes
		// valueOf throw IllegalArgumentException.
		ExtractorZoneType zoneTypeSearch = ExtractorZoneType.valueOf(searchZone);
		OBUser user = (OBUser)Http.Context.current().args.get("user");
		this.templateLoader.SetIndexZoneParamsForIndex(pThirdPartID, pTemplateID, index, area, zoneTypeSearch, typeZone,user);
		// Echoes the stored parameters, with the search zone shown as the parsed enum constant.
		return ok(pThirdPartID+"-"+index+"-"+area+"-"+zoneTypeSearch+"-"+typeZone);
	}
	
	/**
	 * Handles both saving and validating, depending on "validDocument". A save only persists the
	 * edited bean. A validation also sets states, may store account entries and may send workflow
	 * outputs.
	 */
	@With(BasicAuthenticationAction.class)
    public Result valide(String id) throws OBException {
		final JsonNode json = request().body().asJson();
		
		if (json == null) {
            return badRequest("Expecting Json data");
        }
		
		if (json.get("data") == null || json.get("data").toString().isEmpty()) {
			return badRequest("Missing parameter [data]");
		}
		
		// Only emptiness of the text is checked; asBoolean below turns "true" into true and any
		// other text into false, so "validDocument": "yes" passes here and is then treated as a
		// plain save.
		if (json.get("validDocument") == null || json.get("validDocument").asText().isEmpty()) {
			return badRequest("Missing parameter [validDocument]");
		}
		
		Logger.debug("Valide Document");
		InvoiceValidationBean wsObject = Json.fromJson(json.get("data"), InvoiceValidationBean.class);

		if ( wsObject == null ) {
            return badRequest("Can't validate data");
        }

		boolean validDocument = json.get("validDocument").asBoolean();

		DocumentBean bean = documentService.getDocument(id);
		String infoDoc="";

		// Serialized before formatIndexes runs, so the log message shows the indexes as the client
		// sent them.
		if (wsObject.getFlatDocumentIndexes() != null) {
			infoDoc = Json.toJson(wsObject.getFlatDocumentIndexes()).toString();
		}

		OBUser user = (OBUser)Http.Context.current().args.get("user");

		if (validDocument){				
			logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.validate")+": "+infoDoc, Log.ACTION.VALIDATE, Log.TOPIC.DOCUMENTS,bean.getId(),user.getLogin()));
		}else{				
			logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.save")+": "+infoDoc, Log.ACTION.VALIDATE, Log.TOPIC.DOCUMENTS,bean.getId(),user.getLogin()));
		}

		if (wsObject.getFlatDocumentIndexes() != null) {
			wsObject.getFlatDocumentIndexes().formatIndexes();
			bean.setFlatDocumentIndexes(wsObject.getFlatDocumentIndexes());
		}

		// The posted template decides both template id and document type; without one both are
		// cleared, and getFreshTemplateFromBean then returns null because the type is null.
		if(wsObject.getTemplate() != null) {
			bean.setTemplateID(wsObject.getTemplate().getParentID());
			bean.setDocumentType(wsObject.getTemplate().getDocumentType());
		} else {
			bean.setTemplateID(null);
			bean.setDocumentType(null);
		}

		// The duplicate check runs only when a template id is known.
		if (bean.getTemplateID() != null) {
			documentBeanService.checkDuplicate(bean, wsObject.getTemplate());
		}

		// The third party and buyer are reloaded by id from their services, not taken from the
		// posted object; absent ones are cleared on the bean.
		ThirdPart selectedThirdPart = null;
		if (wsObject.getThirdPart() != null) {
			selectedThirdPart = thirdPartService.getThirdPartById(wsObject.getThirdPart().getId());
		}
		Buyer selectedBuyer = null;
		if (wsObject.getIdBuyer() != null) {
			selectedBuyer = buyerService.getBuyerByID(wsObject.getIdBuyer());
		}
		bean.setThirdPart(selectedThirdPart);
		bean.setBuyer(selectedBuyer);
		Template template = getFreshTemplateFromBean(bean, selectedThirdPart, selectedBuyer);

		// getFreshTemplateFromBean already falls back to the generic default when a type is set,
		// so this line matters when the type is null or the loaders returned null.
		if (template == null) {
			template = templateLoader.loadDefaultIndexesGenericTemplateByType(bean.getDocumentType());
		}
		
		//if document is validated then add state and send to the workflow outputs
			if(validDocument){
			// A validated document is no longer flagged as merely saved.
			bean.setSaved(false);

			// A null successState after the branches below means no output is sent and the
			// document goes straight to VIDEOCODAGE_DONE.
			DocumentState successState = null;
			DocumentState failState = null;

			// Outputs configured for after video-coding; the list is extended below with
			// after-entry outputs when account entries are stored.
			List<StandardOutput> send = this.appInformationDAO.getAppInformation().getStandardOutputFromUsage(AppInformation.OUTPUT.AFTER_VIDEOCODAGE);

			// State table. With outputs and mode "VIDEOCODAGE": success DOCUMENT_FINAL, fail
			// WORKFLOW_DONE. With outputs, another mode and accounting enabled: success
			// VIDEOCODAGE_DONE. Without outputs and with accounting disabled: DOCUMENT_FINAL and
			// WORKFLOW_DONE. Without outputs and with accounting enabled or no template: both stay
			// null.
			if (!send.isEmpty()) {
				failState = DocumentState.WORKFLOW_DONE;
				successState = DocumentState.VIDEOCODAGE_DONE;
				if (injectAppService.getApplicationMode().equals("VIDEOCODAGE") || (template != null && !template.getAccountingEnable())) {
					successState = DocumentState.DOCUMENT_FINAL;
				}
			} else {
				if (template != null && !template.getAccountingEnable()) {
					failState = DocumentState.WORKFLOW_DONE;
					successState = DocumentState.DOCUMENT_FINAL;
				}
			}
			// Account entries are handled only for a template with accounting enabled and at least
			// one posted entry line.
			if(template != null && template.getAccountingEnable() && wsObject.getAccountEntry() != null && wsObject.getAccountEntry().getLineAccountEntries() != null && !wsObject.getAccountEntry().getLineAccountEntries().isEmpty() ){
				if(user.canAccessPage(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY)){
					// Only this path adds ENTRY_DONE to the state history; the non-accounting path
					// adds VIDEOCODAGE_DONE instead.
					bean.getDocStatesManager().addDocState(user, DocumentState.ENTRY_DONE);
					AccountEntry accountEntry = wsObject.getAccountEntry();
						AccountEntry accountEntryCloned = new AccountEntry(accountEntry);
						// changeTemplateAccountEntries is given a copy of the posted entry, not
						// the instance that is later stored by saveAccountsEntries.
						TemplateAccountEntry newTemplateAccountEntry = this.accountService.changeTemplateAccountEntries(wsObject.getTemplateAccountEntry(),accountEntryCloned, selectedBuyer != null ? selectedBuyer.getId() : null,bean.getFlatDocumentIndexes(),bean.getDocumentType());

					// Checked before saveAccountsEntries runs, so the third party's template
					// account entries are updated only on a document's first account entry and
					// only when a third party is selected.
					if (accountEntryDAO.getLastFromDocumentBean(bean.getId())==null && selectedThirdPart != null) {
						// Template data comes from the posted third party but is applied to the
						// reloaded one, which is what gets saved.
						selectedThirdPart.keepTemplateAccountEntry(wsObject.getThirdPart().getTemplateAccountEntry());
						selectedThirdPart.addMissingTemplateAccountEntry(wsObject.getThirdPart().getTemplateAccountEntry());
						selectedThirdPart.replaceOrAddTemplateAccountEntry(newTemplateAccountEntry);
						selectedThirdPart.setDefaultTemplate(wsObject.getThirdPart().getDefaultAccountTemplate());
						this.thirdPartService.saveThirdPart(selectedThirdPart);
					}

						// The VAT account comes from the newly computed template entry and the
						// entries are cleaned before being stored.
						accountEntry.setVatAccountFromTemplateAccountEntries(newTemplateAccountEntry);
						accountEntry.cleanEntries();

						this.saveAccountsEntries(user,accountEntry);

						this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.validate.account.entry"), Log.ACTION.VALIDATE, Log.TOPIC.DOCUMENTS, wsObject.getAccountEntry().getDocumentBeanId(), user.getLogin()));

					List<StandardOutput> sendAfterEntry = this.appInformationDAO.getAppInformation().getStandardOutputFromUsage(AppInformation.OUTPUT.AFTER_ACCOUNTS_ENTRY);
					if (sendAfterEntry != null) {
						send.addAll(sendAfterEntry);
					}
					// Overrides the states set above, so a stored entry always sends with success
					// ENTRY_DONE and fail VIDEOCODAGE_DONE.
					failState = DocumentState.VIDEOCODAGE_DONE;
					successState = DocumentState.ENTRY_DONE;
				} else {
					// Users without the account-entry right but with the analytical breakdown
					// right store the entry without touching templates or the third party.
					if(user.canAccessPage(PageRight.PAGE_RIGHT.ANALYTICALBREACKDOWN)){
						AccountEntry accountEntry = wsObject.getAccountEntry();

						accountEntry.cleanEntries();
						this.saveAccountsEntries(user,accountEntry);
						this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.validate.analytical_breakdown"), Log.ACTION.VALIDATE, Log.TOPIC.DOCUMENTS, wsObject.getAccountEntry().getDocumentBeanId(), user.getLogin()));

						List<StandardOutput> sendAfterEntry = this.appInformationDAO.getAppInformation().getStandardOutputFromUsage(AppInformation.OUTPUT.AFTER_ACCOUNTS_ENTRY);
						if (sendAfterEntry != null) {
							send.addAll(sendAfterEntry);
						}
						failState = DocumentState.ENTRY_DONE;
						successState = DocumentState.ANALYTICAL_BREAKDOWN_DONE;
					} else {
						// With neither right the current state is used for both outcomes, so a
						// non-null current state still leads to the output-sending path.
						failState = bean.getState();
						successState = bean.getState();
					}
				}
			} else {
				bean.getDocStatesManager().addDocState(user, DocumentState.VIDEOCODAGE_DONE);
			}
			// Runs before any state or lock change below, on the bean as edited so far.
			outputController.handleExternTaskValidation(user, bean);
			if (successState != null) {
				// With the video-coding right the bean is locked and saved as SEND_IN_PROGRESS
				// before sendOutput receives the fail and success states; without it the success
				// state is set directly and the bean unlocked.
				if(user.canAccessPage(PageRight.PAGE_RIGHT.VIDEOCODAGE)){
					bean.setLocked(true);
					bean.setState(DocumentState.SEND_IN_PROGRESS);
					this.documentService.save(bean);
					this.outputController.sendOutput(bean, user.getLogin(), false, failState, successState, send);
				} else {
					bean.setState(successState);
					bean.setLocked(false);
					this.documentService.save(bean);
				}
			} else {
				// No success state chosen: the bean is unlocked at VIDEOCODAGE_DONE and no outputs
				// are sent.
				bean.setState(DocumentState.VIDEOCODAGE_DONE);
				bean.setLocked(false);
				this.documentService.save(bean);
			}

		}else{

			// A plain save marks the bean as saved only when it is already WORKFLOW_DONE; in other
			// states the flag is left unchanged.
			if(bean.getState() == DocumentState.WORKFLOW_DONE){
				bean.setSaved(true);

			}
			this.documentService.save(bean);
		}
		// Every path that reaches here answers with plain-text "OK".
		return ok("OK");
	}
	
	/**
	 * Stores an account entry and keeps bundles consistent: entries outside a bundle are just
	 * saved, while bundled ones are moved into a suitable bundle. A null entry is ignored.
	 */
	private void saveAccountsEntries(OBUser user, AccountEntry accountEntry) throws OBException {
		if(accountEntry==null) {
			return;
		}
		accountEntry.setDate(new Date());
		// The document's current entry is deleted before the new one is saved, so each document
		// keeps one current entry.
		this.accountEntryDAO.deleteCurrentAccountEntryByDocummentBean(accountEntry.getDocumentBeanId());
		
		//if not yet in a bundle
			if(accountEntry.getBundleID()==null || accountEntry.getBundleID().isEmpty()) {
				boolean isUpdate = false;
				// The update flag is taken before save, so the log records whether the entry
				// arrived with an id.
				if (accountEntry.getId() != null && !accountEntry.getId().isEmpty()) {
					isUpdate = true;
				}
				this.accountEntryDAO.save(accountEntry);
				if (isUpdate) {
					this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.update.accountentry"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_ENTRY, accountEntry.getId(),user.getLogin()));
				} else {
					this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.add.accountentry"), Log.ACTION.ADD, Log.TOPIC.ACCOUNT_ENTRY, accountEntry.getId(),user.getLogin()));
				}
			}else{
				/**
				 * Unie les écritures de la pièce en cours qui sont déjà dans une production comptable
				 */
				Iterable<AccountEntry> accountEntries = this.accountEntryDAO.getAlreadyModifiedEntry(accountEntry);
				// Loaded before the already-modified entries are deleted; a missing bundle leaves
				// modifiedBundleID at its initial value.
				AccountEntryBundle currentBundle = this.accountEntryBundleDAO.getByID(accountEntry.getBundleID());
				String modifiedBundleID = "";
				try {
					this.bundleService.deleteAccountEntries(accountEntries, user, Log.ACTION.UPDATE);
				} catch (OBException e) {
					Logger.error("Unable to delete account entries", e);
					// Rethrown after logging so valide fails instead of saving into a bundle.
					throw e;
				}
				if(currentBundle!=null) {
					// An exported bundle, or one whose context differs from the entry, is left
					// untouched: the entry becomes a new record that points back to its old id,
					// and the old bundle id guides the bundle lookup.
					if ((currentBundle.getState().equals(AccountEntryBundle.STATE.EXPORTED) || !currentBundle.hasSameContext(accountEntry))){
						modifiedBundleID = currentBundle.getId();
						accountEntry.setExport(false);
						// Must run before setId(null), because it reads the id that is about to be
						// cleared.
						accountEntry.setAccountEntrySourceIfModified(accountEntry.getId());
						accountEntry.setId(null);
						this.accountEntryDAO.save(accountEntry);
					}else{
						// For an editable bundle with the same context, the lookup uses that
						// bundle's own source-if-modified id.
						modifiedBundleID = currentBundle.getAccountEntryBundleSourceIfModified();
					}
				}

				//Récupere le bon bundle pour cette entrée comptable
				AccountEntryBundle newAccountEntryBundle = this.accountEntryBundleDAO.getGoodBundleForAccountEntry(accountEntry.getBuyerID(), accountEntry.getFinancialPeriod(), accountEntry.getLedger(), modifiedBundleID);
				// When no bundle matches buyer, financial period, ledger and source, a WAITING
				// bundle is created for the entry's buyer, period and ledger and saved before the
				// entry is added.
				if (newAccountEntryBundle == null) {
					newAccountEntryBundle = new AccountEntryBundle(null, accountEntry.getBuyerID(), null, new Date(), AccountEntryBundle.STATE.WAITING, new ArrayList<>(), currentBundle != null ? currentBundle.getId() : null, accountEntry.getFinancialPeriod(), false, accountEntry.getLedger());
					this.accountEntryBundleDAO.save(newAccountEntryBundle);
				} else {
					//Suppression des écritures liées à la pièce en cours
					newAccountEntryBundle.removeByDocumentBean(accountEntry.getDocumentBeanId());
				}
				//Ajout de l'entrée comptable dans le nouveau bundle et save
				newAccountEntryBundle.addAccountEntry(accountEntry);
				// The bundle id is read after the bundle has been saved at least once, and the
				// entry is saved again last so it carries that id.
				accountEntry.setBundleID(newAccountEntryBundle.getId());
				this.accountEntryBundleDAO.save(newAccountEntryBundle);
				this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.update.bundle"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_BUNDLE, newAccountEntryBundle.getId(), user.getLogin()));
				this.accountEntryDAO.save(accountEntry);
				this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.update.accountentry"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_ENTRY, accountEntry.getId(), user.getLogin()));
			}
	}

	


}
