/*
 * Play controller exposing HTTP endpoints for working with a document management system (DMS):
 * reading and saving its configuration, listing and binding types and metadata, finding DMS users
 * unknown locally, browsing and creating folders, sending documents manually and starting
 * absorption. Several endpoints load the stored DMSConfig through the DAO and pass it to
 * IDMSService.initDMSConfig before calling the service, so the service works against the saved
 * settings. Configuration changes go through saveDMSConfig, and the JSON config endpoint also
 * notifies SharedVariables observers. Absorption runs asynchronously through an actor. Endpoints
 * are guarded either by CheckAction or by BasicAuthenticationAction; the latter's handlers read
 * the current user from the request context args.
 */
package controllers;

import akka.actor.ActorRef;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.actors.messages.BuyerAbsorptionMessage;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartTypeService;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.document.DocumentTypeService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.TemplateLoader;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Named;
import javax.inject.Singleton;

import play.Logger;
import play.libs.Json;
import play.mvc.Action;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

/**
 * One instance serves every request; its fields are final collaborators set once by injection.
 */
@Singleton
public class WSDMS extends Controller {
	
	private final DMSConfigDAO dmsConfigDAO;
	private final BuyerService  buyerService;
	private final UserDAO userDAO;
	private final IDMSService dmsService;
	private final TemplateLoader templateLoader;
	/**
	 * Receives the BuyerAbsorptionMessage sent by getDocuments; injected under the name
	 * "DMSAbsorption".
	 */
	private final ActorRef dmsAbsorption;
	private final DocumentTypeService documentTypeService;
	private final ThirdPartTypeService thirdPartTypeService;
	@Inject
	public WSDMS(DMSConfigDAO dmsConfigDAO, UserDAO userDAO, TemplateLoader pTemplateLoader, IDMSService dmsService, BuyerService buyerService, DocumentTypeService documentTypeService, ThirdPartTypeService pThirdPartTypeService, @Named("DMSAbsorption") ActorRef pDMSAbsorptionActor) {
		this.dmsConfigDAO = dmsConfigDAO;
		this.userDAO = userDAO;
		this.dmsService = dmsService;
		this.templateLoader = pTemplateLoader;
		this.buyerService = buyerService;
		this.dmsAbsorption = pDMSAbsorptionActor;
		this.documentTypeService = documentTypeService;
		this.thirdPartTypeService = pThirdPartTypeService;
	}
	
	/**
	 *	Check if the connexion to DMS is correct
	 * @return HTTP 200 if OK<br/>
	 *         HTTP 500 if not
	 */
	@With(controllers.authentication.CheckAction.class)
	public Result checkConnexion() {
		if(this.dmsService.checkConnexion()) {
			return Action.ok("Connexion OK");		
		} else {
			return internalServerError("Connexion Failed");
		}
	}
	
	
	
	/**
	 *	Get all DMS types
	 * @return HTTP 200 with the types<br/>
	 *         HTTP 500 if the DMS is not configured
	 */
	@With(controllers.authentication.CheckAction.class)
	public Result getDMSTypes() {	
		DMSConfig dmsConf = this.dmsConfigDAO.getDMSConfig();
		
		if (dmsConf != null) {
			// The service is initialised with the stored config before querying, so the listed
			// types come from the configured DMS.
			this.dmsService.initDMSConfig(dmsConf);
			List<DMSType> dmsTypes = this.dmsService.getDMSTypes();
			return Action.ok(Json.toJson(dmsTypes));
		} else {
			return internalServerError("DMS not configure yet");
		}
	}
	
	
	/**
	 *	Get DMS Configuration
	 * @return HTTP 200 with the configuration<br/>
	 *         HTTP 500 if the DMS is not configured
	 */
	@With(controllers.authentication.CheckAction.class)
	public Result getDMSConfig() {
		// Reads the config through the service's getDBDMSConfig rather than the DAO, and does not
		// initialise the service, since only the stored config is returned.
		DMSConfig dmsConf = this.dmsService.getDBDMSConfig();
		if (dmsConf != null) {
			return Action.ok(Json.toJson(dmsConf));
		} else {
			return internalServerError("DMS not configure yet");
		}
	}
	

