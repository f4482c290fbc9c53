/*
 * Serves authenticated web-service actions for buyers, third parts and shared templates, each
 * delegating to BuyerService, ThirdPartService or AssociatedTemplateService. Input arrives as
 * string parameters or as a JSON body whose required keys are checked before they are read with
 * asText or asInt. The buyer delete and the third-part add, bulk add and delete actions also write
 * an audit Log through LogService, built from a localized MessagesI18n text, a Log action and
 * topic, the object's id and the login of the user stored under "user" in the current Http.Context
 * args. Outcomes are reported through the HTTP status with short text bodies such as "OK" and
 * "KO", or as JSON.
 */
package controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;

import controllers.authentication.BasicAuthenticationAction;

import java.net.UnknownHostException;

import models.request.OBObjectID;

import org.apache.commons.lang3.EnumUtils;

import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

/**
 *
 *
 * This class defines the web service methods for buyers, third parts and shared templates
 *
 */

public class WSThirdParts extends Controller {

    /**
     * Services the actions delegate to; logService receives the audit entries described above.
     */
    private final BuyerService buyerService;
    private final ThirdPartService thirdPartService;
    private final LogService logService;
    private final AssociatedTemplateService associatedTemplateService;

    /**
     * Source of the localized texts used as audit log messages.
     */
    private final MessagesI18n messagesI18n;

    @Inject
    public WSThirdParts(BuyerService buyerService, ThirdPartService thirdPartService, LogService logService,
            AssociatedTemplateService associatedTemplateService, MessagesI18n pMessagesI18n) {
        this.buyerService = buyerService;
        this.thirdPartService = thirdPartService;
        this.associatedTemplateService = associatedTemplateService;
        this.logService = logService;
        messagesI18n = pMessagesI18n;
    }


