package com.drarotro.easycapture.core.services.external;

import org.apache.commons.text.similarity.JaroWinklerSimilarity;

import com.google.inject.Singleton;

/**
 * Compares texts.
 */
@Singleton
public class SimilarityService {

	private final JaroWinklerSimilarity similarity = new JaroWinklerSimilarity();

	/** The Jaro-Winkler similarity of the two texts, from 0 (nothing alike) to 1 (same); 0 when one is null. */
	public double calculateTextSimilarity(String text1, String text2) {
		if (text1 == null || text2 == null) {
			return 0.0;
		}
		return similarity.apply(text1, text2);
	}
}
