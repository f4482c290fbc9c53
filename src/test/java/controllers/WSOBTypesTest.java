/*
 * Tests the type web services for document, third-part and ledger types: saving returns the new
 * id, GET /ws/types lists the three kinds together with defaultDocumentType, and deletions and
 * default changes are checked along with their refusals. The counts assume seed data holding the
 * INVOICE document type, one third-part type and no ledger type. Tests that change the default put
 * INVOICE back and delete what they created, since other tests count the types.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.contentAsString;

import java.util.function.Function;

import org.junit.Test;

import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.fasterxml.jackson.databind.JsonNode;

import play.libs.Json;
import play.mvc.Result;

public class WSOBTypesTest extends WithServer {

	private static JsonNode types() {
		return Json.parse(contentAsString(call("GET", "/ws/types", null)));
	}

	/**
	 * Posts one type of the given kind, asserts 200 and returns the id from the response body.
	 */
	private static String save(String kind, String body) {
		Result result = call("POST", "/ws/types/" + kind, Json.parse(body));
		assertEquals(200, result.status());
		return Json.parse(contentAsString(result)).get("id").asText();
	}

	@Test
	public void savesListsAndDeletesEachKindOfType() {
		String docType = save("document", "{\"name\":\"Credit note\",\"thirdPartTypeID\":\"SUPPLIER\"}");
		String thirdPartType = save("thirdPart", "{\"name\":\"Customer\"}");
		String ledgerType = save("ledger", "{\"name\":\"Purchases\"}");
		JsonNode types = types();
		// Two each: the seeded one plus the one just saved.
		assertEquals(2, types.get("documentTypes").size());
		assertEquals(2, types.get("thirdPartTypes").size());
		assertEquals("Purchases", types.get("ledgerTypes").get(0).get("name").asText());

		assertEquals(200, call("DELETE", "/ws/types/document/" + docType, null).status());
		assertEquals(200, call("DELETE", "/ws/types/thirdPart/" + thirdPartType, null).status());
		assertEquals(200, call("DELETE", "/ws/types/ledger/" + ledgerType, null).status());
		types = types();
		assertEquals("INVOICE", types.get("documentTypes").get(0).get("id").asText());
		assertEquals(1, types.get("documentTypes").size());
		assertEquals(1, types.get("thirdPartTypes").size());
		assertEquals(0, types.get("ledgerTypes").size());
	}

	@Test
	public void changesTheDefaultDocumentTypeOnlyToAKnownOne() {
		String docType = save("document", "{\"name\":\"Order\"}");
		// An unknown id is refused with 500 and the default stays INVOICE.
		assertEquals(500, call("PUT", "/ws/types/default/UNKNOWN", null).status());
		assertEquals("INVOICE", types().get("defaultDocumentType").asText());
		assertEquals(200, call("PUT", "/ws/types/default/" + docType, null).status());
		assertEquals(docType, types().get("defaultDocumentType").asText());
		// The default goes back to INVOICE before deleting the new type, because deleting the
		// default type is refused.
		assertEquals(200, call("PUT", "/ws/types/default/INVOICE", null).status());
		assertEquals(200, call("DELETE", "/ws/types/document/" + docType, null).status());
	}

	@Test
	public void refusesASaveWithoutJson() {
		Result result = call("POST", "/ws/types/document", null);
		assertEquals(400, result.status());
		assertTrue(contentAsString(result).contains("Expecting Json data"));
		// The refused save added nothing beyond the seeded type.
		assertFalse(types().get("documentTypes").size() > 1);
	}

	@Test
	public void refusesToDeleteATypeInUse() {
		// the message of the refusal to delete at that address
		Function<String, String> refusal = uri -> {
			// The refusal comes out of call as a RuntimeException whose cause is the domain
			// exception, not as an HTTP status.
			Throwable cause = assertThrows(RuntimeException.class, () -> call("DELETE", uri, null)).getCause();
			assertTrue(cause instanceof OBAlreadyProcessingException);
			return cause.getMessage();
		};
		String thirdPartType = save("thirdPart", "{\"name\":\"Carrier\"}");
		String docType = save("document", "{\"name\":\"Waybill\",\"thirdPartTypeID\":\"" + thirdPartType + "\"}");
		String defaultType = types().get("defaultDocumentType").asText();
		call("PUT", "/ws/types/default/" + docType, null);
		// The third-part type is refused because a document type uses it; the document type
		// because it is the default.
		assertTrue(refusal.apply("/ws/types/thirdPart/" + thirdPartType).endsWith("the document type Waybill"));
		assertTrue(refusal.apply("/ws/types/document/" + docType).endsWith("the default document type"));
		// Restores the previous default so the document type is held only by the stored document
		// below.
		call("PUT", "/ws/types/default/" + defaultType, null);

		DocumentBeanDao documents = app.injector().instanceOf(DocumentBeanDao.class);
		DocumentBean document = new DocumentBean();
		document.setDocumentType(docType);
		// Once a stored document uses the type it cannot be deleted; after the document is removed
		// it can.
		documents.save(document);
		assertTrue(refusal.apply("/ws/types/document/" + docType).endsWith("stored documents"));
		documents.remove(document);
		assertEquals(200, call("DELETE", "/ws/types/document/" + docType, null).status());

		ThirdPartDAO thirdParts = app.injector().instanceOf(ThirdPartDAO.class);
		ThirdPart carrier = new ThirdPart(thirdPartType);
		// A stored third part of the type blocks its deletion until that third part is deleted.
		thirdParts.save(carrier);
		assertTrue(refusal.apply("/ws/types/thirdPart/" + thirdPartType).endsWith("stored third parts"));
		thirdParts.delete(carrier.getId());
		assertEquals(200, call("DELETE", "/ws/types/thirdPart/" + thirdPartType, null).status());
	}
}
