package com.drarotro.easycapture.core.accounting.entries;

/**
 * One line of an account entry: an account with a debit or credit amount; vat marks the VAT line.
 */
public class LineAccountEntry {

	private String account;
	private String label;
	private double debit;
	private double credit;
	private boolean vat;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getDebit() {
		return debit;
	}

	public void setDebit(double debit) {
		this.debit = debit;
	}

	public double getCredit() {
		return credit;
	}

	public void setCredit(double credit) {
		this.credit = credit;
	}

	public boolean isVat() {
		return vat;
	}

	public void setVat(boolean vat) {
		this.vat = vat;
	}
}
