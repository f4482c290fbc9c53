package com.drarotro.easycapture.core.template;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.inject.Inject;

import org.bson.types.ObjectId;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;

/**
 * Loads and changes templates.
 */
public class TemplateLoader {

	private final AssociatedTemplateDAO associatedTemplateDAO;
	@Inject
	private ThirdPartDAO thirdPartDAO;
	@Inject
	private AssociatedTemplateService associatedTemplateService;

	@Inject
	public TemplateLoader(AssociatedTemplateDAO associatedTemplateDAO) {
		this.associatedTemplateDAO = associatedTemplateDAO;
	}

	/** The generic template of the document type. */
	public Template loadDefaultIndexesGenericTemplateByType(String documentType) {
		return associatedTemplateDAO.getGenericByDocumentType(documentType);
	}

	/**
	 * Creates the generic template of a document type made from a DMS type, an extractor for each
	 * DMS metadata (its name as marker), and the binding of each metadata to its extractor.
	 */
	public DMSTypeBind addExtractorsFromDMSType(DMSType dmsType, DocumentType documentType) throws UnknownHostException {
		Template template = new Template();
		template.setId(new ObjectId().toHexString());
		template.setParentID(template.getId());
		template.setName(dmsType.getNameType());
		template.setDocumentType(documentType.getId());
		List<DMSMetadataBind> binds = new ArrayList<>();
		for (DMSMetadata metadata : dmsType.getMetadatas()) {
			DocIndexType type = metadata.getDocIndexType() != null ? metadata.getDocIndexType() : DocIndexType.VARCHAR;
			DocIndexExtractorImpl extractor = new DocIndexExtractorImpl();
			extractor.setId(metadata.getId());
			extractor.setName(metadata.getName());
			extractor.setIsActivated(true);
			extractor.setDocIndexType(type);
			extractor.setValueExtractor(new ElementExtractorFullText());
			extractor.setMarkers(new ArrayList<>(Collections.singletonList(metadata.getName())));
			extractor.setLimitPosition(DocIndexExtractorImpl.LIMIT_POSITION.RIGHT);
			template.getExtractors().add(extractor);
			DMSMetadataBind bind = new DMSMetadataBind();
			bind.setIdDMSMetadata(metadata.getId());
			bind.setNameDMSMetadata(metadata.getName());
			bind.setIdCaptureField(metadata.getId());
			bind.setDocIndexType(type);
			binds.add(bind);
		}
		associatedTemplateDAO.save(template);
		return new DMSTypeBind(dmsType.getIdType(), dmsType.getNameType(), documentType.getId(), binds);
	}

	/**
	 * Draws a zone for an index of the third part's template (made from the base template when the
	 * third part has none yet): the zone where its value is read (VALUE) or where its markers count
	 * (MARKER). The area is "x,y,width,height" in page pixels; only rectangles are drawn, whatever
	 * typeZone says.
	 */
	public void SetIndexZoneParamsForIndex(String thirdPartID, String templateID, String index, String area, ExtractorZoneType zoneType, String typeZone, OBUser user) {
		ThirdPart thirdPart = thirdPartDAO.getByID(thirdPartID);
		if (thirdPart == null) {
			throw new IllegalArgumentException("Unknown third part " + thirdPartID);
		}
		Template template = associatedTemplateService.loadOrCreateThirdPartTemplate(thirdPart, associatedTemplateService.getParentID(templateID));
		if (template == null) {
			throw new IllegalArgumentException("Unknown template " + templateID);
		}
		DocIndexExtractorImpl extractor = template.getAllIndexExtractors().stream().filter(e -> e.getId().equals(index)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Unknown index " + index));
		String[] coordinates = area.split(",");
		Rectangle zone = new Rectangle(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]), Double.parseDouble(coordinates[2]), Double.parseDouble(coordinates[3]));
		if (zoneType == ExtractorZoneType.MARKER) {
			extractor.setMarkerZone(zone);
		} else {
			extractor.setValueZone(zone);
		}
		associatedTemplateDAO.save(template);
	}
}
