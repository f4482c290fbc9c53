package src.workflow.finder;

import com.google.inject.Inject;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.ExtractIndexInfo;
import com.drarotro.easycapture.core.business.document.builder.TemplateEngine;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Point;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import src.workflow.finder.element.AOBElementToCombine;
import src.workflow.finder.element.OBElementToCombine;
import src.workflow.finder.element.OBGroupToCombine;

/**
 * Used to find indexes using TemplateEngine. Uses CombinationFinder to maximize the results.
 */
public class IndexesFinder {

	private final CombinationFinder 			combinationFinder;
	private final ArticleLineFinder 			articleLineFinder;

	private final ExtractIndexInfo  			extractIndexInfo;
	
	private final TranscodValueService          transcodValueService;
	
	private final int 							maxPagesToInterpret;

	private final int maxResultGroupSearchLimit;

	private final int limitToRemoveDeduced;

	private final int maxSizeOfCartesianWithoutAloneIndex;
	
	@Inject
	private IndexesFinder(Configuration configuration,
						   CombinationFinder pCombinationFinder,
						   ArticleLineFinder pArticleLineFinder,
						   ExtractIndexInfo extractIndexInfo,
			 			   TranscodValueService pTranscodValueService ) {
		this.combinationFinder = pCombinationFinder;
		this.articleLineFinder = pArticleLineFinder;
		this.extractIndexInfo= extractIndexInfo;
		this.transcodValueService = pTranscodValueService;
		// The defaults apply when the configuration has no value for these keys.
		this.maxPagesToInterpret       = configuration.getInt("app.engine.indexFinder.maxPageNumberToInterpret",10);
		this.maxResultGroupSearchLimit = configuration.getInt("app.engine.resultGroups.searchLimit",1000);
		this.limitToRemoveDeduced      = configuration.getInt("app.engine.valueDeduced.limitToRemove",75000);
		this.maxSizeOfCartesianWithoutAloneIndex = configuration.getInt("app.engine.cartesianProduct.withoutAloneIndex.maxSize", 500000);
	}

	
	/***
	 *
	 * pDocument is the 'RDocument' annotated
	 * template is the template used to find the values
	 * @return The list of IndexInfo (with no rules apply if their exists).
	 */

	public List<IndexInfo> getIndexesWithoutRules(RDocument pDocument, Template template, Buyer pBuyer, ThirdPart pThirdPart)
	{									
		List<RPage> rpages = getPagesToInterpret(pDocument);
        List<DocIndexes> compilation = getIndexesFromExtractors(template.getIndexesWithoutRulesOrGroup(), rpages, template.getParentID(), pBuyer, pThirdPart);

		List<IndexInfo> indexInfos  = new LinkedList<>();

        for (DocIndexes docindexes : compilation) {
			IndexInfo info = extractIndexInfo.extractNearestIndexInfo(rpages, docindexes);
			// When nothing is located, a null IndexInfo is built so that every DocIndexes still
			// yields one entry.
			if (info == null) {
				// get the alternative / callback value (calculated field)
				info = docindexes.buildNullIndexInfo();
			}
			// apply TRANSCOD SETTINGS
			info.getValue().setText(transcodValueService.applyTranscoding(docindexes, info.getValue().getSourceValue()));
        	// Transcoding replaces the text from the source value, including on the null-built
        	// entries.
        	indexInfos.add(info);
		}
		return indexInfos;
	}

	/***
	 *
	 * pDocument is the 'RDocument' annotated
	 * template is the template used to find the values
	 * @return The list of IndexInfo found by the extractor sets with rules.
	 */
	public List<IndexInfo> getOtherIndexeFromRestriction(RDocument pDocument, Template template, Buyer pBuyer, ThirdPart pThirdPart)
	{
		List<List<DocIndexExtractor>> GroupSetOfExtractor = template.getSetOfExtracorsWithRules();
		List<RPage> rpages = getPagesToInterpret(pDocument);

        // Each extractor set is solved independently and the winners are concatenated.
        return GroupSetOfExtractor.stream()
			.flatMap(extractors -> getIndexesFromRestriction(rpages, extractors,
					template.getParentID(), pBuyer, pThirdPart).stream())
			.collect(Collectors.toList());
	}


