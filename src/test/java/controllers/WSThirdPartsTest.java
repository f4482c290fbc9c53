/*
 * Tests the buyer and third-part web services: creating, reading, listing and deleting buyers with
 * a refusal of near-duplicate names, then adding third parts, merging a bulk import by buyer and
 * corporate number, paging by type, autocomplete in both match modes and deletion. The json helper
 * asserts 200 before parsing, so reads through get fail on any other status.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.contentAsString;

import org.junit.Test;

import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.fasterxml.jackson.databind.JsonNode;

import play.libs.Json;
import play.mvc.Result;

public class WSThirdPartsTest extends WithServer {

	private static JsonNode json(Result result) {
		assertEquals(200, result.status());
		return Json.parse(contentAsString(result));
	}

	private static JsonNode get(String uri) {
		return json(call("GET", uri, null));
	}

	@Test
	public void savesGetsListsAndDeletesBuyers() {
		// The new buyer's id comes back as plain text.
		String id = contentAsString(call("POST", "/ws/buyers", Json.parse("{\"buyer\":{\"name\":\"Globex\"}}")));
		assertEquals("Globex", get("/ws/buyers/" + id).get("name").asText());
		// A name differing only by a leading space and case is still taken as the same buyer, and
		// the refusal is thrown out of call with the domain exception as cause.
		RuntimeException similar = assertThrows(RuntimeException.class,
				() -> call("POST", "/ws/buyers", Json.parse("{\"buyer\":{\"name\":\" globex\"}}")));
		assertTrue(similar.getCause() instanceof OBSimilarObjectException);
		// the seeded admin sees only its own buyer
		assertEquals(1, get("/ws/buyers").size());
		// Every buyer: the seeded one plus the one just created.
		assertEquals(2, get("/ws/allBuyers").size());

		// Deleting an unknown buyer gives 500.
		assertEquals(500, call("DELETE", "/ws/buyers/UNKNOWN", null).status());
		assertEquals(200, call("DELETE", "/ws/buyers/" + id, null).status());
		assertEquals(1, get("/ws/allBuyers").size());
	}

	@Test
	public void addsFindsAndDeletesThirdParts() {
		// An empty name is refused with 500.
		assertEquals(500, call("POST", "/ws/thirdParts", Json.parse("{\"name\":\"\",\"buyerID\":\"BUYER1\"}")).status());
		String id = json(call("POST", "/ws/thirdParts", Json.parse("{\"name\":\"Alpha\",\"buyerID\":\"BUYER1\",\"thirdPartTypeID\":\"SUPPLIER\","
				+ "\"corporateNumber\":\"401\",\"values\":[{\"type\":\"ValueInfo\",\"id\":\"VAT\",\"value\":\"FR1\"}]}"))).get("id").asText();
		// the one with the same buyer and corporate number gets the new values instead of a twin
		assertEquals(200, call("POST", "/ws/thirdParts/many", Json.parse("[{\"name\":\"Alpha SA\",\"buyerID\":\"BUYER1\",\"corporateNumber\":\"401\","
				+ "\"values\":[{\"type\":\"ValueInfo\",\"id\":\"VAT\",\"value\":\"FR2\"}]},"
				+ "{\"name\":\"Beta\",\"buyerID\":\"BUYER1\",\"thirdPartTypeID\":\"SUPPLIER\",\"corporateNumber\":\"502\"}]")).status());
		// The merge kept the name "Alpha" but replaced the VAT value with FR2.
		JsonNode alpha = get("/ws/thirdParts/" + id);
		assertEquals("Alpha", alpha.get("name").asText());
		assertEquals("FR2", alpha.get("values").get(0).get("value").asText());

		assertEquals(2, get("/ws/thirdParts/buyer/BUYER1/10/0/SUPPLIER").size());
		// One per page at page index 1 gives the second supplier, Beta.
		JsonNode secondPage = get("/ws/thirdParts/buyer/BUYER1/1/1/SUPPLIER");
		assertEquals(1, secondPage.size());
		assertEquals("Beta", secondPage.get(0).get("name").asText());
		// A page size that is not a number gives 500.
		assertEquals(500, call("GET", "/ws/thirdParts/buyer/BUYER1/ten/0/SUPPLIER", null).status());

		assertEquals(0, get("/ws/thirdParts/autocomplete/BUYER1/ph/5/START_WITH/SUPPLIER").size());
		assertEquals("Alpha", get("/ws/thirdParts/autocomplete/BUYER1/al/5/START_WITH/SUPPLIER").get(0).get("name").asText());
		// "ph" starts neither name but is inside "Alpha", so only CONTAINS finds it.
		assertEquals(1, get("/ws/thirdParts/autocomplete/BUYER1/ph/5/CONTAINS/SUPPLIER").size());

		assertEquals(200, call("DELETE", "/ws/thirdParts/" + id, null).status());
		// A deleted third part reads as 400.
		assertEquals(400, call("GET", "/ws/thirdParts/" + id, null).status());
	}
}
