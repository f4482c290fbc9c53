package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.google.inject.Singleton;

import java.util.List;

/**
 * Reads the accounting configuration, the one document of the "accountingConfiguration" collection.
 */
@Singleton
public class AccountingConfigurationService {

	private static final class ConfigurationDAO extends AMongoDAO<GeneralAccountingConfiguration> {
		ConfigurationDAO() {
			super("accountingConfiguration", GeneralAccountingConfiguration.class);
		}
	}

	private final ConfigurationDAO configurationDAO = new ConfigurationDAO();

	/** The accounting configuration, or null when there is none. */
	public GeneralAccountingConfiguration getConfig() {
		List<GeneralAccountingConfiguration> configs = configurationDAO.getAll();
		return configs.isEmpty() ? null : configs.get(0);
	}
}
