package com.drarotro.easycapture.core.services.corporate;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads, saves and removes buyers.
 */
@Singleton
public class BuyerService {

	private final BuyerDAO buyerDAO;
	@Inject
	private AssociatedTemplateDAO templateDAO;

	@Inject
	public BuyerService(BuyerDAO buyerDAO) {
		this.buyerDAO = buyerDAO;
	}

	public Buyer getBuyerByID(String id) {
		return buyerDAO.getByID(id);
	}

	public List<Buyer> getAllBuyers() {
		return buyerDAO.getAll();
	}

	/** The buyers the user works for. */
	public List<Buyer> getAllBuyers(OBUser user) {
		if (user == null || user.getBuyers() == null || user.getBuyers().isEmpty()) {
			return new ArrayList<>();
		}
		return buyerDAO.getByIds(user.getBuyers());
	}

	/**
	 * Saves a new or changed buyer and returns its id.
	 *
	 * @throws OBSimilarObjectException when another buyer has the same name (ignoring case)
	 */
	public String addEditBuyer(Buyer buyer, OBUser user) throws OBSimilarObjectException {
		if (buyer.getName() != null) {
			for (Buyer other : buyerDAO.getAll()) {
				if (buyer.getName().trim().equalsIgnoreCase(other.getName() == null ? null : other.getName().trim())
						&& !other.getId().equals(buyer.getId())) {
					throw new OBSimilarObjectException("A buyer named " + other.getName() + " already exists: " + other.getId());
				}
			}
		}
		return buyerDAO.save(buyer);
	}

	public void removeBuyer(Buyer buyer) throws UnknownHostException {
		buyerDAO.delete(buyer.getId());
	}

	/** Gives the buyer the templates it lacks. */
	public void completeTemplatesBuyer(Buyer buyer) {
		// Each document type of the buyer without a template of the buyer uses the generic one.
		if (buyer == null || buyer.getDocTypes() == null) {
			return;
		}
		boolean changed = false;
		for (String docType : buyer.getDocTypes()) {
			Template generic = templateDAO.getGenericByDocumentType(docType);
			if (generic != null && buyer.getDetailTemplateFromParentID(generic.getId()) == null) {
				DetailTemplate detail = new DetailTemplate();
				detail.setId(generic.getId());
				detail.setParentID(generic.getId());
				buyer.getDetailTemplates().add(detail);
				changed = true;
			}
		}
		if (changed) {
			buyerDAO.save(buyer);
		}
	}
}