	/**
	 * Documents longer than maxPagesToInterpret (default 10) keep only pages 1, 2, n-1 and n. For
	 * 12 pages that is 1, 2, 11 and 12. A null document gives an empty list, and missing pages are
	 * skipped.
	 */
	private List<RPage> getPagesToInterpret(RDocument pDocument) {
		if (pDocument == null)
			return Collections.emptyList();

		List<RPage> pagesToInterpret = new ArrayList<>();
		// Page numbers are 1-based here, up to and including getNbPage().
		for (int i =1; i<= pDocument.getNbPage() ; i++) {
			// interpret all pages of small documents, otherwise only the first 2 and last 2 pages
			if (pDocument.getNbPage()>maxPagesToInterpret && ( i>2  && i<= pDocument.getNbPage()-2 ))
				continue;

			RPage rPage = pDocument.getPage(i);
			if (rPage != null)
				pagesToInterpret.add(rPage);
		}
		return pagesToInterpret;
	}

	private List<IndexInfo> getIndexesFromRestriction(List<RPage> rpages, List<DocIndexExtractor> pExtractors, String pParentID, Buyer pBuyer, ThirdPart pThirdPart) {
		// Deduced values are allowed by default on this path.
		return getIndexesFromRestriction(rpages, pExtractors, true, pParentID, pBuyer, pThirdPart);
	}

	/*
	 * rpages		list of page where to find values
	 * pExtractors 	list of all extractors used in real time capture
	 * pInsertDeducedValue allows deduced values in the combinations.
	 */
	private List<IndexInfo> getIndexesFromRestriction(List<RPage> rpages, List<DocIndexExtractor> pExtractors, boolean  pInsertDeducedValue, String pParentID, Buyer pBuyer, ThirdPart pThirdPart)  {
		List<AOBElementToCombine> elementsToCombine = new LinkedList<>();

		// This is the highest page number actually interpreted, or 0 for no pages.
		// isFirstOrLastPage compares against it, not against the document's page count.
		int maxNumPage = rpages.stream().mapToInt(p -> p.numPage).max().orElse(0);
		// set of group of DocIndexExtractorSimpleGroup
		List<DocIndexExtractorSimpleGroup> extractorSimpleGroups = ListOperationUtils.filterAndCastList(pExtractors.stream(), DocIndexExtractorSimpleGroup.class).collect(Collectors.toList());

		// set of group alone  DocIndexExtractorImpl
		List<DocIndexExtractorImpl> extractorAlones = ListOperationUtils.filterAndCastList(pExtractors.stream(), DocIndexExtractorImpl.class).collect(Collectors.toList());

		// Simple group management :
		// Build a list of list (Y vector with n element in X, the combination of group and pages).
		// - transform this list of group to a list of OBGroupToCombine and add it to elementsToCombine
		for (DocIndexExtractorSimpleGroup groupIndex : extractorSimpleGroups) {
			List<DocIndexExtractorImpl> extractors = groupIndex.getDocIndexExtractorImplsActivated();
			List<List<IndexInfo>> resultGroupCartesian = new LinkedList<>();

			for (RPage page : rpages) {
				// introduce deduced values only in first or last page
				boolean firstOrLastPage = isFirstOrLastPage(maxNumPage, page);
 				// Once maxResultGroupSearchLimit (default 1000) lines are collected, middle pages
 				// are skipped. The first and last pages are always added, so the list can end
 				// above the limit.
 				if (!firstOrLastPage && resultGroupCartesian.size() >= maxResultGroupSearchLimit)
 					continue;
				// each call create only n element in X. The number of interation is depending too. Need a Carterian product of X vector.
				resultGroupCartesian.addAll(getPageCombinationForGroup(extractors , (pInsertDeducedValue && firstOrLastPage), groupIndex.getMaxIterationNumber(), page, pParentID, pBuyer, pThirdPart));
			}
			// One group element carries the combinations of all interpreted pages together.
			elementsToCombine.add(new OBGroupToCombine(resultGroupCartesian, groupIndex));
		}

		// Alone group management :
		// Transform alone DocIndexExtractorImpl to a simple list of element (a column for each loop, and each loop is a list of line) and add it to elementsToCombine
		List<AOBElementToCombine> aloneIndexes = getIndexesFromExtractors(extractorAlones, rpages, pParentID, pBuyer, pThirdPart).stream()
				.map(doc -> (AOBElementToCombine) new OBElementToCombine(doc.getId(), doc.getName(), getExtractorFromList(extractorAlones, doc.getId()), extractIndexInfo.toIndexInfos(doc)))
				.collect(Collectors.toList());
		// Alone extractors each contribute one column built from every interpreted page.
		elementsToCombine.addAll(aloneIndexes);

		// Now that we have a list of element where each vector is a group of values.
		// We find the combination of all element of the list : n vector with p lines.
		List<List<IndexInfo>> resultList = combinationFinder.getCombination(elementsToCombine, pInsertDeducedValue, false);

		// Then the helper getBestResultList return the best result (negative to positive, see the point computing).
        return getBestResultList(resultList, pExtractors);
	}

