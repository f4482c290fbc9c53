/*
 * Integration tests for document capture: multipart upload, asynchronous OCR and interpretation,
 * page previews, error handling, search, rotation, split and merge. startServer sets system
 * properties before the shared server starts, with a split size of 2 pages and a temporary error
 * folder. It then uploads every fixture once and waits until broken.pdf shows among the errors.
 * The tests only read and change the beans that those uploads produced, so they share state. pdf
 * and png generate the fixtures, and upload builds a raw multipart body.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.contentAsBytes;
import static play.test.Helpers.contentAsString;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.model.Filters;

import akka.stream.Materializer;
import play.libs.Json;
import play.mvc.Result;
import play.test.Helpers;

/** Capture jobs on documents made here, OCRed by tesseract; large PDFs are split above 2 pages. */
public class WSDocumentsCaptureTest extends WithServer {

	@BeforeClass
	public static void startServer() throws Exception {
		// These properties must be set before WithServer.startServer, since the server reads its
		// configuration when it starts. A limit of 2 makes the three-page large.pdf go through
		// splitting.
		System.setProperty("app.engine.document.splitsizetogenerateocr", "2");
		System.setProperty("app.folder.error", Files.createTempDirectory("errors").toString());
		WithServer.startServer();
		InterpretationTest.alpha();
		upload("two.pdf", pdf(null, "INVOICE ALPHA", "TOTAL BETA"), "BUYER1");
		upload("twin.pdf", pdf(null, "TWIN ONE"), "BUYER1");
		upload("twin.pdf", pdf(null, "TWIN TWO"), "BUYER1");
		upload("invoice.pdf", pdf(null, "INVOICE ACME\nInvoice No F-7\nDate 15/03/2024\nSupplier Alpha FR123456789\nNet 100.00\nTax 20.00\nTotal 120.00"), "BUYER1");
		upload("scan.png", png("SCAN GAMMA"), "BUYER1");
		upload("large.pdf", pdf(null, "PAGE ONE", "PAGE TWO", "LAST DELTA"), "BUYER1");
		// secured.pdf is encrypted but opens with an empty user password and is still captured.
		// locked.pdf needs "pass", so its capture ends as an error.
		upload("secured.pdf", pdf("", "SECRET EPSILON"), "BUYER1");
		upload("locked.pdf", pdf("pass", "LOCKED"), "BUYER1");
		upload("six.pdf", pdf(null, "SIX ONE", "SIX TWO"), "BUYER1");
		upload("upright.pdf", pdf(null, "BETA ALPHA USA\nTERMS TAYLOR 2024"), "BUYER1");
		upload("broken.pdf", "no pdf".getBytes(), "BUYER1");
		// The capture runs files one at a time, so the last one in error means all are done.
		for (int i = 0; i < 600 && !errors().toString().contains("broken.pdf"); i++) {
			Thread.sleep(200);
		}
	}

	@AfterClass
	public static void stopServer() {
		WithServer.stopServer();
		// The properties are cleared so that later test classes start without them.
		System.clearProperty("app.engine.document.splitsizetogenerateocr");
		System.clearProperty("app.folder.error");
	}

