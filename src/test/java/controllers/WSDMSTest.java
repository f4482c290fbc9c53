/*
 * Integration tests for the DMS web services. They drive the routes through `call` and
 * `Helpers.route` on the shared application from WithServer, then check both the JSON answers and
 * the state stored by the DAOs. The folder named by dms.folder is wiped once before the class.
 * Each test first posts autoScan true, so a stored configuration exists and automatic scanning is
 * on. bean() stores an INVOICE document of BUYER1 with a generated one-page PDF for the sending
 * tests, and polling loops with Thread.sleep wait for the asynchronous scan and capture.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.contentAsString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.workflow.output.controllers.OutputController;
import com.drarotro.easycapture.core.workflow.output.invoice.InvoiceDMSOutput;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import play.inject.guice.GuiceApplicationBuilder;
import play.libs.Json;
import play.mvc.Result;
import play.test.Helpers;

public class WSDMSTest extends WithServer {

	/**
	 * The service is resolved once from the injector and is used to save a configuration directly,
	 * without going through the web route.
	 */
	private static IDMSService dms;

	@BeforeClass
	public static void newDMSFolder() throws Exception {
		// Removing the folder before any test runs means item listings only show the folders and
		// documents that these tests create.
		FileUtils.deleteDirectory(new File(app.config().getString("dms.folder")));
		dms = app.injector().instanceOf(IDMSService.class);
	}

	@Before
	public void config() {
		// This runs before every test, so it recreates the configuration that savesTheConfig...
		// deletes and leaves automatic scanning on.
		call("POST", "/ws/dms/config", Json.parse("{\"autoScan\":true}"));
	}

	private static JsonNode get(String uri) {
		Result result = call("GET", uri, null);
		// The status is asserted before parsing, so a failing route fails here rather than later
		// as a JSON parse error.
		assertEquals(200, result.status());
		return Json.parse(contentAsString(result));
	}

	/**
	 * This reads the persisted configuration straight from the DAO, so tests can check stored
	 * values that the web answers do not expose.
	 */
	private static DMSConfig storedConfig() {
		return app.injector().instanceOf(DMSConfigDAO.class).getDMSConfig();
	}

	/** A stored INVOICE bean of BUYER1 with a one-page PDF. */
	private static DocumentBean bean() throws Exception {
		// The PDF is built in memory, and its byte count is passed as the file length when the
		// content is stored.
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(pdf);
		}
		DocumentBean bean = new DocumentBean();
		bean.setFilename("a.pdf");
		// The file content is stored first, and its id is linked to the bean that the send routes
		// later read.
		bean.setFileId(app.injector().instanceOf(DocumentFileDao.class).save(new DocumentFileInfo("a.pdf", pdf.size()), new ByteArrayInputStream(pdf.toByteArray())));
		bean.setBuyer(app.injector().instanceOf(BuyerDAO.class).getByID("BUYER1"));
		bean.setDocumentType("INVOICE");
		bean.setState(DocumentState.ENTRY_DONE);
		bean.setRdocument(new RDocument());
		// Saving gives the bean the id that the /ws/dms/send bodies reference.
		app.injector().instanceOf(DocumentBeanDao.class).save(bean);
		return bean;
	}

	@Test
	public void savesTheConfigWithItsNotificationAndChecksTheConnexion() {
		DMSConfigDAO dao = app.injector().instanceOf(DMSConfigDAO.class);
		// With the configuration deleted, both the connection check and the config read answer
		// 500, and the type routes answer with a plain text message.
		dao.delete(dao.getDMSConfig().getId());
		assertEquals(500, call("GET", "/ws/dms/check", null).status());
		assertEquals(500, call("GET", "/ws/dms/config", null).status());
		// without a configuration no type is saved, nor a document type made from one
		assertEquals("DMS not configure yet", contentAsString(saveType("", "INVOICE")));
		assertEquals("DMS not configure yet", contentAsString(call("POST", "/ws/dms/obTypes", Json.parse("{\"DMSTypes\":[{\"idType\":\"DMS_X\",\"nameType\":\"Orphan\"}]}"))));
		assertFalse(get("/ws/types").toString().contains("Orphan"));
		// The observer records notifications from SharedVariables in order: false then true gives
		// MANUAL_SCAN then AUTO_SCAN, and a repeated true gives UPDATED.
		List<Object> events = new ArrayList<>();
		Observer observer = (o, event) -> events.add(event);
		SharedVariables.getInstance().addObserver(observer);
		call("POST", "/ws/dms/config", Json.parse("{\"autoScan\":false,\"canValidate\":false}"));
		call("POST", "/ws/dms/config", Json.parse("{\"autoScan\":true}"));
		call("POST", "/ws/dms/config", Json.parse("{\"autoScan\":true}"));
		// The observer is removed so that config posts in later tests do not append to this list.
		SharedVariables.getInstance().deleteObserver(observer);
		assertEquals(List.of("DMS_CONFIG_MANUAL_SCAN", "DMS_CONFIG_AUTO_SCAN", "DMS_CONFIG_UPDATED"), events);
		// canValidate reads true even though the first post sent false, because the later posts
		// omit the field.
		assertTrue(get("/ws/dms/config").get("canValidate").asBoolean());
		assertEquals(200, call("GET", "/ws/dms/check", null).status());
	}

	/**
	 * This posts a form rather than JSON, always with the name Credit. An empty id creates a new
	 * type, and an existing id rebinds that type to docType.
	 */
	private static Result saveType(String id, String docType) {
		return Helpers.route(app, Helpers.fakeRequest("POST", "/ws/dms/types").header("Authorization", "Basic YWRtaW46YWRtaW4=")
				.bodyForm(ImmutableMap.of("name", "Credit", "id", id, "docType", docType)));
	}

	@Test
	public void readsTypesSavesTypesAndMakesDocumentTypesFromThem() {
		// The first listed type is DMS_INVOICE, and its metadata description holds 2 entries. An
		// unknown type id answers 500.
		assertEquals("DMS_INVOICE", get("/ws/dms/types").get(0).get("idType").asText());
		JsonNode type = get("/ws/dms/metadatas/DMS_INVOICE");
		assertEquals(2, type.get("metadatas").size());
		assertEquals(500, call("GET", "/ws/dms/metadatas/UNKNOWN", null).status());

		// Rebinding DMS_INVOICE to ORDER leaves that binding with no metadata and canValidate
		// false. Creating a type bound to INVOICE then turns canValidate true.
		assertEquals(200, saveType("DMS_INVOICE", "ORDER").status());
		assertEquals(0, storedConfig().getDmsTypeByType("ORDER").getMetadatas().size());
		assertFalse(storedConfig().isCanValidate());
		assertEquals(200, saveType("", "INVOICE").status());
		JsonNode created = get("/ws/dms/types").get(1);
		assertEquals("Credit", created.get("nameType").asText());
		assertTrue(created.get("metadatas").toString().contains("BUYER_INDEX"));
		assertTrue(created.get("metadatas").toString().contains("INVOICE_NUMBER"));
		assertTrue(storedConfig().isCanValidate());
		// The fifth metadata binding of the created INVOICE type maps the INVOICE_NUMBER capture
		// field.
		assertEquals("INVOICE_NUMBER", storedConfig().getDmsTypeByType("INVOICE").getMetadatas().get(4).getIdCaptureField());

		// The DMS type read above is posted back to obTypes. This makes a document type with a
		// generated docType, stored as the third DMS type, whose second metadata is INVOICE_DATE.
		assertEquals(200, call("POST", "/ws/dms/obTypes", Json.newObject().set("DMSTypes", Json.newArray().add(type))).status());
		String docType = storedConfig().getDmsTypes().get(2).getDocType();
		assertEquals("INVOICE_DATE", storedConfig().getDmsTypeByType(docType).getMetadatas().get(1).getIdDMSMetadata());
		assertTrue(get("/ws/types").get("documentTypes").toString().contains("Supplier invoice"));
		assertEquals("CHECK", get("/ws/dms/workflows").get(0).get("steps").get(0).get("id").asText());
	}

	@Test
	public void listsUsersAndItemsMakesFoldersAndSendsManually() throws Exception {
		// The user list holds only jdoe. "_" lists the root, whose first item is Inbox.
		assertEquals("[jdoe]", get("/ws/dms/users").findValuesAsText("login").toString());
		assertEquals("Inbox", get("/ws/dms/items/_").get(0).get("name").asText());

		// A folder without IDDMS is created under the given parent, and an empty parent means the
		// root. A folder with IDDMS is renamed instead, and an unknown parent id answers 500.
		Result made = call("POST", "/ws/dms/folders", Json.parse("{\"DMSFolder\":{\"name\":\"Archive\"},\"DMSParentFolder\":{}}"));
		String id = Json.parse(contentAsString(made)).get("IDDMS").asText();
		JsonNode renamed = Json.parse(contentAsString(call("POST", "/ws/dms/folders", Json.parse("{\"DMSFolder\":{\"IDDMS\":\"" + id + "\",\"name\":\"Archives\"}}"))));
		assertEquals("Archives", renamed.get("name").asText());
		assertTrue(get("/ws/dms/items/_").toString().contains("Archives"));
		assertEquals(500, call("POST", "/ws/dms/folders", Json.parse("{\"DMSFolder\":{\"name\":\"X\"},\"DMSParentFolder\":{\"IDDMS\":\"NONE\"}}")).status());

		DocumentBean bean = bean();
		// This is a manual send with one metadata value. Afterwards the bean carries the IDDMS of
		// its item, and that item is listed in the root.
		Result sent = call("POST", "/ws/dms/send", Json.parse("{\"idDMSType\":\"DMS_INVOICE\",\"idDocument\":\"" + bean.getId()
				+ "\",\"values\":[{\"idDMSMetadata\":\"INVOICE_NUMBER\",\"value\":\"A1\"}]}"));
		assertEquals(200, sent.status());
		String idDMS = app.injector().instanceOf(DocumentBeanDao.class).getByIdWithoutRPages(bean.getId()).getIDDMS();
		assertTrue(get("/ws/dms/items/_").toString().contains(idDMS));
	}

	@Test
	public void countsAndAbsorbsTheDocumentsOfTheBuyersInputFolders() throws Exception {
		BuyerDAO buyers = app.injector().instanceOf(BuyerDAO.class);
		Buyer buyer = buyers.getByID("BUYER1");
		// Adding INBOX as an input folder of BUYER1 lets the documents route count the one
		// document waiting there, while an unknown buyer answers 400.
		DMSFolderInputWay inbox = new DMSFolderInputWay();
		inbox.setDmsFolder(new DMSFolder("INBOX"));
		buyer.getDMSFolderInput().add(inbox);
		buyers.save(buyer);
		assertEquals("1", contentAsString(call("GET", "/ws/dms/documents/BUYER1", null)));
		assertEquals(400, call("GET", "/ws/dms/documents/NOBODY", null).status());
		// the document is absorbed: out of the input folder, captured for the buyer
		org.bson.Document captured = null;
		// The loop polls for up to 300 × 100 ms = 30 s until scan1.pdf is captured and reaches
		// WORKFLOW_DONE through the scan that @Before switched on.
		for (int i = 0; i < 300 && (captured == null || !"WORKFLOW_DONE".equals(captured.getString("state"))); i++) {
			Thread.sleep(100);
			captured = MongoUtil.getAppMongoDatabase().getCollection("documents").find(new org.bson.Document("filename", "scan1.pdf")).first();
		}
		assertEquals("BUYER1", app.injector().instanceOf(DocumentBeanDao.class).getById(captured.getString("_id")).getBuyer().getId());
		assertEquals(0, get("/ws/dms/items/INBOX").size());
	}

	@Test
	public void scansTheInputFoldersOfTheBuyersWhileAutoScanIsOn() throws Exception {
		// Scanning is switched off before the send so the document lands in the root before any
		// scan runs. A second application scans every second once autoScan is back on.
		call("POST", "/ws/dms/config", Json.parse("{\"autoScan\":false}"));
		// an application scanning every second, beside the one of the class
		play.Application scanning = new GuiceApplicationBuilder().configure("dms.autoScan.interval", "1 second").build();
		BuyerDAO buyers = app.injector().instanceOf(BuyerDAO.class);
		Buyer buyer = buyers.getByID("BUYER1");
		// BUYER1 is saved again under the id BUYER2 with the root as its input folder, so a
		// document absorbed from the root is attributed to BUYER2.
		buyer.setId("BUYER2");
		DMSFolderInputWay root = new DMSFolderInputWay();
		root.setDmsFolder(new DMSFolder());
		buyer.getDMSFolderInput().add(root);
		buyers.save(buyer);
		// the document in the root folder, the input folder of BUYER2
		call("POST", "/ws/dms/send", Json.parse("{\"idDMSType\":\"DMS_INVOICE\",\"idDocument\":\"" + bean().getId() + "\",\"values\":[]}"));
		call("POST", "/ws/dms/config", Json.parse("{\"autoScan\":true}"));
		org.bson.Document captured = null;
		// The filter also requires WORKFLOW_DONE, so the loop ends only on a finished capture of
		// a.pdf and not on an earlier stored bean with that name.
		for (int i = 0; i < 300 && captured == null; i++) {
			Thread.sleep(100);
			captured = MongoUtil.getAppMongoDatabase().getCollection("documents").find(new org.bson.Document("filename", "a.pdf").append("state", "WORKFLOW_DONE")).first();
		}
		// Cleanup runs before the assertion, so the extra application and BUYER2 are removed even
		// when the assertion fails.
		Helpers.stop(scanning);
		buyers.delete("BUYER2");
		assertEquals("BUYER2", app.injector().instanceOf(DocumentBeanDao.class).getById(captured.getString("_id")).getBuyer().getId());
	}

	@Test
	public void aFailedManualSendFailsAndKeepsTheSentDocument() throws Exception {
		DocumentBeanDao beans = app.injector().instanceOf(DocumentBeanDao.class);
		DocumentBean bean = bean();
		String send = "{\"idDMSType\":\"%s\",\"idDocument\":\"" + bean.getId() + "\",\"values\":[]}";
		assertEquals(200, call("POST", "/ws/dms/send", Json.parse(String.format(send, "DMS_INVOICE"))).status());
		String idDMS = beans.getByIdWithoutRPages(bean.getId()).getIDDMS();
		// the server answers 500 to the IOException
		RuntimeException failed = assertThrows(RuntimeException.class, () -> call("POST", "/ws/dms/send", Json.parse(String.format(send, "NO_SUCH_TYPE"))));
		assertTrue(failed.getCause() instanceof IOException);
		DocumentBean kept = beans.getByIdWithoutRPages(bean.getId());
		assertEquals(idDMS, kept.getIDDMS());
		assertEquals(DocumentOutput.STATE.SENT, kept.getDMSOutput().getState());
	}

	@Test
	public void sendsAValidatedDocumentAndServesItsPagesTasksAndDeletion() throws Exception {
		// The stored types are replaced by one INVOICE binding that maps metadata B to
		// BUYER_INDEX, and the configuration is saved through the service.
		DMSConfig config = storedConfig();
		config.setDmsTypes(new ArrayList<>());
		config.addDmsType(Json.fromJson(Json.parse("{\"idType\":\"DMS_INVOICE\",\"docType\":\"INVOICE\",\"metadatas\":[{\"idDMSMetadata\":\"B\",\"idCaptureField\":\"BUYER_INDEX\"}]}"),
				com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind.class));
		dms.saveDMSConfig(config, true);
		DocumentBean bean = bean();
		DocumentBean other = bean();
		// apply sends the bean and sets its IDDMS, which only reaches the database with the
		// explicit save that follows. The invoice then shows a textual idTask.
		assertTrue(app.injector().instanceOf(InvoiceDMSOutput.class).apply(bean));
		app.injector().instanceOf(DocumentBeanDao.class).save(bean);
		assertTrue(get("/ws/dms/items/_").toString().contains(bean.getIDDMS()));
		assertTrue(get("/ws/invoices/" + bean.getId()).findValue("idTask").isTextual());

		Result png = call("GET", "/ws/documents/png/" + bean.getId() + "/0", null);
		assertEquals(200, png.status());
		// A stored DMS user jdoe limited to BUYER1 lists the sent bean but not the other bean of
		// the same buyer. While this user is stored, the DMS user route answers 500.
		app.injector().instanceOf(com.drarotro.easycapture.core.dao.user.UserDAO.class).save(Json.fromJson(Json.parse(
				"{\"type\":\"DMSUser\",\"id\":\"jdoe\",\"login\":\"jdoe\",\"password\":\"d3055c11f85a17dc25e18c1a819ceeafc2b8c5205c658e361447185a29c3e8d0\",\"buyers\":[\"BUYER1\"]}"),
				com.drarotro.easycapture.core.model.users.OBUser.class));
		JsonNode list = Json.parse(contentAsString(call("GET", "/ws/invoices/list/10/0/_/_/_", null, "jdoe:jdoe")));
		assertTrue(list.toString().contains(bean.getId()));
		assertFalse(list.toString().contains(other.getId()));
		assertEquals(500, call("GET", "/ws/dms/users", null).status());
		app.injector().instanceOf(com.drarotro.easycapture.core.dao.user.UserDAO.class).delete("jdoe");

		DMSUser jdoe = new DMSUser();
		jdoe.setLogin("jdoe");
		// Validating the external task for jdoe clears the idTask of the invoice.
		assertTrue(app.injector().instanceOf(OutputController.class).handleExternTaskValidation(jdoe, bean));
		assertTrue(get("/ws/invoices/" + bean.getId()).findValue("idTask").isNull());

		// Deleting the document answers OK and also removes its DMS item from the root.
		assertEquals("OK", contentAsString(call("DELETE", "/ws/documents/" + bean.getId(), null)));
		assertFalse(get("/ws/dms/items/_").toString().contains(bean.getIDDMS()));
	}
}
