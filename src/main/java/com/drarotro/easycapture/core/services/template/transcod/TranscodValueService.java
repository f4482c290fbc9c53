package com.drarotro.easycapture.core.services.template.transcod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue.CONTEXT_SOURCE;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.dao.template.TranscodValueDAO;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Transcoding tables of index values (see ATranscodValue for the contexts).
 *
 * A table is uploaded in parts: the part with isBegin starts a new upload, the part with isEnd
 * replaces the stored table by the uploaded values; until then searches see the former table.
 *
 * A search from a context reads the tables of that context and of the broader ones, most specific
 * first: BUYER or THIRDPART (idSource in idParentTemplate), then GENERIC (idSource), then TEMPLATE
 * (idParentTemplate). A value transcoded in several of them takes the transcoding of the first;
 * the others are overridden. Pages are numbered from 1; a limit of 0 or less gives every value.
 */
@Singleton
public class TranscodValueService {

	private static final Comparator<String> VALUE_ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

	private final TranscodValueDAO transcodValueDAO;

	@Inject
	public TranscodValueService(TranscodValueDAO transcodValueDAO) {
		this.transcodValueDAO = transcodValueDAO;
	}

	public void updateAllTranscodValues(TranscodTransport[] values, String idSource, String idExtractor, boolean isBegin, boolean isEnd) {
		update(scope(CONTEXT_SOURCE.GENERIC, idSource, null, idExtractor), values, isBegin, isEnd);
	}

	public void updateBuyerTranscodValues(TranscodTransport[] values, String idSource, String idParentTemplate, String idExtractor, boolean isBegin, boolean isEnd) {
		update(scope(CONTEXT_SOURCE.BUYER, idSource, idParentTemplate, idExtractor), values, isBegin, isEnd);
	}

	public void updateThirdPartTranscodValues(TranscodTransport[] values, String idSource, String idParentTemplate, String idExtractor, boolean isBegin, boolean isEnd) {
		update(scope(CONTEXT_SOURCE.THIRDPART, idSource, idParentTemplate, idExtractor), values, isBegin, isEnd);
	}

	public void updateTemplatesTranscodValues(TranscodTransport[] values, String idParentTemplate, String idExtractor, boolean isBegin, boolean isEnd) {
		update(scope(CONTEXT_SOURCE.TEMPLATE, null, idParentTemplate, idExtractor), values, isBegin, isEnd);
	}

	/**
	 * The values that apply in the context, sorted by value, one page (an array, so that each
	 * value's JSON tells its context in "type").
	 */
	public ATranscodValue[] getTranscodValuesLoopSearch(CONTEXT_SOURCE context, String idSource, String idParentTemplate, String idExtractor, int page, int limit) {
		Map<String, ATranscodValue> applying = new LinkedHashMap<>();
		for (List<ATranscodValue> table : loadTables(context, idSource, idParentTemplate, idExtractor)) {
			for (ATranscodValue value : table) {
				applying.putIfAbsent(value.getValue(), value);
			}
		}
		List<ATranscodValue> result = new ArrayList<>(applying.values());
		result.sort(Comparator.comparing(ATranscodValue::getValue, VALUE_ORDER));
		return page(result, page, limit).toArray(new ATranscodValue[0]);
	}

	/** The overridden values of the search from the context, sorted by value, one page. */
	public List<OverrideTranscodValue> getOverrridesLoopSearch(CONTEXT_SOURCE context, String idSource, String idParentTemplate, String idExtractor, int page, int limit) {
		return page(getOverrides(context, idSource, idParentTemplate, idExtractor), page, limit);
	}

	/** The override of this value in the search from the context, or null when it is not overridden. */
	public OverrideTranscodValue getOverrrideLoopSearch(CONTEXT_SOURCE context, String idSource, String idParentTemplate, String idExtractor, String value) {
		for (OverrideTranscodValue override : getOverrides(context, idSource, idParentTemplate, idExtractor)) {
			if (value == null ? override.getValue() == null : value.equals(override.getValue())) {
				return override;
			}
		}
		return null;
	}