    /**
     * delete a buyer
     *
     * @param id {String}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result deleteBuyer(String id) {
        // The buyer is looked up first so an unknown id yields a 500 naming it; the audit entry is
        // written only after removeBuyer returns, using the stored buyer's id.
        // UnknownHostException and DaoDatabaseException are logged and turned into a 500.
        Buyer buyer;
        try {
            buyer = buyerService.getBuyerByID(id);
            if (buyer != null) {
                buyerService.removeBuyer(buyer);
                OBUser user = (OBUser) Http.Context.current().args.get("user");
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.delete"), Log.ACTION.DELETE, Log.TOPIC.BUYERS, buyer.getId(),
                                user.getLogin()));
                return ok("OK");
            } else {
                return internalServerError("can't find buyer " + id);
            }
        } catch (UnknownHostException | DaoDatabaseException e) {
            Logger.error("can't delete buyer " + id, e);
            return internalServerError("can't delete buyer " + id);
        }
    }

    /**
     * get one buyer by ID
     *
     * @param id {String}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result getBuyer(String id) {
        // Only a null id is rejected; otherwise whatever the service returns for the id is
        // serialized as the response.
        if (id != null) {
            return ok(Json.toJson(buyerService.getBuyerByID(id)));
        }
        return internalServerError("Impossible to get buyer : " + id);
    }


    /**
     * list of all buyers for the current user
     *
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result getBuyers() {
        // Unlike getAllBuyers, the list is filtered by the requesting user, read from the context
        // args.
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        return ok(Json.toJson(buyerService.getAllBuyers(user)));
    }


    /**
     * List of all buyers
     *
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result getAllBuyers() {
        // Returns every buyer, with no user passed to the service.
        return ok(Json.toJson(buyerService.getAllBuyers()));
    }


    /**
     * List of third part by buyer ID
     *
     * @param buyer {String}
     * @param limit {String}
     * @param page  {String}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result getThirdPartByBuyer(String buyer, String limit, String page, String pThirdPartType) {
        int limitI, pageI;
        try {
            // Both paging values arrive as strings; a non-integer or null value for either makes
            // parseInt throw, giving a 500 that echoes both, e.g. limit "20" and page "x" produce
            // "Can't format given number: limit : 20 , page: x". The third-part type is passed
            // through unchecked.
            limitI = Integer.parseInt(limit);
            pageI = Integer.parseInt(page);
            return ok(Json.toJson(thirdPartService.getThirdPartByBuyer(buyer, limitI, pageI, pThirdPartType)));
        } catch (NumberFormatException e) {
            return internalServerError("Can't format given number: limit : " + limit + " , page: " + page);
        }
    }


    /**
     * Autocomplete working on third part from buyer ID
     *
     * @param buyerId      {String}
     * @param textToSearch {String}
     * @param nbMax        {String}
     * @param searchMode   {String}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result getThirdPartAutocomplete(String buyerId, String textToSearch, String nbMax, String searchMode, String pThirdPartType) {
        // EnumUtils.getEnum returns null for a null or unmatched name (matching is exact and
        // case-sensitive), so a searchMode such as "foo" falls back to START_WITH.
        Autocomplete.SearchMode searchModeM = EnumUtils.getEnum(Autocomplete.SearchMode.class, searchMode);
        if (searchModeM == null) {
            searchModeM = Autocomplete.SearchMode.START_WITH;
        }
        // Both the buyer id and the third-part type must be non-empty, though the error text names
        // only the buyer; nbMax is passed to the service as the raw string.
        if (buyerId == null || buyerId.isEmpty() || pThirdPartType == null || pThirdPartType.isEmpty()) {
            return internalServerError("Can't find buyer : " + buyerId);
        }
        return ok(Json.toJson(thirdPartService.getThirdPartsByAutocomplete(buyerId, textToSearch, nbMax, searchModeM, pThirdPartType)));
    }


    /**
     * Get a third part by ID
     *
     * @param objectID {OBObjectID}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result getThirdPart(OBObjectID objectID) {
        // A null OBObjectID and an id the service cannot find both give the same 400.
        if (objectID != null) {
            ThirdPart partByID = thirdPartService.getThirdPartById(objectID.getId());
            if (partByID != null) {
                return ok(Json.toJson(partByID));
            }
        }
        return badRequest("Can't find thirdpart");
    }

    /**
     * Save a third part
     *
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result addThirdPart() {
        // Binding happens before the try, so only the checks, the service call and the logging are
        // covered by the catch below.
        ThirdPart wsObject = Json.fromJson(request().body().asJson(), ThirdPart.class);
        try {
            if (wsObject != null && wsObject.getName() != null && !wsObject.getName().isEmpty()) {
                // Newness is decided from the incoming id before the save, because after
                // addThirdPart the object is replaced by the service's return value, whose id and
                // name are what get logged; only new third parts are logged.
                boolean isNewThirdPart = wsObject.getId() == null || wsObject.getId().isEmpty();
                wsObject = thirdPartService.addThirdPart(wsObject);
                if (isNewThirdPart) {
                    OBUser user = (OBUser) Http.Context.current().args.get("user");
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.add") + " " + wsObject.getName(), Log.ACTION.ADD,
                            Log.TOPIC.THIRDPART, wsObject.getId(), user.getLogin()));
                }
                return ok(Json.toJson(wsObject));
            } else {
                // A missing or empty name is rejected with a 500 and nothing is saved.
                return internalServerError("ThirdPart can not have empty name");
            }
        } catch (Exception e) {
            // Any exception from the service or logging is logged and reported with the same
            // generic 500 text.
            Logger.error("addThirdPart: Can't load DAO", e);
            return internalServerError("addThirdPart: Can't load DAO");
        }
    }


    /**
     * Add third part list
     *
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result addThirdParts() {
        // The body must be a JSON array of third parts; the array is checked for null before the
        // user, so a null list takes precedence in the error returned.
        ThirdPart[] wsObject = Json.fromJson(request().body().asJson(), ThirdPart[].class);
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        if (wsObject != null) {
            if (user != null) {
                // Elements with a null or empty name are skipped without error. On the first
                // exception the loop stops with a 500, and elements processed before it stay saved
                // and logged.
                for (ThirdPart thirdPart : wsObject) {
                    try {
                        if (thirdPart.getName() != null && !thirdPart.getName().isEmpty()) {
                            // An element without id is still matched against a stored third part
                            // by buyer id and corporate number; if one exists, the incoming values
                            // are merged into it and it is saved as an update. For example, an
                            // element with no id whose buyer and corporate number match a stored
                            // record is logged as UPDATE under the stored record's id, not as ADD.
                            boolean isNewThirdPart = thirdPart.getId() == null || thirdPart.getId().isEmpty();
                            if (isNewThirdPart) {
                                ThirdPart oldThirdPart = thirdPartService.getThirdPartByBuyerIdAndPersonalAccountNumber(thirdPart.getBuyerID(),
                                        thirdPart.getCorporateNumber());
                                if (oldThirdPart != null) {
                                    isNewThirdPart = false;
                                    oldThirdPart.updateValues(thirdPart.getValues());
                                    thirdPart = oldThirdPart;
                                }
                            }
                            thirdPart = thirdPartService.addThirdPart(thirdPart);
                            if (isNewThirdPart) {
                                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.add") + " " + thirdPart.getName(),
                                        Log.ACTION.ADD, Log.TOPIC.THIRDPART, thirdPart.getId(), user.getLogin()));
                            } else {
                                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.update") + " " + thirdPart.getName(),
                                        Log.ACTION.UPDATE, Log.TOPIC.THIRDPART, thirdPart.getId(), user.getLogin()));
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("addThirdPart: Can't load DAO", e);
                        return internalServerError("addThirdPart: Can't load DAO");
                    }
                }
                // Success returns 200 with an empty body, even when every element was skipped.
                return ok();
            } else {
                return badRequest("Invalid User");
            }
        }
        return badRequest("thirdpart list is null");
    }


    /**
     * Save/edit buyer
     *
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result editBuyerList() throws OBSimilarObjectException {
        // Only the "buyer" sub-object of the body is bound; the service's result is sent as the
        // response body and an OBSimilarObjectException from it propagates out of the action.
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        if (json.get("buyer") == null || json.get("buyer").toString().isEmpty()) {
            return badRequest("Missing parameter [buyer]");
        }
        Buyer buyer = Json.fromJson(json.get("buyer"), Buyer.class);
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        return ok(buyerService.addEditBuyer(buyer, user));
    }


    /**
     * Delete third part
     *
     * @param pThirdPartID {String}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result deleteThirdPart(String pThirdPartID) {
        // The response is always 200: "OK" when the service reports the removal, otherwise "KO",
        // including after an UnknownHostException, so callers must read the body. The audit entry
        // is written only on success.
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        try {
            if (thirdPartService.removeThirdPart(pThirdPartID)) {
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.delete"), Log.ACTION.DELETE, Log.TOPIC.THIRDPART, pThirdPartID,
                        user.getLogin()));
                Logger.info("third Part " + pThirdPartID + " deleted");
                return ok("OK");
            }
        } catch (UnknownHostException e) {
            Logger.error("Can not delete thirdPart " + pThirdPartID, e);
            return ok("KO");
        }
        return ok("KO");
    }


    /**
     * Reset customized index zone
     *
     * @param id         {String}
     * @param templateID {String}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result resetCustomizedIndexZone(String id, String templateID) {
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        boolean result = false;
        // An empty or null id skips the service call and leaves result false, giving the 500;
        // templateID is passed on without checks.
        if (id != null && !id.isEmpty()) {
            result = thirdPartService.resetCustomizedIndexZone(templateID, user, id);
        }
        if (result) {
            return ok("OK");
        }
        return internalServerError("can't reset thirdPart indexes " + id);
    }


    /**
     * Reset one customized index zone
     *
     * @param id         {String}
     * @param pIndexID   {String}
     * @param templateID {String}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result resetOneCustomizedIndexZone(String id, String pIndexID, String templateID) {
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        boolean result = false;
        // Both the third-part id and the index id must be non-empty before the service is called;
        // any false result gives a 500 naming both.
        if (id != null && !id.isEmpty() && pIndexID != null && !pIndexID.isEmpty()) {
            result = thirdPartService.resetOneCustomizedIndexZone(templateID, user, id, pIndexID);
        }
        if (result) {
            return ok("OK");
        }
        return internalServerError("can't reset thirdPart index " + pIndexID + " of " + id);
    }


    /**
     * Check if template shared
     *
     * @param idTemplate {String}
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result checkifShared(String idTemplate) {
        // The body is the text "true" or "false" from the service's isShared answer.
        if (idTemplate != null && !idTemplate.isEmpty()) {
            return ok(Boolean.toString(associatedTemplateService.isShared(idTemplate)));
        }
        return badRequest("idTemplate is null");
    }


    /**
     * Get suggested shared templates for a third part
     *
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result getSharedTemplate() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        // thirdPartName, limit and idParentTemplate are required; templateID is optional and stays
        // null when absent.
        if (json.get("thirdPartName") == null || json.get("thirdPartName").toString().isEmpty()) {
            return badRequest("Missing parameter [thirdPartName]");
        }
        if (json.get("limit") == null || json.get("limit").toString().isEmpty()) {
            return badRequest("Missing parameter [limit]");
        }
        if (json.get("idParentTemplate") == null || json.get("idParentTemplate").toString().isEmpty()) {
            return badRequest("Missing parameter [idParentTemplate]");
        }
        String templateID = null;
        if (json.get("templateID") != null) {
            templateID = json.get("templateID").asText();
        }
        String thirdpartname = json.get("thirdPartName").asText();
        String idParentTemplate = json.get("idParentTemplate").asText();
        // asInt returns 0 when the value is not numeric, so limit "10" gives 10 while "abc" gives
        // 0 and is still passed to the service.
        int limit = json.get("limit").asInt();
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        return ok(Json.toJson(associatedTemplateService.getSuggestedTemplate(thirdpartname, templateID, idParentTemplate, user, limit)));
    }


    /**
     * Share templates
     *
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result shareTemplates() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        if (json.get("mainTemplateId") == null || json.get("mainTemplateId").toString().isEmpty()) {
            return badRequest("Missing parameter [mainTemplateId]");
        }
        if (json.get("templateToMerge") == null || json.get("templateToMerge").toString().isEmpty()) {
            return badRequest("Missing parameter [templateToMerge]");
        }
        String templateToMerge = json.get("templateToMerge").asText();
        String mainTemplateId = json.get("mainTemplateId").asText();
        // Sharing a template with itself returns its id at once without calling the service.
        if (templateToMerge.equals(mainTemplateId)) {
            return ok(mainTemplateId);
        }
        // A null or empty id from the service is treated as failure and reported with a 500.
        String resultID = associatedTemplateService.shareTemplate(mainTemplateId, templateToMerge);
        if (resultID != null && !resultID.isEmpty()) {
            return ok(resultID);
        }
        return internalServerError("error while sharing templates");
    }

    /**
     * Unshare template
     *
     * @return {Result}
     */
    @With(BasicAuthenticationAction.class)
    public Result unshareTemplates() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        if (json.get("thirdPartID") == null || json.get("thirdPartID").toString().isEmpty()) {
            return badRequest("Missing parameter [thirdPartID]");
        }
        if (json.get("sharedTemplateID") == null || json.get("sharedTemplateID").toString().isEmpty()) {
            return badRequest("Missing parameter [sharedTemplateID]");
        }
        // Both ids are required; the service's return value is sent as the response body
        // unchanged.
        String thirdPartID = json.get("thirdPartID").asText();
        String sharedTemplateID = json.get("sharedTemplateID").asText();
        return ok(associatedTemplateService.unshareTemplate(thirdPartID, sharedTemplateID));
    }
}
