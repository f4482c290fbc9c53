package com.drarotro.beehive.engine;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;

/**
 * Weighs keywords found inside their zones of a document.
 */
public class BeeHiveEngine {

	/**
	 * Returns, for each keyword owner (a third part id), the weight of its keywords found in their
	 * zones among the given words, heaviest first. A keyword found counts 1, and 1 more when it has
	 * a zone that holds the word's centre (zones and word areas in percent of the document); a
	 * keyword found only outside its zone counts nothing.
	 */
	public Map<Object, Double> applyWeightedZone(Stream<?> words, Stream<ThirdPartKeyword> keywords) {
		List<DetectionUnitPaginated> units = words.filter(DetectionUnitPaginated.class::isInstance).map(DetectionUnitPaginated.class::cast)
				.filter(w -> w.getText() != null).collect(Collectors.toList());
		Map<Object, Double> weights = new HashMap<>();
		keywords.filter(k -> k.getKeyword() != null && k.getThirdPartID() != null).forEach(k -> {
			String keyword = k.getKeyword().toLowerCase(Locale.ROOT);
			double best = 0;
			for (DetectionUnitPaginated word : units) {
				if (word.getText().toLowerCase(Locale.ROOT).contains(keyword)) {
					best = Math.max(best, k.getZone() == null ? 1 : k.getZone().holdsCenterOf(word.getRectangle()) ? 2 : 0);
				}
			}
			if (best > 0) {
				weights.merge(k.getThirdPartID(), best, Double::sum);
			}
		});
		return weights.entrySet().stream().sorted(Map.Entry.<Object, Double>comparingByValue().reversed())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
	}
}
