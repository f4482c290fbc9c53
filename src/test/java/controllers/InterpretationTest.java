/*
 * Tests the interpretation workflow end to end on a server started in VIDEOCODAGE mode. A placed
 * invoice is read into its indexes, article lines, supplier and transcoded number, counted once by
 * the licence, and flagged as a duplicate when stored again. Suppliers with VAT numbers of the
 * same format are told apart, a script index runs for each unit of a group, and a complete
 * document is auto-sent. The shared helpers that build stored beans from word tables and store the
 * Alpha supplier are imported statically by the other test classes.
 */
package controllers;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.LicencesInfoDAOmongoImpl;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoCollection;

import play.libs.Json;
import play.mvc.Result;
import play.test.Helpers;
import src.console.InterpretWorkflow;
import src.workflow.finder.BuyerFinder;
import src.workflow.finder.ThirdPartFinder;

/** Runs in the application mode VIDEOCODAGE (validation only). */
public class InterpretationTest extends WithServer {

	@BeforeClass
	public static void startServer() throws Exception {
		// Set before the server starts so the application reads the mode at start, and cleared
		// after it stops so later classes run without it.
		System.setProperty("application.mode", "VIDEOCODAGE");
		WithServer.startServer();
	}

	@AfterClass
	public static void stopServer() {
		WithServer.stopServer();
		System.clearProperty("application.mode");
	}

	/**
	 * Each word is {text, x, y}, and words sharing a y form a row: Net, Tax and Total line up with
	 * amounts at x 450. The first Total row holds a stray 999.00 at x 400, and copy sits on the
	 * invoice number row.
	 */
	static final Object[][] INVOICE = { { "INVOICE", 50, 20 }, { "ACME", 400, 20 }, { "Invoice", 50, 50 }, { "No", 105, 50 }, { "F-001", 140, 50 },
			{ "copy", 400, 50 }, { "Date", 50, 70 }, { "15/03/2024", 140, 70 }, { "Supplier:", 50, 90 }, { "Alpha", 120, 90 },
			{ "FR123456789", 300, 90 }, { "Description", 50, 120 }, { "Qty", 180, 120 }, { "Amount", 250, 120 }, { "Widget", 50, 140 },
			{ "2", 180, 140 }, { "60.00", 250, 140 }, { "Gadget", 50, 160 }, { "1", 180, 160 }, { "40.00", 250, 160 }, { "Net", 350, 200 },
			{ "100.00", 450, 200 }, { "Tax", 350, 220 }, { "20.00", 450, 220 }, { "20%", 510, 220 }, { "Total", 350, 240 }, { "999.00", 400, 240 },
			{ "Total", 350, 260 }, { "120.00", 450, 260 } };

	static <T> T get(Class<T> c) {
		// Every helper and test takes its services from the running application's injector.
		return app.injector().instanceOf(c);
	}

	/** A stored bean of BUYER1 whose pages (1, 2...; none for null) hold the words (text, x, y), 10 high and 8 wide a letter. */
	static DocumentBean bean(Object[][]... pages) {
		DocumentBean bean = new DocumentBean();
		bean.setBuyer(get(BuyerDAO.class).getByID("BUYER1"));
		get(DocumentBeanDao.class).save(bean);
		// The bean is saved first so its id exists for the document and its pages, then saved
		// again with the document attached.
		bean.setRdocument(new RDocument(new Rectangle(0, 0, 600, 800), bean.getId(), pages.length));
		for (int p = 0; p < pages.length; p++) {
			if (pages[p] == null) {
				continue;
			}
			List<DetectionUnitPaginated> units = new ArrayList<>();
			for (Object[] w : pages[p]) {
				// Each letter is 8 wide and each word 10 high, so F-001 spans x 140 to 180.
				units.add(new DetectionUnitPaginated((String) w[0], new Rectangle((int) w[1], (int) w[2], ((String) w[0]).length() * 8, 10), p + 1));
			}
			// Pages are numbered p + 1, so a null entry leaves a page number with no stored words.
			RPage page = new RPage(p + 1, new Rectangle(0, 0, 600, 800), units, null, 0);
			page.setDocumentId(bean.getId());
			get(DocumentDetectionDao.class).save(page);
		}
		get(DocumentBeanDao.class).save(bean);
		return bean;
	}

	static ThirdPart alpha() {
		// Each call stores a new supplier with the same name and VAT number, so tests that call it
		// more than once get several like it.
		ThirdPart alpha = new ThirdPart("SUPPLIER");
		alpha.setName("Alpha");
		alpha.setBuyerID("BUYER1");
		ValueInfo vat = new ValueInfo();
		vat.setId("VAT");
		vat.setValue("FR123456789");
		alpha.setValues(new ArrayList<>(Arrays.asList(vat)));
		get(ThirdPartDAO.class).save(alpha);
		return alpha;
	}

