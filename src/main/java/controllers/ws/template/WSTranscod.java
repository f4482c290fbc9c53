/*
 * Serves transcoding values over HTTP behind basic authentication, turning request parameters or a
 * JSON body into calls on TranscodValueService. The three read endpoints check their query
 * parameters, convert the context text into a CONTEXT_SOURCE constant and return the service
 * result as JSON. The save endpoint checks the JSON body for required fields in a fixed order and
 * reports only the first one missing. It then routes the parsed values to one of four update calls
 * chosen by saveType. The controller keeps no state apart from the injected service.
 */
package controllers.ws.template;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;

import controllers.authentication.BasicAuthenticationAction;

import org.apache.commons.lang3.EnumUtils;

import play.libs.Json;
import play.mvc.Action;
import play.mvc.Controller;
import play.mvc.Result;
import play.mvc.With;

@Singleton
public class WSTranscod extends Controller {

	private final TranscodValueService transcodValueService;

	@Inject
	public WSTranscod(TranscodValueService ptranscodValueService) {
		transcodValueService = ptranscodValueService;
	}

	/**
	 * Null checks happen before the enum lookup. A context that is not a CONTEXT_SOURCE constant
	 * name exactly, case included, is a bad request.
	 */
	@With(BasicAuthenticationAction.class)
	public Result getTranscodValues(String context, String idSource, String parentIDTemplate, String idExtractor, int page, int limit) {
		// EnumUtils.isValidEnum returns false for a null name, so a missing context also gets a
		// bad request; page and limit are passed on without any range check.
		if ((parentIDTemplate == null) || (idExtractor == null) || (idSource == null) || !EnumUtils.isValidEnum(ATranscodValue.CONTEXT_SOURCE.class, context)) {
			return badRequest();
		} else {
			// valueOf cannot throw here, because the check above has already confirmed that the
			// name matches a constant.
			final ATranscodValue.CONTEXT_SOURCE contextSource = ATranscodValue.CONTEXT_SOURCE.valueOf(context);
			
			return ok(Json.toJson(transcodValueService.getTranscodValuesLoopSearch(contextSource, idSource, parentIDTemplate, idExtractor, page, limit)));
		}
	}
	
	@With(BasicAuthenticationAction.class)
	public Result getOverrideTranscodValues(String context, String idSource, String parentIDTemplate, String idExtractor, int page, int limit) {
		// These are the same checks as getTranscodValues in a different order; the order does not
		// change the outcome, since any failure gives the same empty bad request.
		if ((idSource == null) || (parentIDTemplate == null) || (idExtractor == null) || !EnumUtils.isValidEnum(ATranscodValue.CONTEXT_SOURCE.class, context)) {
			return badRequest();
		} else {
			final ATranscodValue.CONTEXT_SOURCE contextSource = ATranscodValue.CONTEXT_SOURCE.valueOf(context);
			
			return ok(Json.toJson(transcodValueService.getOverrridesLoopSearch(contextSource, idSource, parentIDTemplate, idExtractor, page, limit)));
		}
	}
	
	@With(BasicAuthenticationAction.class)
	public Result getOverrideTranscodValue(String context, String idSource, String parentIDTemplate, String idExtractor, String value) {
		if ((idSource == null) || (parentIDTemplate == null) || (idExtractor == null) || !EnumUtils.isValidEnum(ATranscodValue.CONTEXT_SOURCE.class, context)) {
			return badRequest();
		} else {
			final ATranscodValue.CONTEXT_SOURCE contextSource = ATranscodValue.CONTEXT_SOURCE.valueOf(context);
			
			// Only idSource, parentIDTemplate, idExtractor and context are checked; value goes to
			// the service as received.
			final OverrideTranscodValue valueO = transcodValueService.getOverrrideLoopSearch(contextSource, idSource, parentIDTemplate, idExtractor, value);
			
			// A missing override still answers 200, with no body, so a client must read an empty
			// body as "no override" and not expect a 404.
			if (valueO != null) {
				return ok(Json.toJson(valueO));
			} else {
				return ok(); // Empty body
			}
		}
	}
	
