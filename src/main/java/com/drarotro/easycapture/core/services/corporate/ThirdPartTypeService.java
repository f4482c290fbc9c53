package com.drarotro.easycapture.core.services.corporate;

import java.util.List;

import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads, saves and removes third-part types.
 */
@Singleton
public class ThirdPartTypeService {

	private final ThirdPartTypeDAO thirdPartTypeDAO;

	@Inject
	public ThirdPartTypeService(ThirdPartTypeDAO thirdPartTypeDAO) {
		this.thirdPartTypeDAO = thirdPartTypeDAO;
	}

	public List<ThirdPartType> getAll() {
		return thirdPartTypeDAO.getAll();
	}

	public ThirdPartType getByID(String id) {
		return thirdPartTypeDAO.getByID(id);
	}

	public void save(ThirdPartType thirdPartType, OBUser user) {
		thirdPartTypeDAO.save(thirdPartType);
	}

	public void delete(String id, OBUser user) {
		thirdPartTypeDAO.delete(id);
	}
}
