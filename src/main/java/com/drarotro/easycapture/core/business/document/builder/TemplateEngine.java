/*
 * Reads the words of each page and builds one DocIndexes per index extractor, holding the words
 * that qualify as its value. getIndexInfos walks the pages by number and flattens these lists. The
 * getIndexes overloads do the per-page work, and findCandidates picks the pattern, finds marker
 * runs with findMarkers, and keeps each word that passes the zone test or the isAt side test. All
 * methods except getIndexInfos are static and share only the constant TYPE_PATTERNS map;
 * ExtractIndexInfo ranks candidates by distance.
 */
package com.drarotro.easycapture.core.business.document.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Point;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;

/**
 * Finds the candidate values of index extractors on pages. A candidate is a word that matches the
 * extractor's pattern (or its type's) and lies inside its drawn zone when it has one, else on the
 * side of one of its markers that limitPosition names (the nearest such marker is kept); with a
 * drawn marker zone, only the markers inside it count.
 */
public class TemplateEngine {

	/**
	 * Used when the extractor sets no pattern of its own. A pattern must match the whole trimmed
	 * word, so for DECIMAL "1 234,56" passes and "12abc" fails. For DATE, "12/03/2024" passes
	 * while "2024-03-12" fails, because its first part has four digits.
	 */
	private static final Map<DocIndexType, String> TYPE_PATTERNS = new HashMap<>();
	static {
		TYPE_PATTERNS.put(DocIndexType.DECIMAL, "-?\\d[\\d.,' ]*");
		TYPE_PATTERNS.put(DocIndexType.DATE, "\\d{1,2}[/.-]\\d{1,2}[/.-]\\d{2,4}");
		TYPE_PATTERNS.put(DocIndexType.VARCHAR, "\\S*\\w\\S*");
	}

	/** The index infos found on each page (by page number). */
	public Map<Integer, List<IndexInfo>> getIndexInfos(List<DocIndexExtractorImpl> extractors, RDocument document, String parentID, Buyer buyer, ThirdPart thirdPart) {
		Map<Integer, List<IndexInfo>> result = new LinkedHashMap<>();
		// Pages are numbered from 1 to getNbPage inclusive. A null page gets no entry, and the
		// LinkedHashMap keeps the pages in order.
		for (int i = 1; i <= document.getNbPage(); i++) {
			RPage page = document.getPage(i);
			if (page != null) {
				List<IndexInfo> infos = new ArrayList<>();
				// The returned map holds only this page, so get(page) yields its DocIndexes, whose
				// candidates are merged here in extractor order.
				getIndexes(extractors, page, parentID, buyer, thirdPart).get(page).forEach(d -> infos.addAll(d.getIndexes()));
				result.put(i, infos);
			}
		}
		return result;
	}

	public static Map<RPage, List<DocIndexes>> getIndexes(List<DocIndexExtractorImpl> extractors, List<RPage> pages, String parentID, Buyer buyer, ThirdPart thirdPart) {
		Map<RPage, List<DocIndexes>> result = new HashMap<>();
		for (RPage page : pages) {
			result.putAll(getIndexes(extractors, page, parentID, buyer, thirdPart));
		}
		return result;
	}

	public static Map<RPage, List<DocIndexes>> getIndexes(List<DocIndexExtractorImpl> extractors, RPage page, String parentID, Buyer buyer, ThirdPart thirdPart) {
		List<DocIndexes> list = new ArrayList<>();
		// Each extractor yields one DocIndexes, even when it has no candidates. A null buyer or
		// third part leaves its id null.
		for (DocIndexExtractorImpl extractor : extractors) {
			DocIndexes docIndexes = new DocIndexes();
			docIndexes.setId(extractor.getId());
			docIndexes.setName(extractor.getName());
			docIndexes.setDocIndexType(extractor.getDocIndexType());
			docIndexes.setParentID(parentID);
			docIndexes.setBuyerID(buyer == null ? null : buyer.getId());
			docIndexes.setThirdPartID(thirdPart == null ? null : thirdPart.getId());
			docIndexes.setIndexes(findCandidates(extractor, page));
			list.add(docIndexes);
		}
		Map<RPage, List<DocIndexes>> result = new HashMap<>();
		result.put(page, list);
		return result;
	}

