/*
 * Builds article lines page by page. On each page the template engine finds the values of every
 * activated column, each value of the first column opens a new line, and for each other column the
 * first value whose rectangle lies on one line with it joins that line. Lines from all pages go
 * into one list, so their numbering runs on across pages.
 */
package src.workflow.finder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.TemplateEngine;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;

/**
 * Finds the lines of an article line table: each value of the first activated column starts a
 * line, and every other column gives the value lying on that line.
 */
public class ArticleLineFinder {

	public Collection<ArticleLineInfo> handlingDocIndexArticleLines(RDocument document, DocIndexArticleLine articleLine, String parentID, Buyer buyer, ThirdPart thirdPart) {
		List<ArticleLineInfo> lines = new ArrayList<>();
		List<DocIndexExtractorImpl> columns = articleLine.getDocIndexExtractorImplsActivated();
		// With no activated column there is nothing to start a line from, and found.get(0) below
		// would have no element.
		if (columns.isEmpty()) {
			return lines;
		}
		// Pages are numbered from 1, and a null page is skipped.
		for (int p = 1; p <= document.getNbPage(); p++) {
			RPage page = document.getPage(p);
			if (page == null) {
				continue;
			}
			List<DocIndexes> found = TemplateEngine.getIndexes(columns, page, parentID, buyer, thirdPart).get(page);
			for (IndexInfo first : found.get(0).getIndexes()) {
				ArticleLineInfo line = new ArticleLineInfo();
				line.setId(articleLine.getId());
				line.setName(articleLine.getName());
				// Numbers run 1, 2, 3 over the whole document: if page 1 gave two lines, the first
				// line of page 2 is number 3.
				line.setIdUnit(lines.size() + 1);
				line.addIndexInfo(first);
				for (int c = 1; c < found.size(); c++) {
					found.get(c).getIndexes().stream()
							.filter(i -> RectangleUtils.isInLine(Arrays.asList(first.getValue().getRectangle(), i.getValue().getRectangle())))
							.findFirst().ifPresent(line::addIndexInfo);
				}
				// Every value on the line takes the line's number, the first column's value
				// included.
				line.getIndexInfos().forEach(i -> i.setIdUnit(line.getIdUnit()));
				lines.add(line);
			}
		}
		return lines;
	}
}
