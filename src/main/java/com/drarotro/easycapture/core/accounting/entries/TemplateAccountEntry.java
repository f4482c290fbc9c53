package com.drarotro.easycapture.core.accounting.entries;

/**
 * A third part's model of account entry.
 */
public class TemplateAccountEntry {

	private String id;
	private String name;
	private String vatAccount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVatAccount() {
		return vatAccount;
	}

	public void setVatAccount(String vatAccount) {
		this.vatAccount = vatAccount;
	}
}