	static String value(FlatDocumentIndexes indexes, String id) {
		return indexes.getIndexInfoByID(id).getValue().getText();
	}

	@Test
	public void interpretsAPlacedDocument() throws Exception {
		ThirdPart alpha = alpha();
		Buyer globex = new Buyer();
		globex.setName("Globex");
		get(BuyerDAO.class).save(globex);
		call("POST", "/ws/transcod", Json.parse("{\"idParentTemplate\":\"TEMPLATE_INVOICE\",\"idExtractor\":\"INVOICE_NUMBER\",\"isBegin\":true,\"isEnd\":true,"
				+ "\"saveType\":\"Generic\",\"idSource\":\"BUYER1\",\"transcodValues\":[{\"value\":\"F-001\",\"transcodValue\":\"INV-1\"}]}"));
		LicencesInfoDAOmongoImpl licence = new LicencesInfoDAOmongoImpl(MongoUtil.getAppMongoDatabase());
		long counted = licence.getNbDoc();

		DocumentBean bean = bean(INVOICE);
		bean.getRdocument().setDocumentDetectionDao(get(DocumentDetectionDao.class));
		// Globex comes first in the list, but its name is nowhere in the words and it has no VAT
		// number, so BUYER1 wins only by scoring above 0 on its VAT number or name.
		assertEquals("BUYER1", get(BuyerFinder.class).apply(bean.getRdocument(), bean, Arrays.asList(globex, bean.getBuyer())).getId());
		get(InterpretWorkflow.class).interpretDocument(bean);

		DocumentBean stored = get(DocumentBeanDao.class).getById(bean.getId());
		assertEquals(DocumentState.WORKFLOW_DONE, stored.getState());
		assertEquals("INVOICE", stored.getDocumentType());
		assertEquals(alpha.getId(), stored.getThirdPart().getId());
		FlatDocumentIndexes idx = stored.getFlatDocumentIndexes();
		// The transcoding posted above maps F-001 to INV-1 for this index and buyer.
		assertEquals("INV-1", value(idx, "INVOICE_NUMBER"));
		assertEquals("15/03/2024", value(idx, "INVOICE_DATE"));
		// The 120.00 on the second Total row is taken, not the 999.00 on the first.
		assertEquals("120.00", value(idx, "TOTAL"));
		assertEquals("20.00", value(idx, "TAX"));
		assertEquals("20%", value(idx, "VAT_RATE"));
		assertEquals("EUR", value(idx, "CURRENCY"));
		// 120.00 expressed in cents.
		assertEquals("12000", value(idx, "TOTAL_CENTS"));
		// the outputs switch on every index's type, scripted ones included
		assertTrue(idx.getFlattenInfos().stream().allMatch(i -> i.getDocIndexType() != null));
		// The Widget and Gadget rows; the line at index 1 is Gadget.
		assertEquals(2, idx.getArticleLines("LINES").size());
		assertEquals("Gadget", idx.getArticleLines("LINES").get(1).getIndexInfoByID("DESCRIPTION").getValue().getText());
		// One interpretation adds one to the licence count.
		assertEquals(counted + 1, licence.getNbDoc());
		assertFalse(stored.isDuplicated());

		DocumentBean twin = bean(INVOICE);
		get(InterpretWorkflow.class).interpretDocument(twin);
		// The same words stored again make the second bean a duplicate of the first.
		assertTrue(get(DocumentBeanDao.class).getById(twin.getId()).isDuplicated());

		// job 3: the twin's duplicates, through the controller
		Result result = call("POST", "/ws/documents/duplicated", Json.newObject().put("buyer", "BUYER1").put("thirdPart", alpha.getId())
				.put("documentBeanID", twin.getId()).put("parentTemplateID", "TEMPLATE_INVOICE").set("flatDocumentIndexes", Json.toJson(idx)));
		JsonNode duplicates = Json.parse(Helpers.contentAsString(result));
		// Only the first bean comes back as a duplicate of the twin.
		assertEquals(1, duplicates.size());
		assertEquals(bean.getId(), duplicates.get(0).get("id").asText());
	}

	@Test
	public void tellsASupplierFromAnotherWithAVatNumberOfTheSameFormat() {
		// An Alpha-like supplier whose VAT number becomes DE812345670.
		ThirdPart boreal = alpha();
		((ValueInfo) boreal.getValues().get(0)).setValue("DE812345670");
		get(ThirdPartDAO.class).save(boreal);
		// an unknown supplier's number, then Boreal's read with an OCR error
		for (String[] vat : new String[][] { { "DE876543210", null }, { "DE812345678", boreal.getId() } }) {
			// A one-word document that holds only the VAT number, at the supplier's position.
			DocumentBean bean = bean(new Object[][] { { vat[0], 300, 90 } });
			bean.setDocumentType("INVOICE");
			bean.getRdocument().setDocumentDetectionDao(get(DocumentDetectionDao.class));
			// DE876543210 has the same format but matches no one, so there is no supplier;
			// DE812345678 differs from Boreal's number in the last digit only and still finds it.
			assertEquals(vat[1], get(ThirdPartFinder.class).apply(bean.getRdocument(), bean, bean.getBuyer()).getId());
		}
	}

