/*
 * Tests the transcoding web service: values are saved for BUYER1, the TEMPLATE_INVOICE template
 * and the INVOICE_NUMBER extractor under several save types, then read back page by page and with
 * the buyer's overrides. SCOPE holds the path segments shared by every read.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static play.test.Helpers.contentAsString;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import play.libs.Json;
import play.mvc.Result;

public class WSTranscodTest extends WithServer {

	private static final String SCOPE = "/BUYER1/TEMPLATE_INVOICE/INVOICE_NUMBER/";

	/**
	 * Posts values with both isBegin and isEnd set; only saveType and the value list change
	 * between calls.
	 */
	private static Result save(String saveType, String values) {
		return call("POST", "/ws/transcod", Json.parse("{\"idParentTemplate\":\"TEMPLATE_INVOICE\",\"idExtractor\":\"INVOICE_NUMBER\","
				+ "\"isEnd\":true,\"isBegin\":true,\"saveType\":\"" + saveType + "\",\"idSource\":\"BUYER1\",\"transcodValues\":" + values + "}"));
	}

	private static JsonNode get(String uri) {
		Result result = call("GET", uri, null);
		assertEquals(200, result.status());
		return Json.parse(contentAsString(result));
	}

	@Test
	public void savesValuesAndReadsThemWithTheirOverrides() {
		assertEquals(200, save("Generic", "[{\"value\":\"A1\",\"transcodValue\":\"Alpha\"},{\"value\":\"B2\",\"transcodValue\":\"Beta\"}]").status());
		assertEquals(200, save("Templates", "[{\"value\":\"C3\",\"transcodValue\":\"Gamma\"}]").status());
		assertEquals(200, save("ThirdPart", "[{\"value\":\"D4\",\"transcodValue\":\"Delta\"}]").status());
		// With no buyer value yet, the override read returns an empty body.
		assertEquals("", contentAsString(call("GET", "/ws/transcod/getOverrideTranscodValue/BUYER" + SCOPE + "A1", null)));

		assertEquals(200, save("buyer", "[{\"value\":\"A1\",\"transcodValue\":\"Alpha for ACME\"}]").status());
		// Here the last two segments act as page and page size: page 2 of size 2 starts with C3,
		// the third value, and with 0 at the end the THIRDPART read returns all four values.
		assertEquals(2, get("/ws/transcod/getTranscodValues/BUYER" + SCOPE + "1/2").size());
		assertEquals("C3", get("/ws/transcod/getTranscodValues/BUYER" + SCOPE + "2/2").get(0).get("value").asText());
		assertEquals(4, get("/ws/transcod/getTranscodValues/THIRDPART" + SCOPE + "1/0").size());
		JsonNode override = get("/ws/transcod/getOverrideTranscodValue/BUYER" + SCOPE + "A1");
		// The override read returns both the buyer's value and the generic value it overrides.
		assertEquals("Alpha for ACME", override.get("transcodValue").get("transcodValue").asText());
		assertEquals("Alpha", override.get("overriddenTranscodValue").get("transcodValue").asText());
		assertEquals(1, get("/ws/transcod/getOverrideTranscodValues/BUYER" + SCOPE + "1/10").size());
	}

	@Test
	public void namesTheFirstMissingField() {
		// isEnd, isBegin, idSource and transcodValues are all missing, and the answer names only
		// isEnd.
		ObjectNode body = Json.newObject().put("idParentTemplate", "TEMPLATE_INVOICE").put("idExtractor", "INVOICE_NUMBER").put("saveType", "All");
		Result result = call("POST", "/ws/transcod", body);
		assertEquals(400, result.status());
		assertEquals("Missing parameter [isEnd]", contentAsString(result));
	}
}