	/**
	 * Get metadatas of a DMS_Type
	 * @param idType Id of DMS Type
	 * @return DMSType with his metadata
	 */
	@With(controllers.authentication.CheckAction.class)
	public Result getDMSMetadatas(String idType) {
		// A null or empty id gets a 400 before any configuration lookup.
		if (idType == null || idType.isEmpty()) {
			return Action.badRequest("Invalid parameter id: " + idType);
		}
		
		DMSConfig dmsConf = this.dmsConfigDAO.getDMSConfig();
		
		if (dmsConf != null) {
			this.dmsService.initDMSConfig(dmsConf);
			DMSType dmsType = this.dmsService.getDMSType(idType);
			if (dmsType != null) {
				return Action.ok(Json.toJson(dmsType));
			} else {
				return Action.internalServerError("Can't find metadatas for id: " + idType);
			}
		} else {
			return Action.internalServerError("Can't connect with DMS");
		}
	}
	



	/**
	 * 	To save a type in DMS
	 * @return HTTP 200 if OK<br/>
	 *         HTTP 500 if not
	 */
	@With(controllers.authentication.CheckAction.class)
	public Result saveType() {
		// Each form field may carry several values; they are joined with no separator, so
		// name=["Inv","oice"] gives "Invoice".
		Map<String, String[]> parameters = request().body().asFormUrlEncoded();
		    
		String pName   = Joiner.on("").join(parameters.get("name"));
		String pId     = Joiner.on("").join(parameters.get("id"));
		String docType = Joiner.on("").join(parameters.get("docType"));
		
		DMSConfig dmsConf = this.dmsConfigDAO.getDMSConfig();
		if (dmsConf == null) {
			return Action.internalServerError("DMS not configure yet");
		}
		// The config is marked not validatable up front; only the successful create path sets it
		// back to true, so binding an existing id saves it with canValidate false.
		dmsConf.setCanValidate(false);
		// A non-empty id binds an existing DMS type to the document type without contacting the
		// DMS; an empty id first creates the type in the DMS and binds the id it returns.
		if (!pId.equals("")) {
			dmsConf.addDmsType(new DMSTypeBind(pId, pName, docType, null));
		} else {
			this.dmsService.initDMSConfig(dmsConf);
			String typeID = this.dmsService.createType(pName);
	        if (typeID == null) {
	        	return Action.internalServerError("Can't create type :" + pName + " in DMS");
	        } else {
	    		DMSTypeBind newType = new DMSTypeBind(typeID, pName, docType, null);	
	    		dmsConf.addDmsType(newType);
	    		try{
	    			// Default index extractors of the docType template, multiplied by group
	    			// iteration, become the metadata pushed onto the new DMS type.
	    			List<DocIndexExtractor> docIndexExtractors = this.templateLoader.loadDefaultIndexesGenericTemplateByType(docType).getExtractorsMultiplyByGroupIteration();
	    			DocumentType documentType = this.documentTypeService.getByID(docType);
	    			// The third-party type is looked up only when the document type exists;
	    			// otherwise null goes to pushMetadata.
	    			ThirdPartType thirdPartType = documentType != null ? thirdPartTypeService.getByID(documentType.getThirdPartTypeID()) : null;
	    			this.dmsService.pushMetadata(docIndexExtractors, newType, thirdPartType);
	    			dmsConf.setCanValidate(true);
	    		} catch(Exception e) {
	    			Logger.error("Can not push template on DMS", e);
	    			String error = "Can not push template on DMS";
	    			// The exception message is returned when present; otherwise the generic text
	    			// is used.
	    			if (e.getMessage() != null) {
	    				error = e.getMessage();
	    			}
	    			return Action.internalServerError(error);
	    		}
	        }
		}
        // Both branches reach this save with the updated config.
        this.dmsService.saveDMSConfig(dmsConf, true);
		return Action.ok("OK");
	}
	

