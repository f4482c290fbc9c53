package com.drarotro.easycapture.core.accounting.entries;

/**
 * A third part's model of account entry; two are equal when they have the same id.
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

	@Override
	public boolean equals(Object other) {
		return other instanceof TemplateAccountEntry && id != null && id.equals(((TemplateAccountEntry) other).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
