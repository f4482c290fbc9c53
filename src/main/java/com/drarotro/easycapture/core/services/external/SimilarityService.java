package com.drarotro.easycapture.core.services.external;

import org.apache.commons.text.similarity.LevenshteinDistance;

import com.google.inject.Singleton;

/**
 * Compares texts.
 */
@Singleton
public class SimilarityService {

	private final LevenshteinDistance distance = LevenshteinDistance.getDefaultInstance();

	/**
	 * One minus the edit distance of the two texts (ignoring case) over the longer length, from 0
	 * (nothing alike) to 1 (same); 0 when one is null.
	 */
	public double calculateTextSimilarity(String text1, String text2) {
		if (text1 == null || text2 == null) {
			return 0.0;
		}
		int length = Math.max(text1.length(), text2.length());
		return length == 0 ? 1.0 : 1.0 - (double) distance.apply(text1.toLowerCase(), text2.toLowerCase()) / length;
	}
}
