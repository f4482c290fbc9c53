/*
 * Identifies the counterparty (third party) of a captured document for a buyer and records the
 * result on the DocumentBean. apply reads the generic third-party template for the document type's
 * third-party type and extracts candidate values from the page. It drops values listed in the
 * buyer's exclusions, then looks for a known third party first by similarity of those values and
 * then by keyword zones. When the buyer allows sharing, it also looks for a shareable third party
 * and a similar buyer-specific suggestion. Last, it stores, per template extractor, the detected
 * value that best matches the chosen third party. The bean's third party, shared third party and
 * detected third part are all set as side effects.
 */
package src.workflow.finder;

import com.google.inject.Inject;
import com.drarotro.beehive.engine.BeeHiveEngine;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.TemplateEngine;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetectedThirdPart;
import com.drarotro.easycapture.core.model.part.SharedThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.external.SimilarityService;
import com.drarotro.easycapture.core.services.keyword.ThirdPartKeywordService;
import com.drarotro.easycapture.core.services.template.ThirdPartTemplateService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import play.Logger;

public class ThirdPartFinder {

    private final ThirdPartService thirdPartService;
    private final BeeHiveEngine beeHiveEngine;
    private final ThirdPartKeywordService thirdPartKeywordService;
    private final SimilarityService similarityService;
    private final ThirdPartTemplateService thirdPartTemplateService;
    private final DocumentTypeDAO documentTypeDAO;
    private final TemplateEngine templateEngine;

    @Inject
    public ThirdPartFinder(ThirdPartService thirdPartService, BeeHiveEngine beeHiveEngine, ThirdPartKeywordService thirdPartKeywordService,
            SimilarityService similarityService, ThirdPartTemplateService thirdPartTemplateService, DocumentTypeDAO documentTypeDAO, TemplateEngine templateEngine) {
        this.thirdPartService = thirdPartService;
        this.beeHiveEngine = beeHiveEngine;
        this.thirdPartKeywordService = thirdPartKeywordService;
        this.similarityService = similarityService;
        this.thirdPartTemplateService = thirdPartTemplateService;
        this.documentTypeDAO = documentTypeDAO;
        this.templateEngine = templateEngine;
    }

    /**
     * Returns the buyer's third party, or an empty ThirdPart of the template's type when none is
     * found, or null when the document type or template is missing.
     */
    public ThirdPart apply(RDocument rdocument, DocumentBean bean, Buyer buyer) {
        long start = System.currentTimeMillis();
        DocumentType documentType = documentTypeDAO.getByID(bean.getDocumentType());

        // Cleared first so an early return below leaves no third party from an earlier run on the
        // bean.
        bean.setSharedThirdPart(null);
        bean.setThirdPart(null);
        if (documentType == null) {
            return null;
        }

        
        String thirdPartTypeID = documentType.getThirdPartTypeID();
        

        ThirdPartTemplate thirdPartGenericTemplate = thirdPartTemplateService.loadByThirdPartType(thirdPartTypeID);
        if (thirdPartGenericTemplate == null) {
            return null;
        }

        // Candidate values per page number, extracted with the generic template's extractors over
        // the whole document.
        Map<Integer, List<IndexInfo>> corporatePageIndexes = templateEngine.getIndexInfos(thirdPartGenericTemplate.getExtractorsImpl(), rdocument, null, null, null);
        List<DetectedValueInfo> indexes = getDetectedValues(corporatePageIndexes, buyer);
        ThirdPart thirdPartFound = getThirdPart(thirdPartGenericTemplate, buyer, bean, rdocument, indexes, thirdPartTypeID);
        // The shared lookup needs a buyer; this check also keeps getBuyer() calls inside it from
        // seeing a missing buyer when the buyer passed here is null.
        if (buyer != null && buyer.getThirdPartSharable()) {
            tryToGetSharedThirdPart(thirdPartGenericTemplate, bean, rdocument, indexes, thirdPartTypeID);
        }
        // Runs after getThirdPart so that detected values can be compared with the chosen third
        // party's stored values.
        buildDetectedPhirdPart(thirdPartGenericTemplate, bean, thirdPartFound, indexes, thirdPartTypeID);
        long end = System.currentTimeMillis();
        Logger.debug("TIME THIRD PART FINDER: " + (end - start) + " ms");
        return thirdPartFound;
    }

