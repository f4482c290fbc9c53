/*
 * Lower-cases the OCR text of the pages once through textOf, then scores each generic template by
 * how many keyword entries of its document type occur in that text as substrings. The three DAOs
 * are field-injected, so the class only works when built by the injector.
 */
package com.drarotro.easycapture.core.business.document.utils;

import java.util.Locale;

import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.google.inject.Inject;

/**
 * Picks the generic template (document type) of a document: the one whose document type has the
 * most of its keywords in the text, else the application's default document type.
 */
public class TemplateFinder {

	@Inject
	private AssociatedTemplateDAO templateDAO;
	@Inject
	private DocumentTypeDAO documentTypeDAO;
	@Inject
	private AppInformationDAO appInformationDAO;

	public Template apply(RDocument document, DocumentBean bean) {
		String text = textOf(document);
		Template best = null;
		// Starting at 0 with a strict greater-than means a template needs at least one keyword to
		// win, and on a tie the earlier template in the DAO's order stays; for example, scores 2,
		// 3, 3 pick the second template.
		int bestScore = 0;
		for (Template template : templateDAO.getGenericTemplates()) {
			DocumentType type = documentTypeDAO.getByID(template.getDocumentType());
			int score = 0;
			if (type != null && type.getKeywords() != null) {
				for (String keyword : type.getKeywords()) {
					// Keywords are lower-cased with Locale.ROOT to match textOf; null and empty
					// keywords are skipped, and a keyword listed twice counts twice.
					if (keyword != null && !keyword.isEmpty() && text.contains(keyword.toLowerCase(Locale.ROOT))) {
						score++;
					}
				}
			}
			if (score > bestScore) {
				best = template;
				bestScore = score;
			}
		}
		// Reached when no template matched any keyword or there are no generic templates; the
		// result can still be null without app information, without a default type, or when the
		// DAO finds no template for it.
		if (best == null) {
			AppInformation appInformation = appInformationDAO.getAppInformation();
			if (appInformation != null && appInformation.getDefaultDocumentType() != null) {
				best = templateDAO.getGenericByDocumentType(appInformation.getDefaultDocumentType());
			}
		}
		return best;
	}

	/** The text of every page in lower case: the page text and its words. */
	public static String textOf(RDocument document) {
		StringBuilder text = new StringBuilder();
		if (document != null) {
			// Pages are numbered from 1 to getNbPage inclusive, and null pages are skipped.
			for (int i = 1; i <= document.getNbPage(); i++) {
				RPage page = document.getPage(i);
				if (page != null) {
					text.append(page.getText() == null ? "" : page.getText()).append('\n');
					// The word texts follow the page text, each page ending with a newline, so a
					// keyword is found in either form.
					page.getWords().forEach(w -> text.append(w.getText()).append(' '));
					text.append('\n');
				}
			}
		}
		// Lower-casing is done once here rather than for each keyword.
		return text.toString().toLowerCase(Locale.ROOT);
	}
}