	private DocIndexExtractorImpl getExtractorFromList(List<DocIndexExtractorImpl> pExtractors, String pIndexID) {
		for (DocIndexExtractorImpl extractor : pExtractors)
			if (extractor.getId().equals(pIndexID))
				return extractor;
		return null;
	}

	/**
	 * For a given group, get all combinations for a given page
	 *
	 * @param pExtractors            activ extractor of a groupe.
	 * @param introduceCalculatedValues Introduce deduced values (first and last page)
	 * @param maxGroupIteration      max iteration in the group
	 * @param page                   the page used to find values.
	 * @return                       a list of list (X,Y). Y lines and X vectors
	 */
	private List<List<IndexInfo>> getPageCombinationForGroup(List<DocIndexExtractorImpl> pExtractors, boolean introduceCalculatedValues, int maxGroupIteration, RPage page, String pParentID, Buyer pBuyer, ThirdPart pThirdPart) {
		// X vector is the extractor's id, Y lines are the repetition.
		List<AOBElementToCombine> tmpElementsToCombine = getIndexesFromExtractors(pExtractors, page, pParentID, pBuyer, pThirdPart)
				.stream()
				.map(doc -> (AOBElementToCombine) new OBElementToCombine(doc.getId(), doc.getName(), getExtractorFromList(pExtractors, doc.getId()), extractIndexInfo.toIndexInfos(doc)))
				.collect(Collectors.toList());

		// a list of combination of a page (X,Y). X vector is the extractor's id, Y lines are the repetition.
		List<List<IndexInfo>> listTemp = combinationFinder.getCombination(tmpElementsToCombine, introduceCalculatedValues, true);

		// We can have many combinations (X,Y) calculated, making the computer out of memory.
		// We need to filter theme if the number of lines is too high
		// first delete all deduced values
		List<List<IndexInfo>> listCalcul = listTemp;
		// This guards memory. For example, 30 page combinations with a group iteration of 4 gives
		// 30^4 = 810000, which is above the default 75000, so every combination holding a deduced
		// value is dropped before the product.
		if (Math.pow(listTemp.size(), maxGroupIteration) > limitToRemoveDeduced)
			listCalcul = listTemp.stream().filter(l -> l.stream().noneMatch(IndexInfo::isDeduced)).collect(Collectors.toList());

		// calculate now the cartesian product
		// the filter keeps only products where each IndexInfo is used a single time.
		List<List<IndexInfo>> finalCartesianProduct = new LinkedList<>();
		// The product is built only for groups that may repeat (maxGroupIteration > 1) and only
		// while size^iteration stays under the limit (default 500000). It is measured on the
		// filtered list, so 20 lines with 4 iterations (160000) are expanded but 30 lines (810000)
		// are not. The products have between 2 and maxGroupIteration lines.
		if (Math.pow(listCalcul.size(), maxGroupIteration) < maxSizeOfCartesianWithoutAloneIndex && maxGroupIteration > 1)
			finalCartesianProduct = flattenGroupProduct(ListOperationUtils.getCartesianProductOfList(listCalcul, 2, maxGroupIteration, this::isCartesianProductCombinationValid));

		// the single-line combinations are always kept
		finalCartesianProduct.addAll(listTemp);
		return finalCartesianProduct;
	}