    /**
     * Never returns null: without a buyer, or when both value scoring and keywords fail, a new
     * empty ThirdPart of the given type is stored on the bean and returned.
     */
    private ThirdPart getThirdPart(ThirdPartTemplate template, Buyer buyer, DocumentBean bean, RDocument rdoc, List<DetectedValueInfo> indexes, String thirdPartTypeID) {
        ThirdPart thirdPart = null;

        if (buyer != null) {
            if (indexes != null && !indexes.isEmpty()) {
                Iterable<ThirdPart> corps = thirdPartService.getThirdPartsByBuyerAndDifferentValue(buyer.getId(), indexes, thirdPartTypeID);
                thirdPart = getScoredCorporates(corps, indexes);
            }
            // Keyword matching is the fallback when value scoring finds nothing or finds a third
            // party that reports itself as empty.
            if (thirdPart == null || thirdPart.knowIfEmpty()) {
                if (!template.getKeywords().isEmpty()) {
                    thirdPart = getThirdPartWithKeywords(template, buyer, rdoc, thirdPartTypeID);
                }
            }
        }
        if (thirdPart == null) {
            thirdPart = new ThirdPart(thirdPartTypeID);
        }
        bean.setThirdPart(thirdPart);
        return thirdPart;
    }

    /**
     * Same two-step search as getThirdPart, but over shareable third parts and keywords of every
     * buyer; with no match, the bean's shared third party is set to null.
     */
    private void tryToGetSharedThirdPart(ThirdPartTemplate template, DocumentBean bean, RDocument rdoc, List<DetectedValueInfo> indexes, String thirdPartTypeID) {
        ThirdPart thirdPart = null;

        if (indexes != null && !indexes.isEmpty()) {
            Iterable<ThirdPart> corps = thirdPartService.getSharableThirdPartsByBuyerAndDifferentValue(indexes, thirdPartTypeID);
            thirdPart = getScoredCorporates(corps, indexes);
        }
        if (thirdPart == null || thirdPart.knowIfEmpty()) {
            if (!template.getKeywords().isEmpty()) {
                thirdPart = getShareableThirdPartWithKeywords(template, rdoc, thirdPartTypeID);
            }
        }
        SharedThirdPart sharedThirdPart = null;
        if (thirdPart != null) {
            // The suggestion is the buyer's own third party whose name is closest to the shared
            // one's, scoped to the bean's template and buyer.
            ThirdPart suggestedThirdpart = thirdPartService.getBestSimilarThirdPart(thirdPart.getName(), bean.getTemplateID(), bean.getBuyer().getId());
            sharedThirdPart = new SharedThirdPart(thirdPart.getId());
            if (suggestedThirdpart != null) {
                sharedThirdPart.setSuggestedThirdPartID(suggestedThirdpart.getId());
            }
        }
        bean.setSharedThirdPart(sharedThirdPart);
    }

    /**
     * Scores each candidate by summing, over its stored ValueInfo entries, the text similarity
     * with every detected value that has the same id and a non-null value. A similarity of 0.75 or
     * less counts as 0. For example, a stored "vat" value compared with detected "vat" values at
     * similarities 1.0 and 0.8 scores 1.8. The highest score wins, a tie goes to the later
     * candidate, and null is returned unless the best score is above 0.
     */
    private ThirdPart getScoredCorporates(Iterable<ThirdPart> thirdParts, List<DetectedValueInfo> values) {
        ThirdPart thirdPart = null;
        OBPairValue<ThirdPart, Double> thirdPartFound = null;
        if (thirdParts != null && thirdParts.iterator().hasNext() && values != null && !values.isEmpty()) {
            thirdPartFound = StreamSupport.stream(thirdParts.spliterator(), false)
                    .map(t -> new OBPairValue<>(t, ListOperationUtils.filterAndCastList(t.getValues().stream(), ValueInfo.class).mapToDouble(tValue -> values.stream().filter(v -> tValue.getId().equals(v.getId()) && v.getValue() != null)
                    .mapToDouble(v -> {
                        double similarity = similarityService.calculateTextSimilarity(v.getValue(), tValue.getValue());
                        if (similarity > 0.75) {
                            return similarity;
                        } else {
                            return 0.0;
                        }
                    }).sum()).sum()))
                    .reduce(new OBPairValue<>(null, 0.0), (a, b) -> (a.getValue() > b.getValue()) ? a : b);

        }
        if (thirdPartFound != null && thirdPartFound.getValue() > 0) {
            thirdPart = thirdPartFound.getKey();
        }

        return thirdPart;
    }

