package com.drarotro.easycapture.core.template;

import java.net.UnknownHostException;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;

import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.users.OBUser;

/**
 * Loads and changes templates.
 */
public class TemplateLoader {

	@Inject
	private AssociatedTemplateDAO templateDAO;

	/** The generic template of the document type. */
	public Template loadDefaultIndexesGenericTemplateByType(String documentType) {
		return documentType == null ? null : templateDAO.getGenericByDocumentType(documentType);
	}

	/** Creates the generic template of a document type made from a DMS type, and its binding. */
	public DMSTypeBind addExtractorsFromDMSType(DMSType dmsType, DocumentType documentType) throws UnknownHostException {
		throw new UnsupportedOperationException("issue #4");
	}

	/** Sets a zone of an index extractor of the template. */
	public void SetIndexZoneParamsForIndex(String thirdPartID, String templateID, String index, String area, ExtractorZoneType zoneType, String typeZone, OBUser user) {
		throw new UnsupportedOperationException("issue #4");
	}
}
