package com.drarotro.easycapture.core.services.corporate;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.List;
import java.util.stream.Collectors;
import java.util.regex.Pattern;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.services.external.SimilarityService;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.Template;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads, saves and removes third parts, and finds them for documents.
 */
@Singleton
public class ThirdPartService {

	private final ThirdPartDAO thirdPartDAO;
	@Inject
	private BuyerDAO buyerDAO;
	@Inject
	private SimilarityService similarityService;
	@Inject
	private AssociatedTemplateService associatedTemplateService;
	@Inject
	private AssociatedTemplateDAO templateDAO;

	@Inject
	public ThirdPartService(ThirdPartDAO thirdPartDAO) {
		this.thirdPartDAO = thirdPartDAO;
	}

	public ThirdPart getThirdPartById(String id) {
		return thirdPartDAO.getByID(id);
	}

	/** Saves the third part (giving a new one its id) and returns it. */
	public ThirdPart addThirdPart(ThirdPart thirdPart) {
		thirdPartDAO.save(thirdPart);
		return thirdPart;
	}

	public void saveThirdPart(ThirdPart thirdPart) {
		thirdPartDAO.save(thirdPart);
	}

	/** The buyer's third part with that corporate number; null when there is none or no number is given. */
	public ThirdPart getThirdPartByBuyerIdAndPersonalAccountNumber(String buyerID, String corporateNumber) {
		if (buyerID == null || corporateNumber == null || corporateNumber.isEmpty()) {
			return null;
		}
		return thirdPartDAO.getByBuyerAndCorporateNumber(buyerID, corporateNumber);
	}

	/** A page (from 0) of the buyer's third parts of that type, sorted by name. */
	public List<ThirdPart> getThirdPartByBuyer(String buyerID, int limit, int page, String thirdPartTypeID) {
		return thirdPartDAO.getByBuyer(buyerID, thirdPartTypeID, limit, page);
	}

	/**
	 * The buyer's third parts of that type whose name starts with or contains the text (ignoring
	 * case), sorted by name, at most nbMax of them.
	 */
	public List<ThirdPart> getThirdPartsByAutocomplete(String buyerID, String textToSearch, String nbMax, Autocomplete.SearchMode searchMode,
			String thirdPartTypeID) {
		String text = textToSearch == null ? "" : Pattern.quote(textToSearch);
		String regex = searchMode == Autocomplete.SearchMode.CONTAINS ? text : "^" + text;
		return thirdPartDAO.getByBuyerAndNameRegex(buyerID, thirdPartTypeID, regex, Integer.parseInt(nbMax));
	}

	public boolean removeThirdPart(String thirdPartID) throws UnknownHostException {
		return thirdPartDAO.delete(thirdPartID);
	}

	/** The buyer's third parts of that type that have one of the detected values. */
	public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerID, List<DetectedValueInfo> values, String thirdPartTypeID) {
		return withOneValue(thirdPartDAO.getByBuyer(buyerID, thirdPartTypeID, 0, 0), values);
	}

	/** The third parts of sharable buyers, of that type, that have one of the detected values. */
	public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> values, String thirdPartTypeID) {
		List<ThirdPart> thirdParts = new ArrayList<>();
		for (Buyer buyer : buyerDAO.getShareableBuyers()) {
			thirdParts.addAll(thirdPartDAO.getByBuyer(buyer.getId(), thirdPartTypeID, 0, 0));
		}
		return withOneValue(thirdParts, values);
	}

	/** The third parts with a value like one detected value of the same id (the scoring is the finder's). */
	private List<ThirdPart> withOneValue(List<ThirdPart> thirdParts, List<DetectedValueInfo> values) {
		return thirdParts.stream().filter(t -> t.getValues() != null && t.getValues().stream().anyMatch(v -> v instanceof ValueInfo
				&& values.stream().anyMatch(d -> d.getId().equals(v.getId())
						&& similarityService.calculateTextSimilarity(d.getValue(), DataUtil.cleanWithDotString(((ValueInfo) v).getValue())) > 0.75)))
				.collect(Collectors.toList());
	}

	/** The buyer's third part whose name is most like the given one (above 0.75), or null. */
	public ThirdPart getBestSimilarThirdPart(String name, String templateID, String buyerID) {
		ThirdPart best = null;
		double bestScore = 0.75;
		for (ThirdPart thirdPart : thirdPartDAO.getByBuyer(buyerID, null, 0, 0)) {
			double score = similarityService.calculateTextSimilarity(name, thirdPart.getName());
			if (score > bestScore) {
				best = thirdPart;
				bestScore = score;
			}
		}
		return best;
	}

	/** The third parts that share with this one the template made from that parent template (itself alone when it has none). */
	public Iterable<ThirdPart> getAllThirdPartLinksTogether(ThirdPart thirdPart, String parentTemplateID) {
		Template template = associatedTemplateService.loadIndexesByThirdPart(thirdPart, parentTemplateID);
		if (template == null) {
			return Collections.singletonList(thirdPart);
		}
		return template.getThirdPartIDs().stream().map(thirdPartDAO::getByID).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/** Removes the zones the user customized on the third part's template. */
	public boolean resetCustomizedIndexZone(String templateID, OBUser user, String thirdPartID) {
		return resetZones(templateID, thirdPartID, null);
	}

	/** Removes the zone the user customized for one index of the third part's template. */
	public boolean resetOneCustomizedIndexZone(String templateID, OBUser user, String thirdPartID, String indexID) {
		return resetZones(templateID, thirdPartID, indexID);
	}

	/**
	 * Gives the indexes (all of them, or the one with indexID) of the third part's template the zones
	 * of its base template again; false for an unknown third part or index.
	 */
	private boolean resetZones(String templateID, String thirdPartID, String indexID) {
		ThirdPart thirdPart = thirdPartDAO.getByID(thirdPartID);
		if (thirdPart == null || templateID == null) {
			return false;
		}
		String parentID = associatedTemplateService.getParentID(templateID);
		Template template = associatedTemplateService.loadIndexesByThirdPart(thirdPart, parentID);
		if (template == null) {
			// Nothing was customized.
			return true;
		}
		Template base = associatedTemplateService.loadBaseTemplate(thirdPart, parentID);
		boolean found = false;
		for (DocIndexExtractorImpl extractor : template.getAllIndexExtractors()) {
			if (indexID == null || indexID.equals(extractor.getId())) {
				DocIndexExtractorImpl original = base == null ? null
						: base.getAllIndexExtractors().stream().filter(e -> e.getId().equals(extractor.getId())).findFirst().orElse(null);
				extractor.setValueZone(original == null ? null : original.getValueZone());
				extractor.setMarkerZone(original == null ? null : original.getMarkerZone());
				found = true;
			}
		}
		templateDAO.save(template);
		return found;
	}
}
