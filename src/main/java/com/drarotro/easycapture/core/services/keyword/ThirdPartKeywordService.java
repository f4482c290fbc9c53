package com.drarotro.easycapture.core.services.keyword;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The keywords of third parts (their KeywordValueInfo values), used to find the third part of a
 * document. Each keyword given out names its third part.
 */
@Singleton
public class ThirdPartKeywordService {

	@Inject
	private ThirdPartDAO thirdPartDAO;
	@Inject
	private BuyerDAO buyerDAO;

	/** The keywords of the buyer's third parts, by third-part type. */
	public ThirdPartKeywords getKeywordsByBuyerId(String buyerID) {
		ThirdPartKeywords keywords = new ThirdPartKeywords();
		for (ThirdPart thirdPart : thirdPartDAO.getByBuyer(buyerID, null, 0, 0)) {
			keywords.getKeywordsByThirdPartType().computeIfAbsent(thirdPart.getThirdPartTypeID(), k -> new ArrayList<>()).addAll(keywordsOf(thirdPart));
		}
		return keywords;
	}

	/** The keywords of the third parts of that type of all sharable buyers. */
	public List<ThirdPartKeyword> getAllShareableKeywords(String thirdPartTypeID) {
		List<ThirdPartKeyword> keywords = new ArrayList<>();
		for (Buyer buyer : buyerDAO.getShareableBuyers()) {
			thirdPartDAO.getByBuyer(buyer.getId(), thirdPartTypeID, 0, 0).forEach(t -> keywords.addAll(keywordsOf(t)));
		}
		return keywords;
	}

	private static List<ThirdPartKeyword> keywordsOf(ThirdPart thirdPart) {
		List<ThirdPartKeyword> keywords = new ArrayList<>();
		for (AValueInfo value : thirdPart.getValues() == null ? new ArrayList<AValueInfo>() : thirdPart.getValues()) {
			if (value instanceof KeywordValueInfo && ((KeywordValueInfo) value).getValue() != null) {
				for (ThirdPartKeyword keyword : ((KeywordValueInfo) value).getValue()) {
					keyword.setThirdPartID(thirdPart.getId());
					keywords.add(keyword);
				}
			}
		}
		return keywords;
	}
}
