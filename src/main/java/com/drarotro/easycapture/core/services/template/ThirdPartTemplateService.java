package com.drarotro.easycapture.core.services.template;

import com.drarotro.easycapture.core.template.ThirdPartTemplate;

/**
 * The templates that find third parts, one per third part type.
 */
public class ThirdPartTemplateService {

	public ThirdPartTemplate loadByThirdPartType(String thirdPartTypeID) {
		throw new UnsupportedOperationException("issue #4");
	}
}
