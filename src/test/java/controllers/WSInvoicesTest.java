/*
 * Tests the invoice web services against a running application backed by MongoDB: listing,
 * fetching, locking, validating along the rights-based workflow, sending outputs to a folder or a
 * DMS, and checking the accounting export. Each test builds its documents with bean, drives the
 * services through call, and reads the results back through the DAO or straight from the database.
 * After a validation the document's state can change after the call returns, so tests poll with
 * waitFor before asserting. clean runs before every test and clears documents and account entries,
 * resets one user per page right, and points output.folder at a fresh directory.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.contentAsString;

import java.io.File;
import com.drarotro.easycapture.core.workflow.output.controllers.OutputActorMessage;
import com.drarotro.easycapture.core.workflow.output.controllers.OutputController;
import com.drarotro.easycapture.core.model.output.StandardOutput;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import java.util.ArrayList;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.bson.Document;
import org.junit.Before;
import org.junit.Test;

import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ReplaceOptions;
import com.typesafe.config.ConfigFactory;

import play.libs.Json;
import play.mvc.Result;

public class WSInvoicesTest extends WithServer {

	/**
	 * Looked up from the injector of the running application on every call, so it is the same DAO
	 * the web services use.
	 */
	private static DocumentBeanDao dao() {
		return app.injector().instanceOf(DocumentBeanDao.class);
	}

	/**
	 * Used for direct seeding and cleanup that goes around the DAOs.
	 */
	private static MongoDatabase db() throws Exception {
		return MongoUtil.getAppMongoDatabase();
	}

	/**
	 * The status is asserted before parsing, so a failing endpoint breaks the test here with its
	 * code rather than later as a parse error.
	 */
	private static JsonNode get(String uri) {
		Result result = call("GET", uri, null);
		assertEquals(200, result.status());
		return Json.parse(contentAsString(result));
	}

	/**
	 * Stores an INVOICE document of BUYER1 with a single DECIMAL index TOTAL whose text is kept
	 * exactly as given, for example "1 234,50", so tests can check how validation rewrites it. The
	 * document number comes from the DAO sequence, so each call gets a new one.
	 */
	private static DocumentBean bean(DocumentState state, String total) {
		DocumentBean bean = new DocumentBean();
		bean.setState(state);
		bean.setFilename("scan.pdf");
		bean.setCreation(new Date());
		bean.setDocumentNumber(dao().getNextSequence());
		bean.setDocumentType("INVOICE");
		bean.setTemplateID("TEMPLATE_INVOICE");
		bean.setBuyer(app.injector().instanceOf(BuyerDAO.class).getByID("BUYER1"));
		IndexInfo info = new IndexInfo();
		info.setId("TOTAL");
		info.setName("Total");
		info.setDocIndexType(DocIndexType.DECIMAL);
		info.setValue(new DetectionUnitSource());
		info.getValue().setText(total);
		bean.setFlatDocumentIndexes(new FlatDocumentIndexes());
		bean.getFlatDocumentIndexes().addInfos(info);
		dao().save(bean);
		// The RDocument takes the bean id, which exists only after the first save, hence the
		// second save.
		bean.setRdocument(new RDocument(new Rectangle(), bean.getId(), 0));
		dao().save(bean);
		return bean;
	}

	/**
	 * Replaces the outputs map of the APP record, keyed by workflow step such as
	 * AFTER_VIDEOCODAGE, and sets on the FOLDER connector whether export is scheduled, how many
	 * documents make a batch and how they are gathered. With (true, 2, "BUYER") a lone folder
	 * output stays WAITING until a second document of the same buyer arrives.
	 */
	private static void setOutputs(String outputsJson, boolean scheduled, int batch, String gather) throws Exception {
		db().getCollection("appInformation").updateOne(new Document("_id", "APP"),
				new Document("$set", new Document("outputs", Document.parse(outputsJson))));
		db().getCollection("connectors").updateOne(new Document("_id", "FOLDER"), new Document("$set",
				new Document("scheduledExport", scheduled).append("nbScheduledDocuments", batch).append("gatherOption", gather)));
	}

	/**
	 * Polls at most 100 times at 50 ms, about five seconds, then returns the bean whatever its
	 * state, so a timeout shows up as a failed state assertion in the caller.
	 */
	private static DocumentBean waitFor(String id, DocumentState state) throws InterruptedException {
		for (int i = 0; i < 100 && dao().getById(id).getState() != state; i++) {
			Thread.sleep(50);
		}
		return dao().getById(id);
	}

	@Before
	public void clean() throws Exception {
		db().getCollection("documents").deleteMany(new Document());
		db().getCollection("accountEntries").deleteMany(new Document());
		// One user per right, whose login is the right itself and whose only page right is that
		// one, for BUYER1; replaceOne with upsert creates it when absent and resets it when a test
		// changed it. Calls passing a login such as VIDEOCODAGE:admin act as these users.
		for (String right : Arrays.asList("VIDEOCODAGE", "ACCOUNTS_ENTRY", "ANALYTICALBREACKDOWN")) {
			db().getCollection("users").replaceOne(new Document("_id", right), new Document("type", "OBUser").append("login", right)
					.append("password", "8c6593f8a1ff1d3c4a6870aead131411bc494da333abd10a5a4330c6a65cb04c")
					.append("buyers", Arrays.asList("BUYER1")).append("pageRights", Arrays.asList(right)), new ReplaceOptions().upsert(true));
		}
		// A new directory under target for each test keeps files written by one test from
		// satisfying another test's reads.
		File folder = Files.createTempDirectory(new File("target").toPath(), "output").toFile();
		System.setProperty("output.folder", folder.getPath());
		// Without invalidating the cache the configuration would keep the previous output.folder
		// value.
		ConfigFactory.invalidateCaches();
	}

	@Test
	public void listsDocumentsByRightsStateAndPage() {
		bean(DocumentState.WORKFLOW_DONE, "1");
		bean(DocumentState.WORKFLOW_DONE, "2");
		bean(DocumentState.VIDEOCODAGE_DONE, "3");
		DocumentBean waiting = bean(DocumentState.DOCUMENT_FINAL, "4");
		waiting.setOutput(new DocumentOutputFolder(DocumentOutput.STATE.WAITING));
		dao().save(waiting);

		// The segments are page size, page index, buyer, type and state, and "_" leaves a filter
		// off; four documents are stored but only three counted, the final one with a waiting
		// folder output being what the export list returns at the end.
		JsonNode all = get("/ws/invoices/list/10/0/_/_/_");
		assertEquals(3, all.get("countDocuments").asInt());
		assertEquals(3, all.get("documentInformations").size());
		// Page size 1 at page index 1: the count is every match, two, while only one item comes
		// back.
		JsonNode page = get("/ws/invoices/list/1/1/BUYER1/INVOICE/WORKFLOW_DONE");
		assertEquals(2, page.get("countDocuments").asInt());
		assertEquals(1, page.get("documentInformations").size());
		// a user with VIDEOCODAGE only: not the VIDEOCODAGE_DONE ones, which need ACCOUNTS_ENTRY
		assertEquals(2, Json.parse(contentAsString(call("GET", "/ws/invoices/list/10/0/_/_/_", null, "VIDEOCODAGE:admin"))).get("countDocuments").asInt());
		assertEquals(0, Json.parse(contentAsString(call("GET", "/ws/invoices/list/10/0/_/_/VIDEOCODAGE_DONE", null, "VIDEOCODAGE:admin"))).get("countDocuments").asInt());

		assertEquals(waiting.getId(), get("/ws/invoices/export/10/0/_/_").get(0).get("id").asText());
		// exportCount answers with the bare number as text, not JSON.
		assertEquals("1", contentAsString(call("GET", "/ws/invoices/exportCount/BUYER1/_", null)));
	}

	@Test
	public void getsDocumentWithTemplateAndAccountEntry() throws Exception {
		DocumentBean bean = bean(DocumentState.WORKFLOW_DONE, "1");
		// The entry is tied to the document only through documentBeanId, which is how the fetch
		// finds it.
		db().getCollection("accountEntries").insertOne(new Document("_id", "E1").append("documentBeanId", bean.getId()).append("date", new Date().getTime()));
		JsonNode doc = get("/ws/invoices/" + bean.getId());
		assertEquals(bean.getId(), doc.get("bean").get("id").asText());
		assertEquals("ACME", doc.get("buyer").get("name").asText());
		assertEquals("Invoice", doc.get("template").get("name").asText());
		assertEquals("E1", doc.get("accountEntry").get("id").asText());
		// An unknown id still yields a body, a plain message rather than JSON.
		assertEquals("can't serve file of document UNKNOWN", contentAsString(call("GET", "/ws/invoices/UNKNOWN", null)));
	}

	@Test
	public void locksAndUnlocks() {
		String id = bean(DocumentState.WORKFLOW_DONE, "1").getId();
		JsonNode lock = Json.parse("{\"user\":\"client1\",\"idBeans\":[\"" + id + "\"]}");
		// A request with no user, or with a user but no ids, is refused with 400 before any lock
		// is taken.
		assertEquals(400, call("POST", "/ws/invoices/lock/LOCK", Json.parse("{\"idBeans\":[]}")).status());
		assertEquals(400, call("POST", "/ws/invoices/lock/LOCK", Json.parse("{\"user\":\"client1\"}")).status());
		assertEquals("SUCCESS", Json.parse(contentAsString(call("POST", "/ws/invoices/lock/LOCK", lock))).get("status").asText());
		assertEquals("client1", dao().getById(id).getUserEditingID());
		// the same user from another client, or another user: LOCK_FOUND, and no unlock without force
		JsonNode other = Json.parse("{\"user\":\"client2\",\"force\":false,\"idBeans\":[\"" + id + "\"]}");
		assertEquals("LOCK_FOUND", Json.parse(contentAsString(call("POST", "/ws/invoices/lock/LOCK", other))).get("status").asText());
		// Another user asking to unlock with force false is refused with 403 and the lock stays.
		assertEquals(403, call("POST", "/ws/invoices/lock/UNLOCK", other, "VIDEOCODAGE:admin").status());
		assertTrue(dao().getById(id).isLocked());
		// The owner can unlock without force.
		assertEquals(200, call("POST", "/ws/invoices/lock/UNLOCK", Json.parse("{\"user\":\"client1\",\"force\":false,\"idBeans\":[\"" + id + "\"]}")).status());
		assertFalse(dao().getById(id).isLocked());
		call("POST", "/ws/invoices/lock/LOCK", lock);
		// The same request from another user without any force field succeeds.
		assertEquals(200, call("POST", "/ws/invoices/lock/UNLOCK", Json.parse("{\"user\":\"client2\",\"idBeans\":[\"" + id + "\"]}"), "VIDEOCODAGE:admin").status());
		assertFalse(dao().getById(id).isLocked());
	}

	/**
	 * Posts a save (valid false) or a validation (valid true) as the given user; data always names
	 * BUYER1 and the invoice template, and the extra text is spliced inside the data object, so it
	 * must be empty or start with a comma.
	 */
	private static Result valide(String id, boolean valid, String user, String data) {
		return call("POST", "/ws/invoices/" + id, Json.parse("{\"validDocument\":" + valid + ",\"data\":{\"idBuyer\":\"BUYER1\","
				+ "\"template\":{\"parentID\":\"TEMPLATE_INVOICE\",\"documentType\":\"INVOICE\"}" + data + "}}"), user + ":admin");
	}

	@Test
	public void savesAndValidatesByUserRights() throws Exception {
		// A FOLDER output after videocodage and none after account entry, not scheduled, in
		// batches of one.
		setOutputs("{AFTER_VIDEOCODAGE: [{outputType: 'FOLDER'}], AFTER_ACCOUNTS_ENTRY: []}", false, 1, "ALL");
		// The raw total "1 234,50" is expected back as "1234.50" once validated.
		String id = bean(DocumentState.WORKFLOW_DONE, "1 234,50").getId();
		// A save without validation only marks the document saved and leaves its state.
		assertEquals(200, valide(id, false, "VIDEOCODAGE", "").status());
		assertTrue(dao().getById(id).isSaved());
		// no accounting on the template: final once sent, the folder output waiting for an export
		assertEquals(200, valide(id, true, "VIDEOCODAGE", ",\"flatDocumentIndexes\":" + Json.toJson(dao().getById(id).getFlatDocumentIndexes())).status());
		DocumentBean done = waitFor(id, DocumentState.DOCUMENT_FINAL);
		assertEquals(DocumentState.DOCUMENT_FINAL, done.getState());
		assertEquals("1234.50", done.getFlatDocumentIndexes().getIndexInfoByID("TOTAL").getValue().getText());
		assertEquals(DocumentOutput.STATE.WAITING, done.getOutput(DocumentOutput.OUTPUT_TYPE.FOLDER).getState());
		assertFalse(done.isLocked());

		// with accounting, in ACCOUNTING mode: VIDEOCODAGE_DONE, then the account entry
		db().getCollection("templates").updateOne(new Document("_id", "TEMPLATE_INVOICE"), new Document("$set", new Document("accountingEnable", true)));
		// The third part starts with two account entry templates, TA0 and TA1.
		db().getCollection("thirdParts").insertOne(Document.parse("{_id: 'T1', name: 'Alpha', buyerID: 'BUYER1', templateAccountEntry: [{id: 'TA0'}, {id: 'TA1'}]}"));
		id = bean(DocumentState.WORKFLOW_DONE, "1").getId();
		valide(id, true, "VIDEOCODAGE", "");
		assertEquals(DocumentState.VIDEOCODAGE_DONE, waitFor(id, DocumentState.VIDEOCODAGE_DONE).getState());
		// The %s slot lets the later call add an id and bundleID to the entry. Of the four lines,
		// the last has account "0" and no amount, and the stored entry has three lines, so that
		// line is not kept. The third part is sent with TA1 only, and reading it back shows one
		// template whose vatAccount is 445, the account of the line flagged vat.
		String entry = ",\"thirdPart\":{\"id\":\"T1\",\"templateAccountEntry\":[{\"id\":\"TA1\"}]},\"templateAccountEntry\":[{\"id\":\"TA1\"}],"
				+ "\"accountEntry\":{\"documentBeanId\":\"" + id + "\",\"buyerID\":\"BUYER1\",%s\"lineAccountEntries\":[{\"account\":\"401\",\"credit\":12},"
				+ "{\"account\":\"445\",\"debit\":2,\"vat\":true},{\"account\":\"607\",\"debit\":10},{\"account\":\"0\"}]}";
		valide(id, true, "ACCOUNTS_ENTRY", String.format(entry, ""));
		assertEquals(DocumentState.ENTRY_DONE, dao().getById(id).getState());
		JsonNode thirdPart = get("/ws/thirdParts/T1").get("templateAccountEntry");
		assertEquals(1, thirdPart.size());
		assertEquals("445", thirdPart.get(0).get("vatAccount").asText());
		JsonNode saved = Json.toJson(app.injector().instanceOf(AccountEntryDAO.class).getLastFromDocumentBean(id));
		assertEquals(3, saved.get("lineAccountEntries").size());
		// an account entry of a document given without buyer nor third part
		String alone = bean(DocumentState.VIDEOCODAGE_DONE, "1").getId();
		assertEquals(200, call("POST", "/ws/invoices/" + alone, Json.parse("{\"validDocument\":true,\"data\":{\"template\":{\"parentID\":\"TEMPLATE_INVOICE\",\"documentType\":\"INVOICE\"},"
				+ "\"accountEntry\":{\"documentBeanId\":\"" + alone + "\",\"lineAccountEntries\":[{\"account\":\"607\",\"debit\":10}]}}}"), "ACCOUNTS_ENTRY:admin").status());
		assertEquals(DocumentState.ENTRY_DONE, dao().getById(alone).getState());

		// an entry of an exported bundle is copied into a new waiting bundle
		db().getCollection("accountEntryBundles").insertOne(Document.parse("{_id: 'B1', buyerID: 'BUYER1', state: 'EXPORTED'}"));
		// Reusing the saved entry id with bundleID B1 makes this a change to an entry of the
		// exported bundle.
		valide(id, true, "ANALYTICALBREACKDOWN", String.format(entry, "\"id\":\"" + saved.get("id").asText() + "\",\"bundleID\":\"B1\","));
		assertEquals(DocumentState.ANALYTICAL_BREAKDOWN_DONE, dao().getById(id).getState());
		// The new bundle is found through its link back to B1.
		Document bundle = db().getCollection("accountEntryBundles").find(new Document("accountEntryBundleSourceIfModified", "B1")).first();
		assertEquals("WAITING", bundle.getString("state"));
		JsonNode copy = Json.toJson(app.injector().instanceOf(AccountEntryDAO.class).getLastFromDocumentBean(id));
		// The copy points back at the entry it was made from and belongs to the new bundle.
		assertEquals(saved.get("id").asText(), copy.get("accountEntrySourceIfModified").asText());
		assertEquals(bundle.getString("_id"), copy.get("bundleID").asText());
	}

	@Test
	public void sendsAValidatedDocumentToTheDMSWithItsMetadata() throws Exception {
		setOutputs("{AFTER_VIDEOCODAGE: [{outputType: 'FOLDER'}, {outputType: 'DMS'}]}", false, 1, "ALL");
		// Each DMS metadata takes the value of a capture field; AMOUNT is read as DECIMAL, LEDGER
		// names a field the document lacks and FREE names none.
		db().getCollection("dmsConfig").insertOne(Document.parse("{_id: 'DMS', dmsTypes: [{idType: 'DMS_INVOICE', docType: 'INVOICE', metadatas: ["
				+ "{idDMSMetadata: 'BUYER', idCaptureField: 'BUYER_INDEX'}, {idDMSMetadata: 'TEMPLATE', idCaptureField: 'TEMPLATE_NAME'}, {idDMSMetadata: 'BY', idCaptureField: 'VALIDATOR'}, "
				+ "{idDMSMetadata: 'AMOUNT', idCaptureField: 'TOTAL', docIndexType: 'DECIMAL'}, {idDMSMetadata: 'LEDGER', idCaptureField: 'LEDGER_NAME'}, {idDMSMetadata: 'FREE'}]}]}"));
		// "12,5" is expected in the DMS as "12.5".
		DocumentBean bean = bean(DocumentState.WORKFLOW_DONE, "12,5");
		// A three-byte file whose content is checked in the DMS folder below.
		bean.setFileId(app.injector().instanceOf(DocumentFileDao.class).save(new DocumentFileInfo("scan.pdf", 3), new ByteArrayInputStream("PDF".getBytes())));
		dao().save(bean);
		valide(bean.getId(), true, "VIDEOCODAGE", ",\"flatDocumentIndexes\":" + Json.toJson(bean.getFlatDocumentIndexes()));
		DocumentBean sent = waitFor(bean.getId(), DocumentState.DOCUMENT_FINAL);
		assertEquals(DocumentOutput.STATE.SENT, sent.getOutput(DocumentOutput.OUTPUT_TYPE.DMS).getState());
		File dms = new File(app.config().getString("dms.folder"));
		JsonNode item = null;
		// Keeps the last item whose IDDMS matches the document's; if none matches, item stays null
		// and the next line fails.
		for (JsonNode node : Json.parse(Files.readAllBytes(new File(dms, "items.json").toPath()))) {
			item = node.path("IDDMS").asText().equals(sent.getIDDMS()) ? node : item;
		}
		// LEDGER and FREE, which have no value, are both sent as a single space.
		assertEquals("{\"BUYER\":\"ACME\",\"TEMPLATE\":\"Invoice\",\"BY\":\"VIDEOCODAGE\",\"AMOUNT\":\"12.5\",\"LEDGER\":\" \",\"FREE\":\" \"}", item.get("metadatas").toString());
		assertEquals("PDF", new String(Files.readAllBytes(new File(dms, "documents/" + sent.getIDDMS()).toPath())));

		// without a DMS configuration the DMS output fails and the document goes back to WORKFLOW_DONE
		db().getCollection("dmsConfig").deleteMany(new Document());
		String id = bean(DocumentState.WORKFLOW_DONE, "1").getId();
		valide(id, true, "VIDEOCODAGE", "");
		// The document comes back to WORKFLOW_DONE with its DMS output FAILED rather than reaching
		// DOCUMENT_FINAL.
		assertEquals(DocumentOutput.STATE.FAILED, waitFor(id, DocumentState.WORKFLOW_DONE).getOutput(DocumentOutput.OUTPUT_TYPE.DMS).getState());
	}

	/**
	 * Runs the output controller directly for one FOLDER output, moving the document from
	 * WORKFLOW_DONE to DOCUMENT_FINAL as admin, and returns the controller's result.
	 */
	private static boolean output(DocumentBean bean) {
		return app.injector().instanceOf(OutputController.class).apply(new OutputActorMessage.DoOutput(bean, "admin", true,
				DocumentState.WORKFLOW_DONE, DocumentState.DOCUMENT_FINAL, new ArrayList<>(Arrays.asList(Json.fromJson(Json.parse("{\"outputType\":\"FOLDER\"}"), StandardOutput.class)))));
	}

	@Test
	public void sendsToFolderInBatchesGatheredByBuyer() throws Exception {
		// Scheduled folder export in batches of two gathered by buyer, with no output tied to any
		// workflow step.
		setOutputs("{}", true, 2, "BUYER");
		// the XSL files are read from a configuration folder given with backslashes, as on Windows
		FileUtils.copyDirectory(new File("conf/xsl"), new File("target/conf/xsl"));
		System.setProperty("app.conf.basePath", "target\\conf");
		// Needed so the new base path is read instead of the cached one.
		ConfigFactory.invalidateCaches();
		DocumentBean first = bean(DocumentState.WORKFLOW_DONE, "1,5");
		// With a batch size of two, the first document alone only waits.
		assertTrue(output(first));
		assertEquals(DocumentOutput.STATE.WAITING, dao().getById(first.getId()).getOutput(DocumentOutput.OUTPUT_TYPE.FOLDER).getState());
		// The second document of BUYER1 completes the batch, and both are sent.
		DocumentBean second = bean(DocumentState.WORKFLOW_DONE, "2");
		second.setFileId(app.injector().instanceOf(DocumentFileDao.class).save(new DocumentFileInfo("scan.pdf", 3), new ByteArrayInputStream("PDF".getBytes())));
		assertTrue(output(second));
		assertEquals(DocumentState.DOCUMENT_FINAL, dao().getById(second.getId()).getState());
		for (DocumentBean sent : Arrays.asList(first, second)) {
			assertEquals(DocumentOutput.STATE.SENT, dao().getById(sent.getId()).getOutput(DocumentOutput.OUTPUT_TYPE.FOLDER).getState());
		}
		String folder = System.getProperty("output.folder");
		// Files are named document number, underscore, id; the PDF is the second document's stored
		// file.
		assertEquals("PDF", new String(Files.readAllBytes(new File(folder, "pdf/" + second.getDocumentNumber() + "_" + second.getId() + ".pdf").toPath())));
		String xml = new String(Files.readAllBytes(new File(folder, "xml/" + second.getDocumentNumber() + "_" + second.getId() + ".xml").toPath()));
		// The gathered XML, named after the second document, holds the first document's total
		// normalized from "1,5" and the first document's id.
		assertTrue(xml.contains("Value=\"1.5\" Name=\"Total\""));
		assertTrue(xml.contains("Id=\"" + first.getId()));
		// a waiting document of another buyer is not gathered; without the raw XSL the raw XML is written
		DocumentBean other = bean(DocumentState.WORKFLOW_DONE, "3");
		// Changed only on the bean object passed to output, which is what routes it to another
		// buyer's batch.
		other.getBuyer().setId("BUYER2");
		output(other);
		System.setProperty("OutputRawXSLPath", "");
		ConfigFactory.invalidateCaches();
		Document buyer1 = new Document("_id", "BUYER1");
		// The buyer gets a detail template; the finally block removes it again.
		db().getCollection("buyers").updateOne(buyer1, Document.parse("{$set: {detailTemplates: [{id: 'TEMPLATE_INVOICE', parentID: 'TEMPLATE_INVOICE'}]}}"));
		try {
			DocumentBean alone = bean(DocumentState.WORKFLOW_DONE, "4");
			output(alone);
			// Still waiting because the BUYER2 document is not gathered with it and the batch
			// needs two.
			assertEquals(DocumentOutput.STATE.WAITING, dao().getById(alone.getId()).getOutput(DocumentOutput.OUTPUT_TYPE.FOLDER).getState());
			// folderExport writes the listed document now, batch or not.
			assertEquals(200, call("POST", "/ws/documents/folderExport", Json.parse("{\"idBeans\":[\"" + alone.getId() + "\"]}")).status());
			xml = new String(Files.readAllBytes(new File(System.getProperty("output.folder"), "xml/" + alone.getDocumentNumber() + "_" + alone.getId() + ".xml").toPath()));
			assertTrue(xml.contains("<Invoices>"));
			assertTrue(xml.contains("<UserDefinedVariables Count=\"0\"/>"));
			assertTrue(xml.contains("<Field Name=\"DOCUMENT_TEMPLATE\" Status=\"2\" SubTypeName=\"DOCUMENT_TEMPLATE\" Type=\"0\" Value=\"Invoice\"/>"));
			// Of the two ids, only the one still not sent comes back.
			JsonNode notSent = Json.parse(contentAsString(call("POST", "/ws/documents/exportNotSend", Json.parse("{\"idBeans\":[\"" + alone.getId() + "\",\"" + other.getId() + "\"]}"))));
			assertEquals(1, notSent.size());
			assertEquals(other.getId(), notSent.get(0).get("id").asText());
		} finally {
			// Puts the shared buyer record and the system properties back so later tests see the
			// original configuration.
			db().getCollection("buyers").updateOne(buyer1, Document.parse("{$unset: {detailTemplates: 1}}"));
			System.clearProperty("OutputRawXSLPath");
			System.clearProperty("app.conf.basePath");
		}
	}

	@Test
	public void checksAccountingExport() throws Exception {
		String id = bean(DocumentState.ENTRY_DONE, "1").getId();
		JsonNode body = Json.parse("{\"idBeans\":[\"" + id + "\",\"UNKNOWN\"]}");
		// Without an accounting configuration the check returns an empty list, even for a known
		// document.
		assertEquals(0, Json.parse(contentAsString(call("POST", "/ws/documents/checkAccountingExport", body))).size());
		db().getCollection("accountingConfiguration").insertOne(Document.parse("{_id: 'CONF', accountingTypeConfigs: [{idDocumentType: 'INVOICE', lockAccountingExport: false}]}"));
		JsonNode resume = Json.parse(contentAsString(call("POST", "/ws/documents/checkAccountingExport", body)));
		// Results follow the request order: the stored ENTRY_DONE invoice first, then the unknown
		// id.
		assertEquals("Validated", resume.get(0).get("exportStatus").asText());
		assertEquals("Refused", resume.get(1).get("exportStatus").asText());
	}
}
