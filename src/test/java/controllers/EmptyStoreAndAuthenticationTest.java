/*
 * Tests a running server. The reference lists and an empty invoice listing answer as expected, and
 * protected routes refuse no credentials, a wrong password or an unknown user, while the call
 * without a credentials argument gets 200.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static play.test.Helpers.contentAsString;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

import play.libs.Json;

public class EmptyStoreAndAuthenticationTest extends WithServer {

	@Test
	public void answersOnAnEmptyDocumentStore() {
		// The document index types come back as a JSON array in this order.
		assertEquals("[\"VARCHAR\",\"DECIMAL\",\"DATE\"]", contentAsString(call("GET", "/ws/documents/docIndexTypes", null)));
		assertEquals("ANY", Json.parse(contentAsString(call("GET", "/ws/documents/limitPositions", null))).get(0).asText());
		JsonNode container = Json.parse(contentAsString(call("GET", "/ws/invoices/list/10/0/_/_/_", null)));
		assertEquals(0, container.get("countDocuments").asLong());
		assertEquals(0, container.get("documentInformations").size());
	}

	@Test
	public void refusesMissingOrWrongCredentials() {
		// BasicAuthenticationAction, then CheckAction
		for (String uri : new String[] { "/ws/types", "/ws/dms/config" }) {
			assertEquals(401, call("GET", uri, null, null).status());
			assertEquals(401, call("GET", uri, null, "admin:wrong").status());
			assertEquals(401, call("GET", uri, null, "nobody:admin").status());
		}
		assertEquals(200, call("GET", "/ws/types", null).status());
	}
}