	private boolean isCartesianProductCombinationValid(List<List<IndexInfo>> pCombination) {
		// Each IndexInfo instance appears exactly once in the result (no duplicates)
		List<IndexInfo> flatCombination = pCombination.stream().flatMap(Collection::stream).collect(Collectors.toList());
		// This compares by identity (==), not equals, so two distinct IndexInfo objects with the
		// same content may both appear. The cost is quadratic in the flattened size.
		return flatCombination.stream().allMatch(indexInfo -> flatCombination.stream().filter(other -> indexInfo == other).count() == 1);
	}

	private boolean isFirstOrLastPage(int maxNumPage, RPage page) {
		return page.numPage == 1 || page.numPage == maxNumPage;
	}

	/*
	 * Returns the combination with the highest score (see getResultScore).
	 */
	private List<IndexInfo> getBestResultList(List<List<IndexInfo>> resultList, List<DocIndexExtractor> pExtractors) {
		List<IndexInfo> bestResult = new ArrayList<>();
		double          score      = Double.NEGATIVE_INFINITY;

		for (List<IndexInfo> tmpResult : resultList) {
			double tmpScore = getResultScore(tmpResult, pExtractors);
			// The comparison is strict, so on equal scores the earliest list wins. An empty
			// resultList returns an empty list.
			if (tmpScore > score) {
				score = tmpScore;
				bestResult = tmpResult;
			}
		}

		return bestResult;
	}


	/**
	 * This score is only compared between candidates. A missing alone extractor costs 100000 and a
	 * group with none of its extractors filled costs 90000, so coverage outweighs every per-value
	 * term below.
	 */
	private double getResultScore(List<IndexInfo> resultList, List<DocIndexExtractor> pExtractors){
		double negativePoint = 0;

		for (DocIndexExtractor extractor : pExtractors) {
			// if a value is not found, we give an important penality
			if (extractor instanceof DocIndexExtractorImpl) {
				if (!haveValue(resultList, extractor))
					negativePoint += -100000;
			} else if (extractor instanceof DocIndexExtractorSimpleGroup) {
				boolean find = false;
				for (DocIndexExtractor extractorGroup : ((DocIndexExtractorSimpleGroup)extractor).getDocIndexExtractors()) {
					if (haveValue(resultList, extractorGroup)) {
						find = true;
						break;
					}
				}
				if (!find)
					negativePoint += -90000;
			}
		}

		List<String> valueAlreadySeen = new ArrayList<>();
		for (IndexInfo i : resultList) {
			double valLenght = 0;
			String text = i.getValue().getText();
			valLenght = text !=null ? text.length() : 0;

			// values duplication is very bad : a duplicated value gives -7 per character, a new one +8 per character
			if (valLenght >0 && valueAlreadySeen.contains(text)) {
				negativePoint += valLenght * -7;
			} else {
				if (valLenght >0 && !valueAlreadySeen.contains(text)) {
					valueAlreadySeen.add(text);
				}
				if (i.isDeduced()) // deduced values get a strong penalty
					negativePoint += (-5000 + valLenght);
				else
					negativePoint += (valLenght * 8); // we add the length's of value (the greater the best).
			}

			// the closer the marker, the better the score
			negativePoint +=  getMarkerPoint( i);
		}

		return negativePoint;
	}

	/**
	 * Aligned pairs lose 0.0001 per unit of centre distance. At 200 units apart that is -0.02, so
	 * an aligned pair beats an unaligned one (-4) unless it is more than 40000 units away. A
	 * missing or null rectangle on either side gives -5.
	 */
	private double getMarkerPoint(IndexInfo i) {
		 // Value and marker both have a location
		if (!(i.getValue().getRectangle() == null || i.getValue().getRectangle().isNullRectangle())  // Value haven't 0 global location
				&& i.getMarker() != null
				&& i.getMarker().getRectangle() != null
				&& !i.getMarker().getRectangle().isNullRectangle()   // Marker haven't 0 global location
				){
			Point centerValue = i.getValue().getRectangle().getCenter();
			Point centerMarker = i.getMarker().getRectangle().getCenter();

			List<Rectangle> rects = new ArrayList<>();
			rects.add(i.getValue().getRectangle());
			rects.add(i.getMarker().getRectangle());

			// In a column, the X difference of the centres is used, and in a line the Y difference
			// is used.
			if (RectangleUtils.isInCol(rects)){
				double calculValue= centerValue.getX()> centerMarker.getX() ?
						centerValue.getX()-centerMarker.getX() :
						centerMarker.getX()- centerValue.getX();
				return calculValue * -0.0001;
			}else if (RectangleUtils.isInLine(rects)) {
				double calculValue= centerValue.getY()> centerMarker.getY() ?
						centerValue.getY()-centerMarker.getY() :
						centerMarker.getY()- centerValue.getY();
				return calculValue * -0.0001;
			} else
				return -4;
		} else {
			return -5;
		}
	}

