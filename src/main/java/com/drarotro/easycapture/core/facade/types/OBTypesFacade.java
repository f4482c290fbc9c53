/*
 * Carries the lists of types and the default document type together as one holder with getters
 * only; the getters hand back the very lists given to the constructor, so later changes to those
 * lists show through.
 */
package com.drarotro.easycapture.core.facade.types;

import java.util.List;

import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.template.DocumentType;

/**
 * All the types of the application at once, with the default document type.
 */
public class OBTypesFacade {

	private final List<DocumentType> documentTypes;
	private final List<ThirdPartType> thirdPartTypes;
	private final List<LedgerType> ledgerTypes;
	/**
	 * Held as a string, not a DocumentType, and never checked against documentTypes.
	 */
	private final String defaultDocumentType;

	/**
	 * Any argument may be null; nothing is copied or checked.
	 */
	public OBTypesFacade(List<DocumentType> documentTypes, List<ThirdPartType> thirdPartTypes, List<LedgerType> ledgerTypes,
			String defaultDocumentType) {
		this.documentTypes = documentTypes;
		this.thirdPartTypes = thirdPartTypes;
		this.ledgerTypes = ledgerTypes;
		this.defaultDocumentType = defaultDocumentType;
	}

	public List<DocumentType> getDocumentTypes() {
		return documentTypes;
	}

	public List<ThirdPartType> getThirdPartTypes() {
		return thirdPartTypes;
	}

	public List<LedgerType> getLedgerTypes() {
		return ledgerTypes;
	}

	public String getDefaultDocumentType() {
		return defaultDocumentType;
	}
}