	/**
	 * Save DMS config from json
	 * @return HTTP 200 if OK<br/>
	 *         HTTP 400 if the body is not a valid configuration
	 */
	@With(controllers.authentication.CheckAction.class)
	public Result saveDMSConfig() {
        JsonNode json = request().body().asJson();
        if(json == null || json.toString().isEmpty()) {
            return badRequest("Expecting Json data");
        } else {
            DMSConfig dmsConfig = Json.fromJson(json, DMSConfig.class);
            // The previous autoScan is read before saving so the notification can compare old and
            // new; with no stored config it defaults to true, so a first config posted with
            // autoScan false sends DMS_CONFIG_MANUAL_SCAN.
            DMSConfig oldDmsConf = this.dmsConfigDAO.getDMSConfig();
            boolean autoScan = true;
			if (oldDmsConf != null) {
				autoScan = oldDmsConf.getAutoScan();
			}
            if(dmsConfig != null) {
            	// A config posted as JSON is always saved as validatable, unlike the path through
            	// saveType.
            	dmsConfig.setCanValidate(true);
                this.dmsService.saveDMSConfig(dmsConfig, true);
                sendDMSConfigNotification(autoScan, dmsConfig.getAutoScan());
                return Action.ok("OK");
            } else {
            	return badRequest("Invalid json body");
            }
        }		
	}
	/**
	 * Send a document manually to the DMS with the given metadata values
	 * @return HTTP 200 if sent<br/>
	 *         HTTP 400 if a parameter is missing
	 * @throws IOException 
	 */
	@With(controllers.authentication.BasicAuthenticationAction.class)
	public Result sendManually() throws IOException {
        // The user is taken from the request context args under "user" and passed to the service
        // with the document.
        OBUser user = (OBUser) Http.Context.current().args.get("user");
		//Get json
		
        JsonNode json = request().body().asJson();
        if (json == null) {
        	return badRequest("Expecting Json data");
        }
        // These checks test presence: a present field passes even with an empty string value,
        // because toString of a text node includes its quotes.
        if( json.get("idDMSType") == null || json.get("idDMSType").toString().isEmpty()) {
            return badRequest("Missing parameter [idDMSType]");
        }
        
        if(json.get("idDocument") == null || json.get("idDocument").toString().isEmpty()) {
            return badRequest("Missing parameter [idDocument]");
        }
        
        if(json.get("values") == null || json.get("values").toString().isEmpty()) {
            return badRequest("Missing parameter [values]");
        }
        
        String idDMSType = json.get("idDMSType").asText();
        String idDocument = json.get("idDocument").asText();
	        
        // "values" must be a JSON array of DMSMetadataValue; Arrays.asList gives a fixed-size list
        // backed by that array.
        DMSMetadataValue[] pValues = Json.fromJson(json.get("values"), DMSMetadataValue[].class);
        List<DMSMetadataValue> pairValues = Arrays.asList(pValues);

        dmsService.sendManually(idDMSType, idDocument, pairValues, user);
		return Action.ok("OK");
        
	}

	
	/**
	 * To send a notification of the update of the DMS configuration
	 * @param oldAutoScan
	 * @param newAutoScan
	 */
	private void sendDMSConfigNotification(boolean oldAutoScan, boolean newAutoScan) {
		// Three outcomes: a switch to auto scan, a switch to manual scan, or a plain update when
		// the flag is unchanged; old true and new false sends DMS_CONFIG_MANUAL_SCAN.
		if (oldAutoScan != newAutoScan) {
			if (newAutoScan) {
				SharedVariables.getInstance().notifyObserversByUs("DMS_CONFIG_AUTO_SCAN");
			} else {
				SharedVariables.getInstance().notifyObserversByUs("DMS_CONFIG_MANUAL_SCAN");
			}			
		} else {
			SharedVariables.getInstance().notifyObserversByUs("DMS_CONFIG_UPDATED");
		}
	}
	
