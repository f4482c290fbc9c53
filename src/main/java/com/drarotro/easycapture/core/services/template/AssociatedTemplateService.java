package com.drarotro.easycapture.core.services.template;

import java.util.List;

import com.google.inject.Inject;

import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

/**
 * The buyer and third part templates derived from generic templates.
 */
public class AssociatedTemplateService {

	private final AssociatedTemplateDAO associatedTemplateDAO;

	@Inject
	public AssociatedTemplateService(AssociatedTemplateDAO associatedTemplateDAO) {
		this.associatedTemplateDAO = associatedTemplateDAO;
	}

	/** The buyer's template made from the generic template parentID, or null. */
	public Template loadIndexesByBuyer(Buyer buyer, String parentID) {
		DetailTemplate detailTemplate = buyer == null ? null : buyer.getDetailTemplateFromParentID(parentID);
		return detailTemplate == null ? null : associatedTemplateDAO.getByID(detailTemplate.getId());
	}

	public Template loadIndexesByThirdPart(ThirdPart thirdPart, String parentID) {
		throw new UnsupportedOperationException("issue #4");
	}

	public List<Template> getSuggestedTemplate(String thirdPartName, String templateID, String parentID, OBUser user, int limit) {
		throw new UnsupportedOperationException("issue #4");
	}

	public String shareTemplate(String mainTemplateID, String templateToMergeID) {
		throw new UnsupportedOperationException("issue #4");
	}

	public String unshareTemplate(String thirdPartID, String sharedTemplateID) {
		throw new UnsupportedOperationException("issue #4");
	}

	public boolean isShared(String templateID) {
		throw new UnsupportedOperationException("issue #4");
	}
}
