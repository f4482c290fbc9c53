package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.template.Template;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;

/**
 * The templates: generic ones (whose parentID is their own id) and the buyer or third part
 * templates derived from them (whose parentID is the generic template's id).
 */
@Singleton
public class AssociatedTemplateDAO extends AMongoDAO<Template> {

	public AssociatedTemplateDAO() {
		super("templates", Template.class);
	}

	public Iterable<Template> getTemplateByParentID(String parentID) {
		return find(Filters.eq("parentID", parentID));
	}

	/** The generic template of the document type, or null. */
	public Template getGenericTemplateByType(String documentType) {
		return find(Filters.eq("documentType", documentType)).stream().filter(t -> t.getId().equals(t.getParentID())).findFirst().orElse(null);
	}
}
