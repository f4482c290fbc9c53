package src.workflow.finder;

import java.util.Collection;

import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.rdocument.RDocument;

/**
 * Finds the lines of an article line table.
 */
public class ArticleLineFinder {

	public Collection<ArticleLineInfo> handlingDocIndexArticleLines(RDocument document, DocIndexArticleLine articleLine, String parentID, Buyer buyer, ThirdPart thirdPart) {
		throw new UnsupportedOperationException("issue #4");
	}
}
