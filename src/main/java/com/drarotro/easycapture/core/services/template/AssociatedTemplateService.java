package com.drarotro.easycapture.core.services.template;

import java.util.List;

import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.template.CustomType;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

/**
 * The buyer and third part templates derived from generic templates.
 */
public class AssociatedTemplateService {

	@Inject
	private AssociatedTemplateDAO templateDAO;

	/** The buyer's template made from the generic template, else the generic template itself. */
	public Template loadIndexesByBuyer(Buyer buyer, String parentID) {
		if (parentID == null) {
			return null;
		}
		DetailTemplate detail = buyer == null ? null : buyer.getDetailTemplateFromParentID(parentID);
		Template template = detail == null ? null : templateDAO.getByID(detail.getId());
		return template != null ? template : templateDAO.getByID(parentID);
	}

	/** The third part's template made from the generic template, or null. */
	public Template loadIndexesByThirdPart(ThirdPart thirdPart, String parentID) {
		if (thirdPart == null || thirdPart.getId() == null || parentID == null) {
			return null;
		}
		for (Template template : templateDAO.getTemplateByParentID(parentID)) {
			if (template.getCustomType() == CustomType.THIRDPART && template.getThirdPartIDs().contains(thirdPart.getId())) {
				return template;
			}
		}
		return null;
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
