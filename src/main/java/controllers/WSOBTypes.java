/*
 * Exposes authenticated web-service actions that save and delete third-part types, ledger types
 * and document types, and one action that returns all three lists together with the default
 * document type. Each save action reads the JSON body, binds it with Play's Json to the model
 * class, passes it with the requesting user to the matching service and sends the bound object
 * back as JSON. Each delete action passes the id held in an OBObjectID, with the user, to its
 * service. The user is read from the current Http.Context args under the key "user".
 */
package controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.drarotro.easycapture.core.facade.types.OBTypesFacade;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.General.AppInformationService;
import com.drarotro.easycapture.core.services.accounting.LedgerTypeService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartTypeService;
import com.drarotro.easycapture.core.services.document.DocumentTypeService;
import com.drarotro.easycapture.core.template.DocumentType;

import controllers.authentication.BasicAuthenticationAction;

import models.request.OBObjectID;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

/**
 * One instance serves every request, so the fields hold only the injected services and all
 * per-request data is read from Http.Context inside each action.
 */
@Singleton
public class WSOBTypes extends Controller {

    private final DocumentTypeService documentTypeService;
    private final ThirdPartTypeService thirdPartTypeService;
    private final LedgerTypeService    ledgerTypeService;
    private final AppInformationService appInformationService;

    /**
     * Guice supplies the four services; the constructor only stores them.
     */
    @Inject
    public WSOBTypes(DocumentTypeService documentTypeService, LedgerTypeService ledgerTypeService, ThirdPartTypeService thirdPartTypeService,
            AppInformationService appInformationService) {
        this.documentTypeService = documentTypeService;
        this.ledgerTypeService = ledgerTypeService;
        this.thirdPartTypeService = thirdPartTypeService;
        this.appInformationService = appInformationService;
    }

    /**
     * Deletes by the id wrapped in the OBObjectID; an OBAlreadyProcessingException from the
     * service is not caught and propagates out of the action.
     */
    @With(BasicAuthenticationAction.class)
    public Result deleteThirdPartType(OBObjectID thirdPartTypeID) throws OBAlreadyProcessingException {
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        thirdPartTypeService.delete(thirdPartTypeID.getId(), user);
        return ok();
    }

    @With(BasicAuthenticationAction.class)
    public Result saveThirdPartType() {
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        // Play's asJson returns null when the body is not JSON, which is turned into a 400 with a
        // short text.
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        // The bound object is passed to save and then serialized, so any fields the service sets
        // on it are part of the response; a null result from binding falls through to a plain 400.
        ThirdPartType thirdPartType = Json.fromJson(json, ThirdPartType.class);
        if (thirdPartType != null) {
            thirdPartTypeService.save(thirdPartType, user);
            return ok(Json.toJson(thirdPartType));
        }
        return badRequest();
    }

    @With(BasicAuthenticationAction.class)
    public Result deleteLedgerType(OBObjectID ledgerTypeID) {
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        ledgerTypeService.delete(ledgerTypeID.getId(), user);
        return ok();
    }

    @With(BasicAuthenticationAction.class)
    public Result saveLedgerType() {
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        LedgerType ledgerType = Json.fromJson(json, LedgerType.class);
        if (ledgerType != null) {
            ledgerTypeService.save(ledgerType, user);
            return ok(Json.toJson(ledgerType));
        }
        return badRequest();
    }

    /**
     * Same flow as deleteThirdPartType, with OBAlreadyProcessingException also left to propagate.
     */
    @With(BasicAuthenticationAction.class)
    public Result deleteDocumentType(OBObjectID documentTypeID) throws OBAlreadyProcessingException {
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        documentTypeService.delete(documentTypeID.getId(), user);
        return ok();
    }

    @With(BasicAuthenticationAction.class)
    public Result saveDocumentType() {
        OBUser user = (OBUser) Http.Context.current().args.get("user");
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        // Unlike the other save actions, binding and saving sit inside a try, so any exception
        // becomes a 500 whose body is the exception message.
        try {
            DocumentType documentType = Json.fromJson(json, DocumentType.class);
            if (documentType != null) {
                documentTypeService.save(documentType, user);
                return ok(Json.toJson(documentType));
            }
        } catch (Exception e) {
            return internalServerError(e.getMessage());
        }
        // Reached only when binding returned null without throwing.
        return badRequest();
    }

    @With(BasicAuthenticationAction.class)
    public Result getOBTypes() {
        // Each Iterable is copied into a list with Guava before building the facade; note the
        // facade takes document, third-part, then ledger types, an order different from the fetch
        // order here.
        Iterable<DocumentType> docTypes = documentTypeService.getAll();
        Iterable<LedgerType> ledgerTypes = ledgerTypeService.getAll();
        Iterable<ThirdPartType> thirdPartTypes = thirdPartTypeService.getAll();
        AppInformation appInformation = appInformationService.getAppInformation();
        OBTypesFacade obTypes = new OBTypesFacade(Lists.newArrayList(docTypes), Lists.newArrayList(thirdPartTypes), Lists.newArrayList(ledgerTypes),
                appInformation != null ? appInformation.getDefaultDocumentType() : "");
        return ok(Json.toJson(obTypes));
    }

    @With(BasicAuthenticationAction.class)
    public Result changeDefaultDocType(String docType) {
        // The default is changed only when the id resolves to an existing document type, and the
        // id is echoed back; a null or unknown id gives a 500 with no body.
        if (docType != null && (documentTypeService.getByID(docType) != null)) {
            appInformationService.changeDefaultDocType(docType);
            return ok(docType);
        }
        return internalServerError();
    }
}
