/*
 * Binds the generic storage of AMongoDAO to third-part types; callers use only its inherited
 * methods, since it declares none.
 */
package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.google.inject.Singleton;

/**
 * The third-part types, in the "thirdPartTypes" collection.
 */
@Singleton
public class ThirdPartTypeDAO extends AMongoDAO<ThirdPartType> {

	public ThirdPartTypeDAO() {
		super("thirdPartTypes", ThirdPartType.class);
	}
}
