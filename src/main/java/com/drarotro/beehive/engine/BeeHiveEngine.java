package com.drarotro.beehive.engine;

import java.util.Map;
import java.util.stream.Stream;

import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;

/**
 * Weighs keywords found inside their zones of a document.
 */
public class BeeHiveEngine {

	/**
	 * Returns, for each keyword owner (a third part id), the weight of its keywords found in their
	 * zones among the given words.
	 */
	public Map<Object, Double> applyWeightedZone(Stream<?> words, Stream<ThirdPartKeyword> keywords) {
		throw new UnsupportedOperationException("issue #4");
	}
}