	/**
	 * Get DMSUsers which are not in the Users table
	 * @return List of OBUsers
	 */
	@With(controllers.authentication.CheckAction.class)
	public Result getDMSUsers() {
	    DMSConfig dmsConf = this.dmsConfigDAO.getDMSConfig();
	    if (dmsConf == null) {
			return Action.internalServerError("DMS not configure yet");      
	    }
        // Local users are copied from the Iterable into a list so they can be streamed once per
        // DMS user; the cost is DMS users times local users comparisons.
        List<OBUser> returnedUsers = new ArrayList<>();
        List<OBUser> knownUsers = new ArrayList<>();
        this.dmsService.initDMSConfig(dmsConf);
        Iterable<OBUser> DmsUsers = this.dmsService.getDMSUsers();
        Iterable<OBUser> users = this.userDAO.getUsers();
        
        // Add all users
        for (OBUser user : users) { knownUsers.add(user); };        
        for (OBUser dmsUser : DmsUsers) {
        	// A DMS user is returned only if no local user has the same login, compared with
        	// String.equals.
        	if (knownUsers.parallelStream().noneMatch(u -> u.getLogin().equals(dmsUser.getLogin()))) {
        		returnedUsers.add(dmsUser);
        	}
        };
        // An empty result is reported as 500 "No users found" rather than as an empty list.
        if (!returnedUsers.isEmpty()) {
        	return Action.ok(Json.toJson(returnedUsers));
        }
        return Action.internalServerError("No users found");
	}
	
	/**
	 * Return the content of a DMSFolder
	 * @param pIDDMSItem DMSFolder ID, "_" for the root
	 */
	@With(controllers.authentication.BasicAuthenticationAction.class)
	public Result getDMSItems(String pIDDMSItem) {
		// Null or empty ids get a 500 here, not a 400.
		if(pIDDMSItem == null || pIDDMSItem.isEmpty()) {
			return internalServerError("IDMSItem can not be empty");
		}

		DMSFolder dmsFolder = null;
		// "_" stands for the root: dmsFolder stays null and null is passed to
		// getContentOfDMSFolder.
		if(!"_".equals(pIDDMSItem)) {
			dmsFolder = new DMSFolder(pIDDMSItem);
		}

    	return Action.ok(Json.toJson(this.dmsService.getContentOfDMSFolder(dmsFolder)));
	}

	
	/**
	 * Create a new DMS Folder, or rename it if it already has a DMS id.
	 * Reads "DMSFolder" and "DMSParentFolder" from the json body.
	 */
	@With(controllers.authentication.BasicAuthenticationAction.class)
	public Result createDMSFolder() {
        DMSFolder pDMSParentFolder = null;
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        if( json.get("DMSFolder") == null || json.get("DMSFolder").toString().isEmpty()) {
            return badRequest("Missing parameter [DMSFolder]");
        }
        
        // The parent is optional at parse time; it is required only when a new folder is created.
        if(json.get("DMSParentFolder") != null && !json.get("DMSParentFolder").toString().isEmpty()) {
        	pDMSParentFolder = Json.fromJson(json.get("DMSParentFolder"), DMSFolder.class);
        }
        DMSFolder pDMSFolder = Json.fromJson(json.get("DMSFolder"), DMSFolder.class);
        if (pDMSFolder == null) {
            return badRequest("Bad parameter [DMSFolder]");        	
        }
        DMSItem newFolder;
        // A folder that already has a DMS id is renamed to the name in the body; one without an id
        // is created under the parent folder.
        if (pDMSFolder.getIDDMS() != null && !pDMSFolder.getIDDMS().isEmpty()) {
        	newFolder = dmsService.renameDMSItem(pDMSFolder, pDMSFolder.getName(), user);
        } else {
        	if (pDMSParentFolder == null) {
        		return badRequest("Bad parameter [DMSParentFolder]");
        	}
        	newFolder = dmsService.createFolder(pDMSParentFolder, pDMSFolder.getName(), user);
        }
    	
    	if(newFolder != null) {
    		return Action.ok(Json.toJson(newFolder));
    	} else {
    		return Action.internalServerError("Fail to create new DMSFolder");
    	}
	}
    
