package src.workflow.finder;

import java.util.List;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.rdocument.RDocument;

/**
 * Picks the buyer of a document among the candidates and sets it on the bean.
 */
public class BuyerFinder {

	public Buyer apply(RDocument document, DocumentBean bean, List<Buyer> buyers) {
		throw new UnsupportedOperationException("issue #4");
	}
}
