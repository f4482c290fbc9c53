/*
 * Tests, through the web service routes, the jobs around an interpreted invoice: reinterpreting
 * one document or a filtered set in the background, reinterpreting documents without a supplier
 * once one exists, drawing and resetting a supplier's zone, and sharing and unsharing supplier
 * templates. Helpers build and interpret beans from the invoice words of InterpretationTest. The
 * saved flag of a stored bean shows whether an interpretation ran on it.
 */
package controllers;

import static controllers.InterpretationTest.*;
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.LicencesInfoDAOmongoImpl;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import play.libs.Json;
import play.test.Helpers;
import src.console.InterpretWorkflow;

public class InterpretationJobsTest extends WithServer {

	/**
	 * Sends the body as JSON, or no body when it is null, and returns the answer's text.
	 */
	static String text(String method, String uri, Object body) {
		return Helpers.contentAsString(call(method, uri, body == null ? null : Json.toJson(body)));
	}

	/**
	 * Stores a fresh invoice bean, interprets it and reloads it, so the caller sees what was saved
	 * rather than the object in memory.
	 */
	static DocumentBean interpreted() {
		DocumentBean bean = bean(INVOICE);
		get(InterpretWorkflow.class).interpretDocument(bean);
		return get(DocumentBeanDao.class).getById(bean.getId());
	}

	/** Marks the stored bean as saved: an interpretation clears the mark. */
	static void markSaved(String id) {
		DocumentBean bean = get(DocumentBeanDao.class).getById(id);
		bean.setSaved(true);
		get(DocumentBeanDao.class).save(bean);
	}