	/**
	 * Absorb documents from DMS
	 * @param idBuyer
	 * @return Number of documents to import
	 */
    @With(controllers.authentication.BasicAuthenticationAction.class)
    public Result getDocuments(String idBuyer) {
    	// Only an empty id is rejected here; a null id goes on to getBuyerByID.
    	if(idBuyer != null && idBuyer.isEmpty()) {
    		return badRequest();
    	}
    	Buyer buyer = buyerService.getBuyerByID(idBuyer);
    	if(buyer == null) {
    		return badRequest();
    	}
    	// count the documents in the buyer's DMS input folders
    	int nbDocument = 0;
    	for(DMSFolderInputWay dmsFolderInputWay : buyer.getDMSFolderInput()) {
    		List<DMSItem> dmsItems = dmsService.getContentOfDMSFolder(dmsFolderInputWay.getDmsFolder());
    		// Items are narrowed to DMSDocument by filterAndCastList, and only those are counted.
    		List<DMSDocument> dmsDocuments = ListOperationUtils.filterAndCastList(dmsItems.stream(), DMSDocument.class).collect(Collectors.toList());
    		nbDocument += dmsDocuments.size();
    	}
    	BuyerAbsorptionMessage buyerMsg = new BuyerAbsorptionMessage(buyer);
    	// The message is flagged as prior and sent with a null sender, so no reply comes back to
    	// this controller.
    	buyerMsg.setPriorMessage(true);
    	dmsAbsorption.tell(buyerMsg, null);
    	
    	return ok(Integer.toString(nbDocument));
    }
    
    /**
     * Each DMS type in the body becomes a new DocumentType named after it, with a template and a
     * DMSTypeBind registered in the stored config.
     */
    @With(controllers.authentication.BasicAuthenticationAction.class)
	public Result createOBTypeFromDMSTypes() {
        JsonNode json = request().body().asJson();
    	OBUser user = (OBUser) Http.Context.current().args.get("user");
        if (json == null) {
        	return badRequest("Expecting Json data");
        }
        
        if (json.get("DMSTypes") == null || json.get("DMSTypes").toString().isEmpty()) {
            return badRequest("Missing parameter [DMSTypes]");
        }
        
        DMSType[] pDMSTypes = Json.fromJson(json.get("DMSTypes"), DMSType[].class);
        if (pDMSTypes == null) {
        	return badRequest("Unparsable parameter [DMSTypes]");
        }
        // The config must exist before the loop, because each iteration adds a binding to it.
        if (dmsService.getDBDMSConfig() == null) {
        	return internalServerError("DMS not configure yet");
        }
        for (DMSType pDMSType : pDMSTypes) {
        	DocumentType documentType = new DocumentType(null, pDMSType.getNameType(), null, null, new ArrayList<>());
        	try {
				// The document type is saved before addExtractorsFromDMSType receives it, and
				// saved a second time after the template and binding are created.
				documentTypeService.save(documentType, user);
				// Create in DB the Template and DMSTypeBind
				DMSTypeBind dmsTypeBind = templateLoader.addExtractorsFromDMSType(pDMSType, documentType);
	    		// The config is reread on each iteration, so each binding is added to the latest
	    		// stored version; the false flag differs from the other save calls here.
	    		DMSConfig dmsConfig = dmsService.getDBDMSConfig();
	    		dmsConfig.addDmsType(dmsTypeBind);
	    		dmsService.saveDMSConfig(dmsConfig, false);
				documentTypeService.save(documentType, user);						
			} catch (UnknownHostException e) {
				Logger.error("Fail to create new Document type from DMS", e);
				return internalServerError("Fail to create new Document type from DMS");
			}
        }
        return ok();
	}
	

    @With(controllers.authentication.BasicAuthenticationAction.class)
	public Result getDMSWorkflow() {
		// Workflows are returned as JSON directly, without loading the stored config into the
		// service first.
		return ok(Json.toJson(this.dmsService.getWorkflows()));
	}
}