    private ThirdPart getThirdPartWithKeywords(ThirdPartTemplate template, Buyer buyer, RDocument rDocument, String thirdPartTypeID) {
        ThirdPartKeywords keywords = thirdPartKeywordService.getKeywordsByBuyerId(buyer.getId());
        if (keywords != null) {
            List<ThirdPartKeyword> keywordFilter = keywords.getKeywordsByThirdPartType(thirdPartTypeID);
            return getThirdPartWithKeywordContent(template, keywordFilter, rDocument);
        }
        return null;
    }

    private ThirdPart getShareableThirdPartWithKeywords(ThirdPartTemplate template, RDocument rDocument, String thirdPartTypeID) {
        List<ThirdPartKeyword> keywords = thirdPartKeywordService.getAllShareableKeywords(thirdPartTypeID);
        return getThirdPartWithKeywordContent(template, keywords, rDocument);
    }

    /**
     * A template with no full-text value extractor gives null here; the extractor found is only
     * checked for presence.
     */
    private ThirdPart getThirdPartWithKeywordContent(ThirdPartTemplate template, List<ThirdPartKeyword> keywords, RDocument rDocument) {
        if (keywords != null && !keywords.isEmpty()) {
            ThirdPart thirdPartFound = null;
            ElementExtractorFullText extractor = null;
            for (DocIndexExtractorImpl e : template.getExtractorsImpl()) {
                if (e.getValueExtractor() instanceof ElementExtractorFullText) {
                    extractor = (ElementExtractorFullText) e.getValueExtractor();
                    break;
                }
            }
            if (extractor != null) {
                // Each keyword's zone is converted against the document's rectangle before it is
                // weighed against the zoned words.
                keywords.forEach(k -> k.changeZoneInPercentFrom(rDocument.getRectangle()));
                Map<Object, Double> result = beeHiveEngine.applyWeightedZone(rDocument.getZonedWords().stream(), keywords.stream());
                if (result != null && result.size() > 0) {
                    Iterator<Map.Entry<Object, Double>> iterator = result.entrySet().iterator();

                    // Map keys are used as third-party ids in the map's own iteration order; the
                    // first id that loads an existing third party wins, and ids that load nothing
                    // are skipped.
                    while (thirdPartFound == null && iterator.hasNext()) {
                        String thirdPartId = (String) iterator.next().getKey();
                        ThirdPart thirdPartTemp = thirdPartService.getThirdPartById(thirdPartId);
                        if (thirdPartTemp != null) {
                            thirdPartFound = thirdPartTemp;
                        }
                    }
                }
            }
            return thirdPartFound;
        } else {
            return null;
        }
    }


    /**
     * Merges the candidate values of every page into one list without duplicates, as defined by
     * DetectedValueInfo equality. The buyer's exclusions are cleaned and trimmed first so they
     * compare with values cleaned the same way.
     */
    private List<DetectedValueInfo> getDetectedValues(Map<Integer, List<IndexInfo>> corporatePageIndexes, Buyer buyer) {
        List<String> infosToExclude = new ArrayList<>();
        if (buyer != null) {
            buyer.getInfosToExlude().forEach(e -> infosToExclude.add(DataUtil.cleanWithDotString(e).trim()));
        }
        List<DetectedValueInfo> indexes = new ArrayList<>();
        for (Map.Entry<Integer, List<IndexInfo>> corporatePageIndex : corporatePageIndexes.entrySet()) {
            List<DetectedValueInfo> remainingValues = removeExcludeValues(corporatePageIndex.getValue(), infosToExclude);
            indexes.addAll(remainingValues);
        }
        return indexes.stream().distinct().collect(Collectors.toList());
    }

