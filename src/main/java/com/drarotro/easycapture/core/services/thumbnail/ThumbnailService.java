package com.drarotro.easycapture.core.services.thumbnail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.google.inject.Inject;

import play.Logger;

/**
 * The page preview images of the documents: PDFBox renderings at "app.engine.ocr.dpi" (the
 * resolution of the OCR, so that word areas match the images), stored as PNG.
 */
public class ThumbnailService {

	private final DocumentImageDao documentImageDao;
	private final Configuration conf;

	@Inject
	public ThumbnailService(DocumentImageDao documentImageDao, Configuration conf) {
		this.documentImageDao = documentImageDao;
		this.conf = conf;
	}

	/**
	 * Stores a PNG image of each page of the PDF under the file id; returns whether the PDF can
	 * be deleted afterwards.
	 */
	public boolean generatePreviews(File pdf, int nbPage, String fileId) {
		try (PDDocument doc = PDDocument.load(pdf)) {
			documentImageDao.removeByFileID(fileId);
			PDFRenderer renderer = new PDFRenderer(doc);
			int dpi = conf.getInt("app.engine.ocr.dpi", 150);
			for (int i = 0; i < Math.min(nbPage, doc.getNumberOfPages()); i++) {
				BufferedImage image = renderer.renderImageWithDPI(i, dpi, ImageType.RGB);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				DocumentFileInfo info = new DocumentFileInfo(fileId + "_" + i + ".png", png.size());
				info.setContentType("image/png");
				documentImageDao.save(info, new ByteArrayInputStream(png.toByteArray()), fileId, i);
			}
		} catch (IOException e) {
			Logger.error("Can't generate the previews of the file " + fileId, e);
		}
		return true;
	}
}
