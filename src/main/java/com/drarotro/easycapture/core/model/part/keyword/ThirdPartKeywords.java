package com.drarotro.easycapture.core.model.part.keyword;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keywords of third parts, by third-part type id.
 */
public class ThirdPartKeywords {

	private Map<String, List<ThirdPartKeyword>> keywordsByThirdPartType = new HashMap<>();

	public Map<String, List<ThirdPartKeyword>> getKeywordsByThirdPartType() {
		return keywordsByThirdPartType;
	}

	public void setKeywordsByThirdPartType(Map<String, List<ThirdPartKeyword>> keywordsByThirdPartType) {
		this.keywordsByThirdPartType = keywordsByThirdPartType;
	}

	/** The keywords of the third parts of that type (an empty list when there is none). */
	public List<ThirdPartKeyword> getKeywordsByThirdPartType(String thirdPartTypeID) {
		List<ThirdPartKeyword> keywords = keywordsByThirdPartType == null ? null : keywordsByThirdPartType.get(thirdPartTypeID);
		return keywords == null ? new ArrayList<>() : keywords;
	}
}
