package com.drarotro.easycapture.core.accounting.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounting settings of the application, one entry per document type.
 */
public class GeneralAccountingConfiguration {

	private String id;
	private List<AccountingTypeConfig> accountingTypeConfigs = new ArrayList<>();

	/** The settings of the document type, or null when it has none. */
	public AccountingTypeConfig getConfigFromDocType(String idDocumentType) {
		if (accountingTypeConfigs == null || idDocumentType == null) {
			return null;
		}
		for (AccountingTypeConfig config : accountingTypeConfigs) {
			if (idDocumentType.equals(config.getIdDocumentType())) {
				return config;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<AccountingTypeConfig> getAccountingTypeConfigs() {
		return accountingTypeConfigs;
	}

	public void setAccountingTypeConfigs(List<AccountingTypeConfig> accountingTypeConfigs) {
		this.accountingTypeConfigs = accountingTypeConfigs;
	}
}