	/** The transcoding of a value read for these indexes. */
	public String applyTranscoding(DocIndexes docIndexes, String value) {
		// The third part's tables first, then the buyer's, each followed by the generic and
		// template tables; the value is kept when no table transcodes it.
		if (value == null) {
			return null;
		}
		List<List<ATranscodValue>> tables = new ArrayList<>();
		if (docIndexes.getThirdPartID() != null) {
			tables.addAll(loadTables(CONTEXT_SOURCE.THIRDPART, docIndexes.getThirdPartID(), docIndexes.getParentID(), docIndexes.getId()));
		}
		if (docIndexes.getBuyerID() != null) {
			tables.addAll(loadTables(CONTEXT_SOURCE.BUYER, docIndexes.getBuyerID(), docIndexes.getParentID(), docIndexes.getId()));
		}
		tables.addAll(loadTables(CONTEXT_SOURCE.TEMPLATE, null, docIndexes.getParentID(), docIndexes.getId()));
		for (List<ATranscodValue> table : tables) {
			for (ATranscodValue transcod : table) {
				if (value.trim().equals(transcod.getValue())) {
					return transcod.getTranscodValue();
				}
			}
		}
		return value;
	}

	private void update(ATranscodValue scope, TranscodTransport[] values, boolean isBegin, boolean isEnd) {
		if (isBegin) {
			transcodValueDAO.deletePending(scope);
		}
		if (values != null) {
			for (TranscodTransport transport : values) {
				ATranscodValue value = scope(scope.getContextSource(), scope.getIdSource(), scope.getIdParentTemplate(), scope.getIdExtractor());
				value.setValue(transport.getValue());
				value.setTranscodValue(transport.getTranscodValue());
				transcodValueDAO.savePending(value);
			}
		}
		if (isEnd) {
			transcodValueDAO.publish(scope);
		}
	}

	/** A value without content standing for a table; the ids that the context does not use are left out. */
	private static ATranscodValue scope(CONTEXT_SOURCE context, String idSource, String idParentTemplate, String idExtractor) {
		ATranscodValue scope = ATranscodValue.of(context);
		scope.setIdExtractor(idExtractor);
		scope.setIdSource(context == CONTEXT_SOURCE.TEMPLATE ? null : idSource);
		scope.setIdParentTemplate(context == CONTEXT_SOURCE.GENERIC ? null : idParentTemplate);
		return scope;
	}

	private List<List<ATranscodValue>> loadTables(CONTEXT_SOURCE context, String idSource, String idParentTemplate, String idExtractor) {
		List<CONTEXT_SOURCE> contexts = new ArrayList<>();
		switch (context) {
			case BUYER:
			case THIRDPART:
				contexts.add(context);
				contexts.add(CONTEXT_SOURCE.GENERIC);
				contexts.add(CONTEXT_SOURCE.TEMPLATE);
				break;
			case GENERIC:
				contexts.add(CONTEXT_SOURCE.GENERIC);
				contexts.add(CONTEXT_SOURCE.TEMPLATE);
				break;
			case TEMPLATE:
				contexts.add(CONTEXT_SOURCE.TEMPLATE);
				break;
		}
		List<List<ATranscodValue>> tables = new ArrayList<>();
		for (CONTEXT_SOURCE searched : contexts) {
			tables.add(transcodValueDAO.getTableValues(scope(searched, idSource, idParentTemplate, idExtractor)));
		}
		return tables;
	}

	private List<OverrideTranscodValue> getOverrides(CONTEXT_SOURCE context, String idSource, String idParentTemplate, String idExtractor) {
		Map<String, ATranscodValue> applying = new HashMap<>();
		Map<String, Integer> applyingTable = new HashMap<>();
		Set<String> overridden = new HashSet<>();
		List<OverrideTranscodValue> result = new ArrayList<>();
		List<List<ATranscodValue>> tables = loadTables(context, idSource, idParentTemplate, idExtractor);
		for (int i = 0; i < tables.size(); i++) {
			for (ATranscodValue value : tables.get(i)) {
				String key = value.getValue();
				if (!applying.containsKey(key)) {
					applying.put(key, value);
					applyingTable.put(key, i);
				} else if (applyingTable.get(key) != i && overridden.add(key)) {
					result.add(new OverrideTranscodValue(key, applying.get(key), value));
				}
			}
		}
		result.sort(Comparator.comparing(OverrideTranscodValue::getValue, VALUE_ORDER));
		return result;
	}

	private static <T> List<T> page(List<T> list, int page, int limit) {
		if (limit <= 0) {
			return list;
		}
		int from = (Math.max(page, 1) - 1) * limit;
		if (from >= list.size()) {
			return Collections.emptyList();
		}
		return list.subList(from, Math.min(list.size(), from + limit));
	}
}
