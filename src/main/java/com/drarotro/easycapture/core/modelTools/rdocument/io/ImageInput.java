package com.drarotro.easycapture.core.modelTools.rdocument.io;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl.OCRParams;
import com.google.inject.Singleton;

/**
 * Reads a PDF or image file by OCR into an RDocument: each page is rendered with PDFBox at
 * "app.engine.ocr.dpi" and read by the tesseract command (language "app.engine.ocr.language");
 * word areas are in pixels of that rendering, as the page previews. An image is made into a PDF
 * first. The returned RDocument keeps its pages in memory (they are not stored) and its PDF, a
 * temporary file that the caller deletes.
 */
@Singleton
public class ImageInput {

	/** Tesseract's orientation confidence below which a page stays as it is (upright pages with little text score below it). */
	private static final double MIN_ORIENTATION_CONFIDENCE = 1;

	private String language;
	private Integer dpi;

	/** OCR with the pages turned upright unless "app.engine.ocr.autoRotate" is false. */
	public RDocument apply(File file, RDocument document) throws IOException {
		return apply(file, document, new OCRParams(Boolean.parseBoolean(conf().getString("app.engine.ocr.autoRotate", "true"))));
	}

	public RDocument apply(File file, RDocument document, OCRParams params) throws IOException {
		File pdf = OBFileUtil.createFileInTempFolder("ocr_", ".pdf");
		try (PDDocument doc = file.getName().toLowerCase(Locale.ROOT).endsWith(".pdf") ? PDDocument.load(file) : imageToPdf(file)) {
			doc.setAllSecurityToBeRemoved(true);
			PDFRenderer renderer = new PDFRenderer(doc);
			List<RPage> pages = new ArrayList<>();
			for (int i = 0; i < doc.getNumberOfPages(); i++) {
				BufferedImage image = renderer.renderImageWithDPI(i, dpi(), ImageType.GRAY);
				if (params.isAutoRotate()) {
					int rotate = orientation(image);
					if (rotate != 0) {
						PDPage page = doc.getPage(i);
						page.setRotation((page.getRotation() + rotate) % 360);
						image = renderer.renderImageWithDPI(i, dpi(), ImageType.GRAY);
					}
				}
				pages.add(readPage(image, i + 1));
			}
			doc.save(pdf);
			RDocument result = new RDocument(pages.isEmpty() ? new Rectangle() : pages.get(0).getRectangle(), document.getId(), pages.size());
			pages.forEach(result::addNewRPage);
			result.setPDF(pdf);
			return result;
		} catch (OcrException e) {
			pdf.delete();
			throw new IOException(e.getMessage(), e);
		} catch (IOException | RuntimeException e) {
			pdf.delete();
			throw e;
		}
	}

	/** Forgets the settings read so far; the next run reads them again. */
	public synchronized void reset() {
		language = null;
		dpi = null;
	}

	private static Configuration conf() {
		return ConfigurationFactory.getInstance().getConfiguration();
	}

	private synchronized int dpi() {
		if (dpi == null) {
			dpi = conf().getInt("app.engine.ocr.dpi", 150);
		}
		return dpi;
	}

	private synchronized String language() {
		if (language == null) {
			language = conf().getString("app.engine.ocr.language", "eng");
		}
		return language;
	}

	/** A one-page PDF showing the image, sized so that rendering it at dpi() gives its pixels back. */
	private PDDocument imageToPdf(File file) throws IOException {
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			throw new IOException("Unsupported image file " + file.getName());
		}
		float scale = 72f / dpi();
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(new PDRectangle(image.getWidth() * scale, image.getHeight() * scale));
		doc.addPage(page);
		PDImageXObject xobject = LosslessFactory.createFromImage(doc, image);
		try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
			content.drawImage(xobject, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
		}
		return doc;
	}

	/**
	 * The clockwise rotation that makes the page upright (tesseract's orientation detection), 0 when unknown
	 * or when tesseract's confidence in it is below MIN_ORIENTATION_CONFIDENCE.
	 */
	private int orientation(BufferedImage image) {
		int rotate = 0;
		double confidence = 0;
		try {
			for (String line : tesseract(image, "--psm", "0").split("\n")) {
				if (line.startsWith("Rotate:")) {
					rotate = Integer.parseInt(line.substring(7).trim());
				} else if (line.startsWith("Orientation confidence:")) {
					confidence = Double.parseDouble(line.substring(23).trim());
				}
			}
		} catch (OcrException | IOException | NumberFormatException e) {
			// Too little text to tell: the page stays as it is.
			return 0;
		}
		return confidence < MIN_ORIENTATION_CONFIDENCE ? 0 : rotate;
	}

	/** The words of the image (tesseract TSV: level 5 rows are words) with their boxes, and its text by lines. */
	private RPage readPage(BufferedImage image, int numPage) throws IOException, OcrException {
		List<DetectionUnitPaginated> words = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		String line = null;
		for (String row : tesseract(image, "-l", language(), "tsv").split("\n")) {
			String[] columns = row.split("\t", -1);
			if (columns.length < 12 || !"5".equals(columns[0]) || columns[11].trim().isEmpty()) {
				continue;
			}
			String lineKey = columns[2] + "_" + columns[3] + "_" + columns[4];
			if (line != null) {
				text.append(lineKey.equals(line) ? " " : "\n");
			}
			line = lineKey;
			text.append(columns[11].trim());
			words.add(new DetectionUnitPaginated(columns[11].trim(), new Rectangle(Double.parseDouble(columns[6]), Double.parseDouble(columns[7]),
					Double.parseDouble(columns[8]), Double.parseDouble(columns[9])), numPage));
		}
		return new RPage(numPage, new Rectangle(0, 0, image.getWidth(), image.getHeight()), words, text.toString(), numPage - 1);
	}

	/** Runs tesseract on the image with the options; returns what it writes to stdout. */
	private String tesseract(BufferedImage image, String... options) throws IOException, OcrException {
		File png = OBFileUtil.createFileInTempFolder("ocr_page_", ".png");
		File err = OBFileUtil.createFileInTempFolder("ocr_err_", ".txt");
		try {
			ImageIO.write(image, "png", png);
			List<String> command = new ArrayList<>(List.of("tesseract", png.getAbsolutePath(), "stdout", "--dpi", String.valueOf(dpi())));
			command.addAll(List.of(options));
			Process process = new ProcessBuilder(command).redirectError(err).start();
			String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new OcrException("tesseract failed: " + new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim());
			}
			return out;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new OcrException("tesseract interrupted", e);
		} finally {
			png.delete();
			err.delete();
		}
	}
}
