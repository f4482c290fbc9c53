/*
 * Runs a template's activated script extractors over a document's detected indexes and adds each
 * script's result to the same FlatDocumentIndexes. Extractors run in the order the template
 * returns them, and the shared object is changed in place, so a later script can see values added
 * by earlier ones. Each script is placed by its parent: a top-level script is evaluated once, a
 * script inside a simple group once per group unit, and a script inside an article line once per
 * matching line. ScriptService does the evaluation; this class only decides how often and where
 * results go.
 */
package src.workflow.finder;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.services.scripting.ScriptService;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class ScriptedIndexesFinder {

    private final ScriptService scriptService;
    
    /**
     * Guice can call this constructor even though it is private, so instances come from the
     * injector.
     */
    @Inject
    private ScriptedIndexesFinder(ScriptService scriptService){
        this.scriptService = scriptService;
    }
    
    /**
     * Returns the same object it was given, after it has been changed.
     */
    public FlatDocumentIndexes calculateScriptedIndexes(FlatDocumentIndexes inputIndexes, Template template, DocumentBean bean) {
        FlatDocumentIndexes documentIndexes = inputIndexes;
        for (DocIndexScriptExtractor scriptExtractor : template.getScriptExtractors()) {
            if (scriptExtractor.getIsActivated()) {
                // Reassigning keeps the chain explicit, though every branch below returns the
                // object it received.
                documentIndexes = calculateScriptIndex(template, documentIndexes, scriptExtractor, bean);
            }
        }
        return documentIndexes;
    }

    private FlatDocumentIndexes calculateScriptIndex(Template template, FlatDocumentIndexes inputIndexes, DocIndexScriptExtractor scriptExtractor, DocumentBean bean) {
        FlatDocumentIndexes documentIndexes = inputIndexes;
        // The lookup returns the extractor itself when it sits at the top level, otherwise the
        // extractor that contains it; when it returns null, or a parent of any other type, nothing
        // is added.
        DocIndexExtractor parentExtractor = template.getExtractorOrParentExtractorByID(scriptExtractor.getId());
        if (parentExtractor != null) {
            if (parentExtractor == scriptExtractor) {
                documentIndexes = calculateRootIndex(documentIndexes, scriptExtractor, bean);
            } else if (parentExtractor instanceof DocIndexExtractorSimpleGroup) {
                documentIndexes = calculateIndexInGroup(documentIndexes, scriptExtractor, (DocIndexExtractorSimpleGroup) parentExtractor, bean);
            } else if (parentExtractor instanceof DocIndexArticleLine) {
                documentIndexes = calculateIndexInArticleLine(documentIndexes, scriptExtractor, bean, (DocIndexArticleLine) parentExtractor);
            }
        }
        return documentIndexes;
    }
 
    private FlatDocumentIndexes calculateRootIndex(FlatDocumentIndexes documentIndexes, DocIndexScriptExtractor extractor, DocumentBean bean) {
        // With no unit or line argument, the script sees only the top-level index infos.
        IndexInfo generatedIndex = scriptService.evaluateScriptedIndex(extractor, documentIndexes.getIndexInfos(), bean);
        if (generatedIndex != null) {
            documentIndexes.addInfos(generatedIndex);
        }
        return documentIndexes;
    }

    private FlatDocumentIndexes calculateIndexInGroup(FlatDocumentIndexes documentIndexes, DocIndexScriptExtractor scriptExtractor, DocIndexExtractorSimpleGroup groupExtractor, DocumentBean bean) {
        // The flattened list is scanned so that values inside the group's units can be counted.
        List<IndexInfo> indexes = documentIndexes.getFlattenInfos();
        int maxIdUnit = 0;
        for (DocIndexExtractor extractor : groupExtractor.getDocIndexExtractorImpls()) {
            // Highest unit number recorded for this group member, or 0 when it has none; for
            // example, members found in units 1, 2 and 3 give 3.
            int tmaxIdUnit = indexes.stream().filter(indexInfo -> indexInfo.getId().equals(extractor.getId())).mapToInt(AIndexInfo::getIdUnit).max().orElse(0);
            if (tmaxIdUnit > maxIdUnit) {
                maxIdUnit = tmaxIdUnit;
            }
        }
        // Units are taken as numbered from 1 up to the highest one seen, so 3 means the script
        // runs for units 1, 2 and 3, and an empty group runs it zero times.
        for (int i = 1; i <= maxIdUnit; i++) {
            // A null line id marks a group evaluation rather than an article-line one.
            IndexInfo generatedIndex = scriptService.evaluateScriptedIndex(scriptExtractor, documentIndexes.getIndexInfos(), i, null, bean);
            if (generatedIndex != null) {
                documentIndexes.addInfos(generatedIndex);
            }
        }
        return documentIndexes;
    }

    private FlatDocumentIndexes calculateIndexInArticleLine(FlatDocumentIndexes documentIndexes, DocIndexScriptExtractor scriptExtractor, DocumentBean bean, DocIndexArticleLine articleLineExtractor) {
        for (ArticleLineInfo articleLine : documentIndexes.getArticleLines(articleLineExtractor.getId())) {
            IndexInfo generatedIndex = scriptService.evaluateScriptedIndex(scriptExtractor, documentIndexes.getIndexInfos(), articleLine.getIdUnit(), articleLine.getId(), bean);
            if (generatedIndex != null) {
                // The result is attached to the article line itself, not to the top-level infos.
                articleLine.addIndexInfo(generatedIndex);
            }

        }
        return documentIndexes;
    }
    
    
}