	@Test
	public void scriptsEachUnitOfAGroup() throws Exception {
		MongoCollection<Document> templates = MongoUtil.getAppMongoDatabase().getCollection("templates");
		// Filtering on the extractor id VAT_GROUP lets the positional $ update reach that
		// extractor's docIndexExtractors.
		Document group = new Document("_id", "TEMPLATE_INVOICE").append("extractors.id", "VAT_GROUP");
		templates.updateOne(group, new Document("$push", new Document("extractors.$.docIndexExtractors",
				Document.parse("{type: 'DocIndexScriptExtractor', id: 'VAT_TAG', isActivated: true, script: \"'<' + indexes.VAT_RATE + '>'\"}"))));
		try {
			Object[][] words = Arrays.copyOf(INVOICE, INVOICE.length + 1);
			// A second rate on the Net row gives the VAT group a second unit.
			words[INVOICE.length] = new Object[] { "5.5%", 510, 200 };
			DocumentBean bean = bean(words);
			get(InterpretWorkflow.class).interpretDocument(bean);
			FlatDocumentIndexes idx = get(DocumentBeanDao.class).getById(bean.getId()).getFlatDocumentIndexes();
			// Units are numbered 1 and 2, and the script reads each unit's own VAT_RATE.
			assertEquals("<20%>", idx.getIndexInfoByID("VAT_TAG", 1).getValue().getText());
			assertEquals("<5.5%>", idx.getIndexInfoByID("VAT_TAG", 2).getValue().getText());
		} finally {
			// The added extractor is pulled off even when an assertion fails, so the other tests
			// see the template unchanged.
			templates.updateOne(group, new Document("$pull", new Document("extractors.$.docIndexExtractors", new Document("id", "VAT_TAG"))));
		}
	}

	@Test
	public void autoSendsACompleteDocumentAndValidatesAsFinalInVideocodageMode() throws Exception {
		MongoCollection<Document> templates = MongoUtil.getAppMongoDatabase().getCollection("templates");
		Document template = new Document("_id", "TEMPLATE_INVOICE");
		// The app's outputs become one FOLDER output after videocodage, and the template gets
		// autoSend and accountingEnable.
		MongoUtil.getAppMongoDatabase().getCollection("appInformation").updateOne(new Document("_id", "APP"),
				new Document("$set", new Document("outputs", Document.parse("{AFTER_VIDEOCODAGE: [{outputType: 'FOLDER'}]}"))));
		templates.updateOne(template, new Document("$set", new Document("autoSend", true).append("accountingEnable", true)));
		try {
			Object[][] words = INVOICE.clone();
			// The invoice number F-002 keeps this document from matching the stored invoices
			// numbered F-001.
			words[4] = new Object[] { "F-002", 140, 50 };
			DocumentBean bean = bean(words);
			get(InterpretWorkflow.class).interpretDocument(bean);
			// with accounting on the template, ACCOUNTING mode would leave it VIDEOCODAGE_DONE
			DocumentBean sent = get(DocumentBeanDao.class).getById(bean.getId());
			assertEquals(DocumentState.DOCUMENT_FINAL, sent.getState());
			assertEquals(DocumentOutput.STATE.WAITING, sent.getOutput(DocumentOutput.OUTPUT_TYPE.FOLDER).getState());
			// The entry step is recorded as done by the capture system user.
			assertEquals("CAPTURE_SYSTEM", sent.getDocStatesManager().getByDocState(DocumentState.ENTRY_DONE).getUserName());

			// An empty stored bean is validated through the controller with buyer and template
			// data, and its final state is awaited by polling every 50 ms, up to 100 times.
			String id = bean(new Object[0][]).getId();
			call("POST", "/ws/invoices/" + id, Json.parse("{\"validDocument\":true,\"data\":{\"idBuyer\":\"BUYER1\",\"template\":{\"parentID\":\"TEMPLATE_INVOICE\",\"documentType\":\"INVOICE\"}}}"));
			for (int i = 0; i < 100 && get(DocumentBeanDao.class).getById(id).getState() != DocumentState.DOCUMENT_FINAL; i++) {
				Thread.sleep(50);
			}
			assertEquals(DocumentState.DOCUMENT_FINAL, get(DocumentBeanDao.class).getById(id).getState());
		} finally {
			// The template's flags are set back to false when the test ends.
			templates.updateOne(template, new Document("$set", new Document("autoSend", false).append("accountingEnable", false)));
		}
	}
}
