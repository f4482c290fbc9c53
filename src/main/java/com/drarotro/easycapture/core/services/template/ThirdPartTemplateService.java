package com.drarotro.easycapture.core.services.template;

import com.drarotro.easycapture.core.dao.template.ThirdPartTemplateDAO;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;
import com.google.inject.Inject;

/**
 * The templates that find third parts, one per third part type.
 */
public class ThirdPartTemplateService {

	@Inject
	private ThirdPartTemplateDAO thirdPartTemplateDAO;

	public ThirdPartTemplate loadByThirdPartType(String thirdPartTypeID) {
		return thirdPartTypeID == null ? null : thirdPartTemplateDAO.getByThirdPartType(thirdPartTypeID);
	}
}