	private static byte[] pdf(String userPassword, String... pages) throws Exception {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (String text : pages) {
				PDPage page = new PDPage(PDRectangle.A6);
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.beginText();
					content.setFont(PDType1Font.HELVETICA_BOLD, text.contains("\n") ? 12 : 26);
					content.newLineAtOffset(20, 300);
					for (String line : text.split("\n")) {
						content.showText(line);
						content.newLineAtOffset(0, -20);
					}
					content.endText();
				}
			}
			if (userPassword != null) {
				doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	private static byte[] png(String text) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf(null, text)); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// Only page 0 is rendered, at 150 DPI, so the PNG contains the page text as pixels
			// with no text layer and must be OCRed.
			ImageIO.write(new PDFRenderer(doc).renderImageWithDPI(0, 150), "png", out);
			return out.toByteArray();
		}
	}

	/**
	 * Each part is skipped when its value is null, which produces the missing-file and
	 * missing-buyer requests that answer 400. The boundary B closes the body with "--B--".
	 */
	private static Result upload(String name, byte[] content, String buyer) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (buyer != null) {
			body.write(("--B\r\nContent-Disposition: form-data; name=\"buyer\"\r\n\r\n" + buyer + "\r\n").getBytes());
		}
		if (content != null) {
			body.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
			body.write(content);
			body.write("\r\n".getBytes());
		}
		body.write("--B--\r\n".getBytes());
		return Helpers.route(app, Helpers.fakeRequest("POST", "/ws/documents/upload").bodyRaw(body.toByteArray())
				.header("Content-Type", "multipart/form-data; boundary=B")
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes())));
	}

	private static JsonNode errors() {
		return Json.parse(contentAsString(call("GET", "/ws/documents/errors", null)));
	}

	/**
	 * This returns null when no error entry carries the filename, which the polling in the error
	 * test relies on.
	 */
	private static JsonNode error(String filename) {
		for (JsonNode e : errors()) {
			if (e.get("filename").asText().equals(filename)) {
				return e;
			}
		}
		return null;
	}

	private static Materializer mat() {
		return app.injector().instanceOf(Materializer.class);
	}

	private static DocumentBeanDao dao() {
		return app.injector().instanceOf(DocumentBeanDao.class);
	}

	private static DocumentBean bean(String filename) throws Exception {
		// This takes the first stored document with the filename, so for names uploaded twice,
		// like twin.pdf, it picks one of them.
		return dao().getById(MongoUtil.getAppMongoDatabase().getCollection("documents").find(Filters.eq("filename", filename))
				.first().getString("_id"));
	}

	private static String text(DocumentBean bean, int page) {
		// The bean is reloaded on every call, so text changed by a later OCR run is seen. Page
		// numbers here start at 1.
		return dao().getById(bean.getId()).getRdocument().getPage(page).getText();
	}

	@Test
	public void uploadStoresTheFileItsOcrAndItsPreviews() throws Exception {
		assertEquals(400, upload("x.pdf", null, "BUYER1").status());
		assertEquals(400, upload("x.pdf", new byte[1], null).status());
		assertEquals(400, upload("x.pdf", new byte[1], "NOBODY").status());

		DocumentBean two = bean("two.pdf");
		assertEquals(2, two.getNbPage());
		assertEquals("ACME", two.getBuyer().getName());
		assertEquals("INVOICE ALPHA", text(two, 1));
		assertTrue(two.getRdocument().getPage(2).getWords().stream()
				.anyMatch(w -> w.getText().equals("BETA") && w.getRectangle().getWidth() > 50));
		Result png = call("GET", "/ws/documents/png/" + two.getId() + "/1", null);
		assertEquals("image/png", png.contentType().get());
		// 620 is the width of an A6 page, about 297.6 points, rendered at 150 DPI: 297.6 / 72 ×
		// 150 ≈ 620.
		assertEquals(620, ImageIO.read(new ByteArrayInputStream(contentAsBytes(png, mat()).toArray())).getWidth());
		assertEquals("SCAN GAMMA", text(bean("scan.png"), 1));
		// two uploads of the same name while the first waits for its capture
		assertEquals(2, MongoUtil.getAppMongoDatabase().getCollection("documents").countDocuments(Filters.eq("filename", "twin.pdf")));

		DocumentBean invoice = bean("invoice.pdf");
		// OCR then interpretation: the INVOICE template, the third part Alpha by its VAT number, the indexes
		assertEquals(DocumentState.WORKFLOW_DONE, invoice.getState());
		assertEquals("TEMPLATE_INVOICE", invoice.getTemplateID());
		assertEquals("Alpha", invoice.getThirdPart().getName());
		assertEquals("F-7", InterpretationTest.value(invoice.getFlatDocumentIndexes(), "INVOICE_NUMBER"));
		assertEquals("15/03/2024", InterpretationTest.value(invoice.getFlatDocumentIndexes(), "INVOICE_DATE"));
		assertEquals("12000", InterpretationTest.value(invoice.getFlatDocumentIndexes(), "TOTAL_CENTS"));
		// no table header on this invoice: no article line
		assertTrue(invoice.getFlatDocumentIndexes().getArticleLines("LINES").isEmpty());
	}

	@Test
	public void largePdfIsSplitForTheOcrAndMergedBack() throws Exception {
		DocumentBean large = bean("large.pdf");
		assertEquals(1, MongoUtil.getAppMongoDatabase().getCollection("documents").countDocuments(Filters.eq("filename", "large.pdf")));
		assertEquals(3, large.getNbPage());
		assertEquals(DocumentState.WORKFLOW_DONE, large.getState());
		assertEquals("PAGE TWO", text(large, 2));
		assertEquals("LAST DELTA", text(large, 3));
		assertEquals(200, call("GET", "/ws/documents/png/" + large.getId() + "/2", null).status());
	}

	@Test
	public void uprightPageWithLittleTextKeepsItsRotation() throws Exception {
		// tesseract reads this page as upside down (Rotate: 180) with a confidence below 1
		try (PDDocument pdf = PDDocument.load(app.injector().instanceOf(DocumentFileDao.class).getById(bean("upright.pdf").getFileId()).getContent())) {
			assertEquals(0, pdf.getPage(0).getRotation());
		}
	}

	@Test
	public void encryptedPdfIsReadThroughItsCopyAndAPasswordOneIsAnError() throws Exception {
		assertEquals("SECRET EPSILON", text(bean("secured.pdf"), 1));
		assertEquals("BUYER1", error("locked.pdf").get("buyerID").asText());
		assertEquals(0, MongoUtil.getAppMongoDatabase().getCollection("documents").countDocuments(Filters.eq("filename", "locked.pdf")));
	}

	@Test
	public void errorDocumentsAreDownloadedSentAgainAndDeleted() throws Exception {
		JsonNode broken = error("broken.pdf");
		Result download = call("POST", "/ws/documents/errors/download", Json.newObject().set("document", broken));
		assertEquals("no pdf", contentAsString(download, mat()));
		// The short pause lets the recreated error get a creation time later than the original,
		// which the assertion below compares.
		Thread.sleep(20);
		assertEquals(200, call("POST", "/ws/documents/errors/reinterpret",
				Json.newObject().set("documents", Json.newArray().add(broken))).status());
		JsonNode again = null;
		// The loop polls for up to 100 × 100 ms = 10 s, because the reinterpreted file leaves the
		// error list and returns only after its capture fails again.
		for (int i = 0; i < 100 && (again = error("broken.pdf")) == null; i++) {
			Thread.sleep(100);
		}
		assertTrue(again.get("creation").asLong() > broken.get("creation").asLong());
		assertEquals("true", contentAsString(call("POST", "/ws/documents/errors/delete", Json.newObject().set("docs", Json.newArray().add(again)))));
		assertEquals(null, error("broken.pdf"));
	}

	@Test
	public void readsSearchesServesAndDeletesStoredDocuments() throws Exception {
		DocumentBean two = bean("two.pdf");
		Result source = call("GET", "/ws/documents/source/" + two.getId(), null);
		assertEquals("application/pdf", source.contentType().get());
		assertEquals("attachment; filename=two.pdf", source.header("Content-disposition").get());
		assertTrue(contentAsString(source, mat()).startsWith("%PDF"));
		// The text route uses page index 0 for the first page, unlike the 1-based getPage. The
		// given region of that page reads ALPHA.
		assertEquals("ALPHA", contentAsString(call("GET", "/ws/documents/text/" + two.getId() + "/0/300,0,400,875", null)));
		JsonNode found = Json.parse(contentAsString(call("POST", "/ws/documents/search",
				Json.parse("{\"idDocument\":\"" + two.getId() + "\",\"search\":\"beta\"}"))));
		assertEquals(1, found.size());
		assertEquals(2, found.get(0).get("numPage").asInt());
		JsonNode all = Json.parse(contentAsString(call("GET", "/ws/documents/search/BUYER1/_/WORKFLOW_DONE/delta", null)));
		assertEquals(bean("large.pdf").getId(), all.get("documentInformations").get(0).get("id").asText());
		assertEquals(0, Json.parse(contentAsString(call("GET", "/ws/documents/search/OTHER/_/WORKFLOW_DONE/delta", null))).get("countDocuments").asInt());

		// Previews are generated again on demand, so the page still answers 200 after the stored
		// images of the file are removed.
		app.injector().instanceOf(DocumentImageDao.class).removeByFileID(two.getFileId());
		assertEquals(200, call("GET", "/ws/documents/png/" + two.getId() + "/1", null).status());

		DocumentBean scan = new DocumentBean();
		// A locked bean is not deleted and answers KO. It answers OK once it is unlocked and
		// saved.
		scan.setLocked(true);
		dao().save(scan);
		assertEquals("KO", contentAsString(call("DELETE", "/ws/documents/" + scan.getId(), null)));
		scan.setLocked(false);
		dao().save(scan);
		assertEquals("OK", contentAsString(call("DELETE", "/ws/documents/" + scan.getId(), null)));
	}

	@Test
	public void rotatesOcrsAgainSplitsAndMerges() throws Exception {
		DocumentBean six = bean("six.pdf");
		// Rotations are keyed by page index. The stored PDF gets 90 on page index 0, the preview
		// turns landscape, and the OCR page rectangle takes the preview width.
		assertEquals(200, call("POST", "/ws/documents/rotate", Json.parse("{\"idDocument\":\"" + six.getId() + "\",\"rotations\":{\"0\":90,\"1\":90,\"3\":90}}")).status());
		six = dao().getById(six.getId());
		try (PDDocument pdf = PDDocument.load(app.injector().instanceOf(DocumentFileDao.class).getById(six.getFileId()).getContent())) {
			assertEquals(90, pdf.getPage(0).getRotation());
		}
		BufferedImage preview = ImageIO.read(app.injector().instanceOf(DocumentImageDao.class).getById(six.getFileId(), 0).getContent());
		assertTrue(preview.getWidth() > preview.getHeight());
		assertEquals(preview.getWidth(), six.getRdocument().getPage(1).getRectangle().getWidth(), 0);

		// OCRing page 2 again leaves the text of both pages in place, and search still finds "two"
		// on page 2.
		assertEquals(200, call("POST", "/ws/documents/ocr/" + six.getId() + "/2", null).status());
		assertEquals("SIX TWO", text(six, 2));
		assertEquals("SIX ONE", text(six, 1));
		assertEquals(2, Json.parse(contentAsString(call("POST", "/ws/documents/search",
				Json.parse("{\"idDocument\":\"" + six.getId() + "\",\"search\":\"two\"}")))).get(0).get("numPage").asInt());

		// A single group that holds both pages keeps the same bean id. Two groups make two new
		// beans in group order, so the first new bean holds SIX TWO.
		JsonNode same = Json.parse(contentAsString(call("POST", "/ws/documents/split",
				Json.parse("{\"idBean\":\"" + six.getId() + "\",\"pageCouple\":[[\"1\",\"2\"]],\"reinterpretMergedDocument\":false}"))));
		assertEquals(six.getId(), same.get(0).asText());
		JsonNode parts = Json.parse(contentAsString(call("POST", "/ws/documents/split",
				Json.parse("{\"idBean\":\"" + six.getId() + "\",\"pageCouple\":[[\"2\"],[\"1\"]],\"reinterpretMergedDocument\":false}"))));
		assertEquals(2, parts.size());
		assertEquals("SIX TWO", text(dao().getById(parts.get(0).asText()), 1));

		// Merging a single bean answers 400. The merge keeps the given order, so SIX TWO from the
		// second id becomes page 2.
		assertEquals(400, call("POST", "/ws/documents/merge", Json.parse("{\"idBeans\":[" + parts.get(0) + "],\"reinterpretMergedDocument\":false}")).status());
		String merged = contentAsString(call("POST", "/ws/documents/merge",
				Json.parse("{\"idBeans\":[" + parts.get(1) + "," + parts.get(0) + "],\"reinterpretMergedDocument\":false}")));
		assertNotEquals("", merged);
		assertEquals(2, dao().getById(merged).getNbPage());
		assertEquals("SIX TWO", text(dao().getById(merged), 2));
	}
}