	/** The distance between the centres of the value and its marker; infinite without a marker. */
	public static double distance(IndexInfo info) {
		// Candidates found by zone or by pattern alone carry no marker and get infinity. Example:
		// centres (10,20) and (13,24) give 5. With a strict < comparison, as in ExtractIndexInfo,
		// the first infinite candidate is the one kept.
		if (info.getMarker() == null || info.getMarker().getRectangle() == null || info.getValue().getRectangle() == null) {
			return Double.POSITIVE_INFINITY;
		}
		Point a = info.getValue().getRectangle().getCenter();
		Point b = info.getMarker().getRectangle().getCenter();
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	private static List<IndexInfo> findCandidates(DocIndexExtractorImpl extractor, RPage page) {
		List<IndexInfo> candidates = new ArrayList<>();
		List<DetectionUnitPaginated> words = page.getWords() == null ? new ArrayList<>() : page.getWords();
		// The pattern is chosen in this order: the value extractor's own pattern, then the pattern
		// of the index type, then the VARCHAR pattern when the type is null.
		String regex = extractor.getValueExtractor() != null && extractor.getValueExtractor().getPattern() != null
				? extractor.getValueExtractor().getPattern() : TYPE_PATTERNS.get(extractor.getDocIndexType() == null ? DocIndexType.VARCHAR : extractor.getDocIndexType());
		Pattern pattern = Pattern.compile(regex);
		List<DetectionUnitSource> markers = new ArrayList<>();
		List<DetectionUnitPaginated> markerWords = new ArrayList<>();
		for (String marker : extractor.getMarkers() == null ? new ArrayList<String>() : extractor.getMarkers()) {
			findMarkers(words, marker, markers, markerWords);
		}
		// The zone filters only the marker units, by whether it holds their centres. markerWords
		// keeps every run, so marker words outside the zone are still excluded as values.
		if (extractor.getMarkerZone() != null) {
			markers.removeIf(m -> !extractor.getMarkerZone().holdsCenterOf(m.getRectangle()));
		}
		// A value zone overrides the markers: a word inside it becomes a candidate with a null
		// marker.
		boolean byZone = extractor.getValueZone() != null;
		for (DetectionUnitPaginated word : words) {
			// matches() needs the whole trimmed text to fit the pattern. A word that belongs to
			// any marker run is skipped.
			if (word.getText() == null || markerWords.contains(word) || !pattern.matcher(word.getText().trim()).matches()) {
				continue;
			}
			DetectionUnitSource value = new DetectionUnitSource(word.getText().trim());
			value.setRectangle(word.getRectangle());
			DetectionUnitSource nearest = null;
			if (byZone) {
				if (!extractor.getValueZone().holdsCenterOf(word.getRectangle())) {
					continue;
				}
			} else if (extractor.getMarkers() != null && !extractor.getMarkers().isEmpty()) {
				double best = Double.POSITIVE_INFINITY;
				for (DetectionUnitSource marker : markers) {
					IndexInfo probe = new IndexInfo();
					probe.setValue(value);
					probe.setMarker(marker);
					double d = distance(probe);
					// Only markers on the allowed side compete. When two are at equal distance,
					// the first marker found is kept.
					if (d < best && isAt(extractor.getLimitPosition(), marker.getRectangle(), word.getRectangle())) {
						best = d;
						nearest = marker;
					}
				}
				// Markers are configured, but none was found, none survived the zone, or none lies
				// on the allowed side, so the word is dropped.
				if (nearest == null) {
					continue;
				}
			} else if (extractor.getValueExtractor() == null || extractor.getValueExtractor().getPattern() == null) {
				// Without a zone, marker or pattern of its own, every word would be a candidate.
				continue;
			}
			IndexInfo info = extractor.buildIndexInfo(1, IndexInfoSource.DETECTED, nearest, value);
			info.setNumPage(page.getNumPage());
			candidates.add(info);
		}
		return candidates;
	}

	/** Finds the runs of words that spell the marker (ignoring case and a final colon). */
	private static void findMarkers(List<DetectionUnitPaginated> words, String marker, List<DetectionUnitSource> markers, List<DetectionUnitPaginated> markerWords) {
		// Example: the marker "Total HT:" normalises to "total ht", giving the tokens total and
		// ht. These match the consecutive words "TOTAL" and "HT." by their order in the list, not
		// by their position on the page.
		List<String> tokens = Arrays.asList(normalize(marker).split("\\s+"));
		// Runs may overlap, and each match adds its own marker. Split always gives at least one
		// token, so a run is never empty and union always gets a word.
		for (int i = 0; i + tokens.size() <= words.size(); i++) {
			boolean match = true;
			for (int j = 0; j < tokens.size() && match; j++) {
				match = tokens.get(j).equals(normalize(words.get(i + j).getText()));
			}
			if (match) {
				List<DetectionUnitPaginated> run = words.subList(i, i + tokens.size());
				DetectionUnitSource unit = new DetectionUnitSource(marker);
				unit.setRectangle(union(run));
				markers.add(unit);
				markerWords.addAll(run);
			}
		}
	}

	private static String normalize(String text) {
		return text == null ? "" : text.trim().toLowerCase(Locale.ROOT).replaceAll("[:.]$", "");
	}

	private static Rectangle union(List<DetectionUnitPaginated> words) {
		// Computes the bounding box of the run. Example: (0,0,10,5) and (12,1,8,5) give
		// (0,0,20,6).
		double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		for (DetectionUnitPaginated w : words) {
			Rectangle r = w.getRectangle();
			x1 = Math.min(x1, r.getX());
			y1 = Math.min(y1, r.getY());
			x2 = Math.max(x2, r.getX() + r.getWidth());
			y2 = Math.max(y2, r.getY() + r.getHeight());
		}
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	private static boolean isAt(DocIndexExtractorImpl.LIMIT_POSITION position, Rectangle marker, Rectangle value) {
		List<Rectangle> both = Arrays.asList(marker, value);
		if (position == null || position == DocIndexExtractorImpl.LIMIT_POSITION.ANY) {
			return true;
		}
		switch (position) {
			case RIGHT:
				// Each side allows one unit of overlap, and RectangleUtils must also find the pair
				// aligned. A marker at x 100 with width 50 accepts a RIGHT value that starts at x
				// 149 or beyond. The default case serves TOP, whose value must end no more than
				// one unit past the marker's top y.
				return value.getX() >= marker.getX() + marker.getWidth() - 1 && RectangleUtils.isInLine(both);
			case LEFT:
				return value.getX() + value.getWidth() <= marker.getX() + 1 && RectangleUtils.isInLine(both);
			case BOTTOM:
				return value.getY() >= marker.getY() + marker.getHeight() - 1 && RectangleUtils.isInCol(both);
			default:
				return value.getY() + value.getHeight() <= marker.getY() + 1 && RectangleUtils.isInCol(both);
		}
	}
}