    private List<DetectedValueInfo> removeExcludeValues(List<IndexInfo> indexInfos, List<String> excludedValues) {
        // Each value keeps both the cleaned text used for matching and the raw text, with its
        // rectangle and page number.
        return indexInfos.stream().map(v -> new DetectedValueInfo(v.getId(), DataUtil.cleanWithDotString(v.getValue().getText()), v.getValue().getText(), v.getValue().getRectangle(), v.getNumPage()))
                .filter(v -> !containOrContainSomethingLike(excludedValues, v.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * True when any exclusion contains the value, ignoring case; for example, the exclusion "12
     * Main Street" drops a detected "main street". A null value is never excluded.
     */
    private boolean containOrContainSomethingLike(List<String> excludeValues, String value) {
        if (value != null) {
            for (String excludeValue : excludeValues) {
                if (excludeValue.toLowerCase().contains(value.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The detected third part has empty name and id fields and carries only the type and the
     * per-extractor values.
     */
    private DetectedThirdPart buildDetectedPhirdPart(ThirdPartTemplate template, DocumentBean bean, ThirdPart thirdPart, List<DetectedValueInfo> indexInfos, String thirdPartTypeID) {
        List<DetectedValueInfo> detectedValueInfos = buildDetectedValueInfos(template, thirdPart, indexInfos);

        DetectedThirdPart detectedThirdPart = new DetectedThirdPart("", "", thirdPartTypeID, detectedValueInfos);
        bean.setDetectedThirdPart(detectedThirdPart);
        return detectedThirdPart;
    }

    /**
     * Gives one entry per template extractor, in extractor order; an extractor with no detected
     * value gets a placeholder with empty text, no rectangle and page -1.
     */
    private List<DetectedValueInfo> buildDetectedValueInfos(ThirdPartTemplate template, ThirdPart thirdPart, List<DetectedValueInfo> indexInfos) {
        List<DetectedValueInfo> detectedValueInfos = new ArrayList<>();
        if (template != null && template.getExtractors() != null && !template.getExtractors().isEmpty()) {
            template.getExtractors().forEach(e -> {
                AValueInfo valueInfo = thirdPart.getValueInfo(e.getId());
                if (indexInfos.stream().anyMatch(i -> i.getId().equals(e.getId()))) {
                    List<DetectedValueInfo> listFiltered = indexInfos.stream().filter(i -> i.getId().equals(e.getId())).collect(Collectors.toList());
                    // With a stored value on the chosen third party, candidates are ranked by
                    // similarity to it; without one, by text length, with the first candidate's
                    // length multiplied by 1000 so it is preferred.
                    OBPairValue<DetectedValueInfo, Double> pairFound = listFiltered.stream().map(iFiltered -> {
                        if (valueInfo != null && valueInfo instanceof ValueInfo) {
                            return new OBPairValue<>(iFiltered, similarityService.calculateTextSimilarity(((ValueInfo) valueInfo).getValue(), iFiltered.getValue()));
                        } else {
                            double length = iFiltered.getValue().length();
                            if (listFiltered.indexOf(iFiltered) == 0) length = length * 1000;
                            return new OBPairValue<>(iFiltered, length);
                        }
                    }).reduce(new OBPairValue<>(null, 0.0), (a, b) ->
                            (a.getValue() > b.getValue() && !containsValue(a.getKey(), b.getKey())) ? a : b);
                    if (pairFound != null) {
                        detectedValueInfos.add(pairFound.getKey());
                    } else
                        detectedValueInfos.add(new DetectedValueInfo(e.getId(), "", "", null, -1));
                } else {
                    detectedValueInfos.add(new DetectedValueInfo(e.getId(), "", "", null, -1));
                }
            });
        }
        return detectedValueInfos;
    }

    /**
     * True only when both values are present and v2's text contains v1's text, case-sensitively.
     */
    private boolean containsValue(DetectedValueInfo v1, DetectedValueInfo v2) {
        return !(v1 == null || v1.getValue() == null) && !(v2 == null || v2.getValue() == null) && v2.getValue().contains(v1.getValue());
    }
}
