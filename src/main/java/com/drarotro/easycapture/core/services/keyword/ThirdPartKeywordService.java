package com.drarotro.easycapture.core.services.keyword;

import java.util.List;

import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.google.inject.Singleton;

/**
 * The keywords of third parts, used to find the third part of a document.
 */
@Singleton
public class ThirdPartKeywordService {

	/** The keywords of the buyer's third parts, by third-part type. */
	public ThirdPartKeywords getKeywordsByBuyerId(String buyerID) {
		throw new UnsupportedOperationException("issue #4");
	}

	/** The keywords of the third parts of that type of all sharable buyers. */
	public List<ThirdPartKeyword> getAllShareableKeywords(String thirdPartTypeID) {
		throw new UnsupportedOperationException("issue #4");
	}
}