	/**
	 * Polls every 100 ms, up to 100 times (about ten seconds), then asserts, so a background job
	 * that never finishes fails the test instead of hanging it.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void reinterpretsOneDocumentThenInTheBackground() throws Exception {
		ThirdPart alpha = alpha();
		DocumentBean bean = bean(INVOICE);
		get(InterpretWorkflow.class).interpretDocument(bean);
		LicencesInfoDAOmongoImpl licence = new LicencesInfoDAOmongoImpl(MongoUtil.getAppMongoDatabase());
		long counted = licence.getNbDoc();
		// The licence count read before is compared after the reinterpretations: reinterpreting
		// does not count the document again.
		markSaved(bean.getId());
		ObjectNode one = Json.newObject().put("idDocument", bean.getId()).put("userID", "client").put("doOnlyDocumentAlreadyOnReinterpretation", true);
		// With doOnlyDocumentAlreadyOnReinterpretation true the document stays marked saved, so no
		// interpretation ran; with false it is interpreted again, which clears the mark and leaves
		// it locked.
		assertEquals("{\"DocumentState\":\"WORKFLOW_DONE\"}", text("POST", "/ws/documents/reinterpretOne", one));
		assertTrue(get(DocumentBeanDao.class).getById(bean.getId()).isSaved());
		one.put("doOnlyDocumentAlreadyOnReinterpretation", false);
		assertEquals("{\"DocumentState\":\"WORKFLOW_DONE\"}", text("POST", "/ws/documents/reinterpretOne", one));
		DocumentBean stored = get(DocumentBeanDao.class).getById(bean.getId());
		assertFalse(stored.isSaved());
		assertTrue(stored.isLocked());
		assertEquals(counted, licence.getNbDoc());
		// An unknown document id answers 400.
		assertEquals(400, call("POST", "/ws/documents/reinterpretOne", one.put("idDocument", "unknown")).status());

		// Each scope (one buyer, supplier and type, then all) launches a background
		// reinterpretation. The mark is set again first, so the wait sees this run clear it.
		for (String[] scope : new String[][] { { "BUYER1", alpha.getId(), "INVOICE" }, { "ALL", "ALL", "ALL" } }) {
			markSaved(bean.getId());
			assertEquals("Reinterpretation launched", text("POST", "/ws/documents/reinterpret", Json.newObject().put("buyer", scope[0])
					.put("thirdPart", scope[1]).put("typeID", scope[2]).put("parentTemplateID", "TEMPLATE_INVOICE")));
			await(() -> !get(DocumentBeanDao.class).getById(bean.getId()).isSaved());
		}
		assertEquals(counted, licence.getNbDoc());
	}

	@Test
	public void reinterpretsTheDocumentsWithoutSupplierForANewSupplier() throws Exception {
		Object[][] words = INVOICE.clone();
		// Word 10 is the supplier's VAT number; replacing it leaves no known supplier, so the
		// stored third party has no id.
		words[10] = new Object[] { "DE876543210", 300, 90 };
		DocumentBean bean = bean(words);
		get(InterpretWorkflow.class).interpretDocument(bean);
		assertNull(get(DocumentBeanDao.class).getById(bean.getId()).getThirdPart().getId());
		// A new supplier holding the number read on the invoice is saved, and the reinterpretation
		// with reinterpretEmptyThirdPart then gives it to the document.
		ThirdPart delta = alpha();
		((ValueInfo) delta.getValues().get(0)).setValue("DE876543210");
		get(ThirdPartDAO.class).save(delta);
		assertEquals("Reinterpretation launched", text("POST", "/ws/documents/reinterpret", Json.newObject().put("buyer", "BUYER1")
				.put("thirdPart", delta.getId()).put("typeID", "INVOICE").put("reinterpretEmptyThirdPart", true)));
		await(() -> delta.getId().equals(get(DocumentBeanDao.class).getById(bean.getId()).getThirdPart().getId()));
	}

	@Test
	public void zoneDrawnForASupplierIsUsedUntilReset() {
		alpha();
		// the supplier found for the invoice (the tests of this class store several like it)
		String alpha = interpreted().getThirdPart().getId();
		// The rectangle 390,45,60,20 surrounds the word copy at 400,50, so the zone drawn for
		// INVOICE_NUMBER reads copy instead of F-001.
		String zone = "/ws/invoices/zone/" + alpha + "/INVOICE_NUMBER/390,45,60,20/VALUE/RECTANGLE/TEMPLATE_INVOICE";
		assertEquals(200, call("POST", zone, null).status());
		assertEquals("copy", value(interpreted().getFlatDocumentIndexes(), "INVOICE_NUMBER"));
		// Resetting that one index brings back the value read without the zone.
		assertEquals("OK", text("PUT", "/ws/thirdParts/resetZone/" + alpha + "/INVOICE_NUMBER/TEMPLATE_INVOICE", null));
		assertEquals("F-001", value(interpreted().getFlatDocumentIndexes(), "INVOICE_NUMBER"));

		call("POST", zone, null);
		// resetZones clears every zone of the supplier for this template at once.
		assertEquals("OK", text("PUT", "/ws/thirdParts/resetZones/" + alpha + "/TEMPLATE_INVOICE", null));
		assertEquals("F-001", value(interpreted().getFlatDocumentIndexes(), "INVOICE_NUMBER"));
		// An unknown index id answers 500.
		assertEquals(500, call("PUT", "/ws/thirdParts/resetZone/" + alpha + "/NOPE/TEMPLATE_INVOICE", null).status());
	}

	@Test
	public void sharesAndUnsharesSupplierTemplates() {
		// Two suppliers whose names differ only in punctuation, each given its own template by
		// drawing a zone.
		ThirdPart[] parts = { alpha(), alpha() };
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			parts[i].setName(i == 0 ? "Umbrella S.A" : "Umbrella SA");
			get(ThirdPartDAO.class).save(parts[i]);
			call("POST", "/ws/invoices/zone/" + parts[i].getId() + "/INVOICE_DATE/100,60,120,20/VALUE/RECTANGLE/TEMPLATE_INVOICE", null);
			ids[i] = get(AssociatedTemplateService.class).loadIndexesByThirdPart(parts[i], "TEMPLATE_INVOICE").getId();
		}
		ThirdPart alphaSA = parts[1];
		assertEquals("false", text("GET", "/ws/thirdParts/shared/" + ids[0], null));
		// The search name UMBRELLA S.A. matches both templates; once templateID is set, that
		// template is left out of the suggestions.
		ObjectNode suggest = Json.newObject().put("thirdPartName", "UMBRELLA S.A.").put("limit", 5).put("idParentTemplate", "TEMPLATE_INVOICE");
		assertEquals(2, Json.parse(text("POST", "/ws/thirdParts/sharedTemplates", suggest)).size());
		JsonNode others = Json.parse(text("POST", "/ws/thirdParts/sharedTemplates", suggest.put("templateID", ids[1])));
		assertEquals(1, others.size());
		assertEquals(ids[0], others.get(0).get("id").asText());

		// Sharing merges the second template into the first, and the second supplier then loads
		// the first one.
		assertEquals(ids[0], text("POST", "/ws/thirdParts/share", Json.newObject().put("mainTemplateId", ids[0]).put("templateToMerge", ids[1])));
		assertEquals("true", text("GET", "/ws/thirdParts/shared/" + ids[0], null));
		assertEquals(ids[0], get(AssociatedTemplateService.class).loadIndexesByThirdPart(alphaSA, "TEMPLATE_INVOICE").getId());

		// Unsharing gives the second supplier a template of its own, and the first is then no
		// longer shared.
		String own = text("POST", "/ws/thirdParts/unshare", Json.newObject().put("thirdPartID", alphaSA.getId()).put("sharedTemplateID", ids[0]));
		assertNotEquals(ids[0], own);
		assertEquals(own, get(AssociatedTemplateService.class).loadIndexesByThirdPart(alphaSA, "TEMPLATE_INVOICE").getId());
		assertEquals("false", text("GET", "/ws/thirdParts/shared/" + ids[0], null));
	}
}
