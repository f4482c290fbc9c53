package src.workflow.finder;

import java.util.List;
import java.util.Locale;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.utils.TemplateFinder;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.rdocument.RDocument;

/**
 * Picks the buyer of a document among the candidates and sets it on the bean: the one whose VAT
 * number (2 points) and name (1 point) the text holds; the first candidate when none is named.
 */
public class BuyerFinder {

	public Buyer apply(RDocument document, DocumentBean bean, List<Buyer> buyers) {
		if (buyers == null || buyers.isEmpty()) {
			return bean.getBuyer();
		}
		Buyer best = buyers.get(0);
		if (buyers.size() > 1) {
			String text = TemplateFinder.textOf(document);
			String compact = DataUtil.cleanWithDotString(text);
			int bestScore = 0;
			for (Buyer buyer : buyers) {
				int score = 0;
				if (buyer.getTvaIntra() != null && !buyer.getTvaIntra().isEmpty()
						&& compact.contains(DataUtil.cleanWithDotString(buyer.getTvaIntra()).toLowerCase(Locale.ROOT))) {
					score += 2;
				}
				if (buyer.getName() != null && !buyer.getName().isEmpty() && text.contains(buyer.getName().toLowerCase(Locale.ROOT))) {
					score += 1;
				}
				if (score > bestScore) {
					best = buyer;
					bestScore = score;
				}
			}
		}
		bean.setBuyer(best);
		return best;
	}
}