	public void addDefaultValues(FlatDocumentIndexes flatDocumentIndexes, Template template) {
		// With no template or no active extractors, the indexes are left unchanged.
		if (template == null || template.getActiveExtractors() ==null) return;
		List<IndexInfo> flattenIndexInfos = flatDocumentIndexes.getFlattenInfos();
		List<IndexInfo> indexInfosFilter = flatDocumentIndexes.getIndexInfosFilter();

		for (DocIndexExtractor extractor: template.getActiveExtractors()) {
			if (extractor instanceof DocIndexExtractorImpl) {
				DocIndexExtractorImpl ext = (DocIndexExtractorImpl) extractor;
				applyDefaultValueIfNeeded(flatDocumentIndexes.getIndexInfosByID(ext.getId(),false), ext, flattenIndexInfos);
			} else if (extractor instanceof DocIndexExtractorSimpleGroup) {
				DocIndexExtractorSimpleGroup ext = (DocIndexExtractorSimpleGroup)extractor;
				if (ext.getDocIndexExtractorImplsActivated()!=null) {
					for (DocIndexExtractorImpl extS : ext.getDocIndexExtractorImplsActivated()) {
						applyDefaultValueIfNeeded(flatDocumentIndexes.getIndexInfosByID(extS.getId(),false), extS, flattenIndexInfos);
					}
				}
			} else if (extractor instanceof DocIndexArticleLine) {
				addDefaultValuesToArticleLines(flatDocumentIndexes, indexInfosFilter, (DocIndexArticleLine) extractor);
			}
		}

	}

	private void addDefaultValuesToArticleLines(FlatDocumentIndexes flatDocumentIndexes, List<IndexInfo> indexInfosFilter, DocIndexArticleLine ext) {
		if (ext.getDocIndexExtractorImplsActivated()==null) return;
		List<ArticleLineInfo> articleLineInfos = flatDocumentIndexes.getArticleLines(ext.getId());
		for (DocIndexExtractorImpl extS : ext.getDocIndexExtractorImplsActivated()) {
			articleLineInfos.forEach(line-> {
				// A fresh copy per line keeps one article line's values out of another line's
				// default computation.
				List<IndexInfo> tmpList = new ArrayList<>(indexInfosFilter); // add all element which are not in a regular group.
				tmpList.addAll(line.getIndexInfos()); // add group element
				applyDefaultValueIfNeeded(line.getIndexInfosByID(extS.getId()), extS, tmpList);
			});
		}
	}

	private void applyDefaultValueIfNeeded(List<IndexInfo> pIndexes, DocIndexExtractorImpl ext, List<IndexInfo> flattenIndexInfos) {
		// Only empty values are replaced, and only when the default is non-null and non-empty. The
		// default is recomputed for each info from the given context list.
		if (!ext.haveDefaultValue() || pIndexes == null) return;

		for (IndexInfo info : pIndexes) {
			if (info.valueEmpty()) {
				String valueStr = ext.getDefaultValue(flattenIndexInfos);
				if (valueStr!=null && !valueStr.isEmpty()) {
					info.setSource(IndexInfoSource.DEFAULT_VALUE);
					info.setValue(new DetectionUnitSource(valueStr));
				}
			}
		}
	}

	private boolean haveValue(List<IndexInfo> resultList, DocIndexExtractor extractor) {
		IndexInfo infoFound = findValueFromExtractor(resultList, extractor);
		return (infoFound != null && !infoFound.valueEmpty());
	}

