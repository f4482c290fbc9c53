package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;

/**
 * The third part templates, one per third part type, in the "thirdPartTemplates" collection.
 */
@Singleton
public class ThirdPartTemplateDAO extends AMongoDAO<ThirdPartTemplate> {

	public ThirdPartTemplateDAO() {
		super("thirdPartTemplates", ThirdPartTemplate.class);
	}

	public ThirdPartTemplate getByThirdPartType(String thirdPartTypeID) {
		return findOne(Filters.eq("thirdPartTypeID", thirdPartTypeID));
	}
}
