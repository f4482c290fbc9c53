package com.drarotro.easycapture.core.services.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.template.CustomType;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.external.SimilarityService;
import com.drarotro.easycapture.core.template.Template;

import play.libs.Json;

/**
 * The buyer and third part templates derived from generic templates.
 */
public class AssociatedTemplateService {

	@Inject
	private AssociatedTemplateDAO templateDAO;
	@Inject
	private ThirdPartDAO thirdPartDAO;
	@Inject
	private BuyerDAO buyerDAO;
	@Inject
	private SimilarityService similarityService;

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

	/** The generic template's id of the template with that id (the id itself when unknown). */
	public String getParentID(String templateID) {
		Template template = templateDAO.getByID(templateID);
		return template == null ? templateID : template.getParentID();
	}

	/** The template of the third part's documents while it has none of its own: its buyer's, else the generic one. */
	public Template loadBaseTemplate(ThirdPart thirdPart, String parentID) {
		return loadIndexesByBuyer(thirdPart.getBuyerID() == null ? null : buyerDAO.getByID(thirdPart.getBuyerID()), parentID);
	}

	/** The third part's template made from the generic template; when it has none, a copy of its base template, not stored yet. */
	public Template loadOrCreateThirdPartTemplate(ThirdPart thirdPart, String parentID) {
		Template template = loadIndexesByThirdPart(thirdPart, parentID);
		Template base = template == null ? loadBaseTemplate(thirdPart, parentID) : null;
		if (base != null) {
			template = copy(base, thirdPart.getId());
			template.setName(thirdPart.getName());
		}
		return template;
	}

	/** A third part template like the given one, without id, for that third part alone. */
	private static Template copy(Template template, String thirdPartID) {
		Template copy = Json.fromJson(Json.toJson(template), Template.class);
		copy.setId(null);
		copy.setCustomType(CustomType.THIRDPART);
		copy.setThirdPartIDs(new ArrayList<>(Collections.singletonList(thirdPartID)));
		return copy;
	}

	/**
	 * The other third part templates of the generic template whose third parts have a name like the
	 * given one (ignoring case), the most alike first, at most limit of them.
	 */
	public List<Template> getSuggestedTemplate(String thirdPartName, String templateID, String parentID, OBUser user, int limit) {
		Map<Template, Double> scores = new HashMap<>();
		for (Template template : templateDAO.getTemplateByParentID(parentID)) {
			if (template.getCustomType() != CustomType.THIRDPART || template.getId().equals(templateID)) {
				continue;
			}
			double best = 0;
			for (String id : template.getThirdPartIDs()) {
				ThirdPart thirdPart = thirdPartDAO.getByID(id);
				if (thirdPart != null && thirdPart.getName() != null) {
					best = Math.max(best, similarityService.calculateTextSimilarity(thirdPartName.toLowerCase(), thirdPart.getName().toLowerCase()));
				}
			}
			if (best > 0.75) {
				scores.put(template, best);
			}
		}
		return scores.keySet().stream().sorted(Comparator.comparing(scores::get).reversed()).limit(Math.max(0, limit)).collect(Collectors.toList());
	}

	/**
	 * The third parts of the template to merge use the main template from now on, and the template to
	 * merge is removed; returns the main template's id, or null when the two are not third part
	 * templates of the same generic template.
	 */
	public String shareTemplate(String mainTemplateID, String templateToMergeID) {
		Template main = templateDAO.getByID(mainTemplateID);
		Template toMerge = templateDAO.getByID(templateToMergeID);
		if (main == null || toMerge == null || main.getCustomType() != CustomType.THIRDPART || toMerge.getCustomType() != CustomType.THIRDPART
				|| !main.getParentID().equals(toMerge.getParentID())) {
			return null;
		}
		toMerge.getThirdPartIDs().stream().filter(id -> !main.getThirdPartIDs().contains(id)).forEach(main.getThirdPartIDs()::add);
		templateDAO.save(main);
		templateDAO.delete(toMerge.getId());
		return main.getId();
	}

	/**
	 * The third part leaves the shared template and gets its own copy of it; returns the id of the
	 * third part's template ("" when it does not use the shared template).
	 */
	public String unshareTemplate(String thirdPartID, String sharedTemplateID) {
		Template shared = templateDAO.getByID(sharedTemplateID);
		if (shared == null || !shared.getThirdPartIDs().contains(thirdPartID)) {
			return "";
		}
		if (shared.getThirdPartIDs().size() == 1) {
			return shared.getId();
		}
		shared.getThirdPartIDs().remove(thirdPartID);
		templateDAO.save(shared);
		return templateDAO.save(copy(shared, thirdPartID));
	}

	/** Whether the template is used by several third parts. */
	public boolean isShared(String templateID) {
		Template template = templateDAO.getByID(templateID);
		return template != null && template.getThirdPartIDs().size() > 1;
	}
}
