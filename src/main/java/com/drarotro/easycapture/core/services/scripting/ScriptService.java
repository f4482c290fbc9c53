package com.drarotro.easycapture.core.services.scripting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import play.Logger;

/**
 * Runs the script of a scripted index (JavaScript) against the document's indexes. The script
 * reads "indexes" (index id to value text; the values of the article line or group unit win), "documentType"
 * and "filename"; the value of its last expression is the index value.
 */
public class ScriptService {

	private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

	/** The computed index, or null when the script gives nothing. */
	public IndexInfo evaluateScriptedIndex(DocIndexScriptExtractor extractor, List<AIndexInfo> indexes, DocumentBean bean) {
		return evaluateScriptedIndex(extractor, indexes, 1, null, bean);
	}

	/** Same, for this unit of the article line with this id, or of the groups when the id is null. */
	public IndexInfo evaluateScriptedIndex(DocIndexScriptExtractor extractor, List<AIndexInfo> indexes, int idUnit, String articleLineId, DocumentBean bean) {
		Map<String, String> values = new HashMap<>();
		Map<String, String> unitValues = new HashMap<>();
		for (AIndexInfo info : indexes) {
			if (info instanceof IndexInfo) {
				put(values, (IndexInfo) info);
				if (articleLineId == null && info.getIdUnit() == idUnit) {
					put(unitValues, (IndexInfo) info);
				}
			}
		}
		values.putAll(unitValues);
		for (AIndexInfo info : indexes) {
			if (info instanceof ArticleLineInfo && info.getId().equals(articleLineId) && info.getIdUnit() == idUnit) {
				((ArticleLineInfo) info).getIndexInfos().forEach(i -> values.put(i.getId(), i.getValue() == null ? null : i.getValue().getText()));
			}
		}
		try {
			Bindings bindings = engine.createBindings();
			bindings.put("indexes", values);
			bindings.put("documentType", bean == null ? null : bean.getDocumentType());
			bindings.put("filename", bean == null ? null : bean.getFilename());
			Object result = engine.eval(extractor.getScript(), bindings);
			if (result == null) {
				return null;
			}
			String text = result instanceof Double && (Double) result == Math.rint((Double) result) ? String.valueOf(((Double) result).longValue()) : String.valueOf(result);
			return DocIndexExtractorImpl.buildIndexInfo(extractor.getId(), extractor.getName(), DocIndexType.VARCHAR, idUnit, IndexInfoSource.DETECTED, null, new DetectionUnitSource(text));
		} catch (ScriptException | RuntimeException e) {
			Logger.warn("Script of index " + extractor.getId() + " failed: " + e.getMessage());
			return null;
		}
	}

	private static void put(Map<String, String> values, IndexInfo info) {
		if (!info.valueEmpty() || !values.containsKey(info.getId())) {
			values.putIfAbsent(info.getId(), info.valueEmpty() ? null : info.getValue().getText());
		}
	}
}
