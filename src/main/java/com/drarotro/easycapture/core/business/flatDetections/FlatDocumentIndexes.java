package com.drarotro.easycapture.core.business.flatDetections;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.AmountExpression;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The indexes of a document: index values and article lines, in one list.
 */
public class FlatDocumentIndexes {

	private List<AIndexInfo> indexInfos = new ArrayList<>();

	public List<AIndexInfo> getIndexInfos() {
		return indexInfos;
	}

	public void setIndexInfos(List<AIndexInfo> indexInfos) {
		this.indexInfos = indexInfos;
	}

	public void addInfos(IndexInfo indexInfo) {
		indexInfos.add(indexInfo);
	}

	public void addAllInfos(List<? extends AIndexInfo> infos) {
		indexInfos.addAll(infos);
	}

	/** The index values that are not in article lines. */
	@JsonIgnore
	public List<IndexInfo> getIndexInfosFilter() {
		return ListOperationUtils.filterAndCastList(indexInfos.stream(), IndexInfo.class).collect(Collectors.toList());
	}

	@JsonIgnore
	public List<ArticleLineInfo> getArticleLines() {
		return ListOperationUtils.filterAndCastList(indexInfos.stream(), ArticleLineInfo.class).collect(Collectors.toList());
	}

	/** The lines of the article line extractor with this id. */
	public List<ArticleLineInfo> getArticleLines(String id) {
		return getArticleLines().stream().filter(l -> l.getId() != null && l.getId().equals(id)).collect(Collectors.toList());
	}

	/** Every index value: those outside article lines, then those of each line. */
	@JsonIgnore
	public List<IndexInfo> getFlattenInfos() {
		List<IndexInfo> result = getIndexInfosFilter();
		getArticleLines().forEach(l -> result.addAll(l.getIndexInfos()));
		return result;
	}

	/** The index values with this id, with those in article lines when pWithArticleLines. */
	public List<IndexInfo> getIndexInfosByID(String id, boolean pWithArticleLines) {
		List<IndexInfo> infos = pWithArticleLines ? getFlattenInfos() : getIndexInfosFilter();
		return infos.stream().filter(i -> i.getId() != null && i.getId().equals(id)).collect(Collectors.toList());
	}

	/** The first index value (outside article lines) with this id, or null. */
	public IndexInfo getIndexInfoByID(String id) {
		for (IndexInfo info : getIndexInfosFilter()) {
			if (info.getId() != null && info.getId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	/** The first index value (outside article lines) with this id and unit, or null. */
	public IndexInfo getIndexInfoByID(String id, int idUnit) {
		for (IndexInfo info : getIndexInfosFilter()) {
			if (info.getId() != null && info.getId().equals(id) && info.getIdUnit() == idUnit) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Formats every value according to its index type, article lines included: amounts with a '.'
	 * decimal separator (DataUtil), dates as dd/MM/yyyy (DateUtil), text trimmed.
	 */
	public void formatIndexes() {
		for (IndexInfo info : getFlattenInfos()) {
			if (info.getValue() == null || info.getValue().getText() == null || info.getDocIndexType() == null) {
				continue;
			}
			String text = info.getValue().getText().trim();
			switch (info.getDocIndexType()) {
				case DECIMAL:
					text = DataUtil.parseStringAmount(text, '.');
					break;
				case DATE:
					text = DateUtil.format(text, "dd/MM/yyyy");
					break;
				default:
					break;
			}
			info.getValue().setText(text);
		}
	}

	/** Removes the leading and trailing spaces of every value text, article lines included. */
	public void trimValues() {
		for (IndexInfo info : getFlattenInfos()) {
			if (info.getValue() != null && info.getValue().getText() != null) {
				info.getValue().setText(info.getValue().getText().trim());
			}
		}
	}
}
