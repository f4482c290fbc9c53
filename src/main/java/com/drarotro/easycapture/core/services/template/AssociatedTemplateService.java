package com.drarotro.easycapture.core.services.template;

import java.util.List;

import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

/**
 * The buyer and third part templates derived from generic templates.
 */
public class AssociatedTemplateService {

	public Template loadIndexesByBuyer(Buyer buyer, String parentID) {
		throw new UnsupportedOperationException("issue #4");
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
