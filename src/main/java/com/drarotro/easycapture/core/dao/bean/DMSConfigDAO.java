package com.drarotro.easycapture.core.dao.bean;

import org.bson.Document;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.google.inject.Singleton;

/**
 * The DMS configuration: a single document of the "dmsConfig" collection.
 */
@Singleton
public class DMSConfigDAO extends AMongoDAO<DMSConfig> {

	public DMSConfigDAO() {
		super("dmsConfig", DMSConfig.class);
	}

	/** @return the DMS configuration, or null when none is stored */
	public DMSConfig getDMSConfig() {
		return findOne(new Document());
	}

	/** Stores the configuration in place of the stored one: a configuration without id takes its id. */
	@Override
	public String save(DMSConfig config) {
		if (config.getId() == null || config.getId().isEmpty()) {
			DMSConfig stored = getDMSConfig();
			if (stored != null) {
				config.setId(stored.getId());
			}
		}
		return super.save(config);
	}
}
