package com.drarotro.easycapture.core.dao.template;

import java.util.List;
import java.util.stream.Collectors;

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

	/** The generic template (its own parent) of the document type, or null. */
	public Template getGenericByDocumentType(String documentType) {
		for (Template template : find(Filters.eq("documentType", documentType))) {
			if (template.getId().equals(template.getParentID())) {
				return template;
			}
		}
		return null;
	}

	/** Every generic template. */
	public List<Template> getGenericTemplates() {
		return getAll().stream().filter(t -> t.getId().equals(t.getParentID())).collect(Collectors.toList());
	}
}