	@With(BasicAuthenticationAction.class)
	public Result saveTranscodValue() {
		// asJson gives null when the body cannot be read as JSON, which is the case handled first
		// below.
		final JsonNode json = request().body().asJson();
		
		if (json == null) {
          return badRequest("Expecting Json data");
        } else {
        	// Each field must be present and have non-empty text, and only the first failure in
        	// this order is reported; idParentTemplate is required even for saveTypes whose update
        	// call does not use it.
        	if ((json.get("idParentTemplate") == null) || json.get("idParentTemplate").asText().isEmpty()) {
        		return badRequest("Missing parameter [idParentTemplate]");
        	} else if ((json.get("idExtractor") == null) || json.get("idExtractor").asText().isEmpty()) {
        		return badRequest("Missing parameter [idExtractor]");
        	} else if ((json.get("isEnd") == null) || json.get("isEnd").asText().isEmpty()) {
        		return badRequest("Missing parameter [isEnd]");
        	} else if ((json.get("saveType") == null) || json.get("saveType").asText().isEmpty()) {
        		return badRequest("Missing parameter [saveType]");
        	} else if ((json.get("idSource") == null) || json.get("idSource").asText().isEmpty()) {
        		return badRequest("Missing parameter [idSource]");
        	}  else if ((json.get("transcodValues") == null) || json.get("transcodValues").toString().isEmpty()) {
        		return badRequest("Missing parameter [transcodValues]");
        	} else if ((json.get("isBegin") == null) || json.get("isBegin").asText().isEmpty()) {
        		return badRequest("Missing parameter [isBegin]");
        	} else {
	        	final String idParentTemplate = json.get("idParentTemplate").asText();
	        	final String idExtractor = json.get("idExtractor").asText();
	        	// asBoolean yields true for a JSON true or the text "true", and false for other
	        	// values such as "yes", which pass the non-empty check above.
	        	final boolean isEnd = json.get("isEnd").asBoolean();
	        	final boolean isBegin = json.get("isBegin").asBoolean();
	        	final String saveType = json.get("saveType").asText();
	        	final String idSource = json.get("idSource").asText();
	        	// The whole array is mapped before saveType is checked, so a body with an unknown
	        	// saveType is still parsed in full before it is rejected.
	        	final TranscodTransport[] transcodValues = Json.fromJson(json.get("transcodValues"), TranscodTransport[].class);
	        	
	        	// saveType is matched ignoring case. "All" and "Generic" share the same call,
	        	// "Templates" is the only branch that does not pass idSource, and any other text
	        	// gives a bad request after parsing.
	        	if ("All".equalsIgnoreCase(saveType) || "Generic".equalsIgnoreCase(saveType)) {
	        		transcodValueService.updateAllTranscodValues(transcodValues, idSource, idExtractor, isBegin, isEnd);
	        	} else if ("Buyer".equalsIgnoreCase(saveType)) {
	        		transcodValueService.updateBuyerTranscodValues(transcodValues, idSource, idParentTemplate, idExtractor, isBegin, isEnd);
	        	} else if ("ThirdPart".equalsIgnoreCase(saveType)) {
	        		transcodValueService.updateThirdPartTranscodValues(transcodValues, idSource, idParentTemplate, idExtractor, isBegin, isEnd);
	        	} else if ("Templates".equalsIgnoreCase(saveType)) {
	        		transcodValueService.updateTemplatesTranscodValues(transcodValues, idParentTemplate, idExtractor, isBegin, isEnd);
	        	} else {
	        		return badRequest("Invalid parameter [saveType]");
	        	}
	        	
	        	// A successful save answers 200 with an empty body.
	        	return ok();
        	}
        }
	}
}