	/**
	 * Returns the first entry with the extractor's id, so later entries with the same id are
	 * ignored.
	 */
	private IndexInfo findValueFromExtractor(List<IndexInfo> resultList, DocIndexExtractor extractor){
		for (IndexInfo idx  : resultList ) {
			if (idx.getId().equals(extractor.getId()))
				return idx;
		}
		return null;
	}


	/**
	 * Each product, a list of lines, becomes one flat list. Every IndexInfo is cloned, so the same
	 * instance reused across products is never shared, and each line is tagged with idUnit 1, 2,
	 * and so on. For example, 2 lines of 3 values give 6 clones tagged 1,1,1,2,2,2.
	 */
	private List<List<IndexInfo>> flattenGroupProduct(List<List<List<IndexInfo>>> resultGroup) {

		List<List<IndexInfo>> result = new ArrayList<>(resultGroup.size());


		for (List<List<IndexInfo>> firstStep : resultGroup) {
			int sizeOfSecondStep = 0;
			for (List<IndexInfo> info : firstStep) {
				sizeOfSecondStep += info.size();
			}
			List<IndexInfo> newList = new ArrayList<>(sizeOfSecondStep);
			int idUnit = 1;

			for (List<IndexInfo> secondStep : firstStep) {
				List<IndexInfo> duplicatedIndex = new ArrayList<>(secondStep.size());

				for (IndexInfo thirdStep : secondStep) {
					IndexInfo newIndex = thirdStep.cloneIndex();
					newIndex.setIdUnit(idUnit);
					duplicatedIndex.add(newIndex);
				}

				newList.addAll(duplicatedIndex);
				idUnit++;
			}
			result.add(newList);

		}
		return result;
	}

	/**
	 * Merges per-page results by extractor id. Pages are walked in order, so the earliest page's
	 * DocIndexes object is kept and mutated with later pages' indexes. The returned order follows
	 * HashMap iteration, not page order.
	 */
	private List<DocIndexes> getIndexesFromExtractors(List<DocIndexExtractorImpl> extractors, List<RPage> rpages, String pParentID, Buyer pBuyer, ThirdPart pThirdPart) {
		Map<RPage, List<DocIndexes>> nonSystemPagesIndexes = TemplateEngine.getIndexes(extractors, rpages, pParentID, pBuyer, pThirdPart);
		Map<String, DocIndexes> compilation = new HashMap<>();
		for (RPage rpage : rpages) {
			List<DocIndexes> indexes = nonSystemPagesIndexes.get(rpage);
			for (DocIndexes entry : indexes) {
				String key = entry.getId();
				if (compilation.containsKey(key))
					compilation.get(key).addIndexes(entry.getIndexes());
				else
					compilation.put(key, entry);
			}
		}

		return new ArrayList<>(compilation.values());
	}

	private List<DocIndexes> getIndexesFromExtractors(List<DocIndexExtractorImpl> extractors, RPage page, String pParentID, Buyer pBuyer, ThirdPart pThirdPart) {
		// find the extractor value in one page.
		Map<RPage, List<DocIndexes>> nonSystemPagesIndexes = TemplateEngine.getIndexes(extractors, page, pParentID, pBuyer, pThirdPart);

		return nonSystemPagesIndexes.get(page);
	}

	
	public List<ArticleLineInfo> getArticleLines(RDocument pDocument, Template template, Buyer pBuyer, ThirdPart pThirdPart) {
		// A null document or template gives an empty list.
		if (pDocument == null ||  template ==null) return new ArrayList<>(); 

		// Only article line extractors that are both activated and captured are processed.
		List<DocIndexArticleLine> docIndexArticleLines = template.getExtractorByClass(DocIndexArticleLine.class).stream().filter(o-> o.IsActivated() && o.IsCaptured()).collect(Collectors.toList());
	
		List<ArticleLineInfo> finalList = new ArrayList<>();

		for (DocIndexArticleLine docIndexArticleLine : docIndexArticleLines) {
			finalList.addAll(articleLineFinder.handlingDocIndexArticleLines(pDocument, docIndexArticleLine, template.getParentID(), pBuyer, pThirdPart));
		}

		return finalList;
	}

}
