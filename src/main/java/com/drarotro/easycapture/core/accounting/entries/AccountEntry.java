/*
 * Holds a document's account entry. Its buyer, financial period and ledger are what a bundle
 * compares to accept it; it also carries the bundle id, an export flag and its debit and credit
 * lines. The copy constructor gives an entry with a separate line list but shares the line
 * objects, period and ledger with the source. cleanEntries and
 * setVatAccountFromTemplateAccountEntries edit the lines in place.
 */
package com.drarotro.easycapture.core.accounting.entries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The account entry of a document: its lines, buyer, financial period and ledger, and the bundle
 * (accounting production) holding it once it is in one.
 */
public class AccountEntry {

	private String id;
	private String documentBeanId;
	private String buyerID;
	private String bundleID;
	private Date date;
	private boolean export;
	/** Id of the entry this one replaces after its bundle was exported or changed. */
	private String accountEntrySourceIfModified;
	private FinancialPeriod financialPeriod;
	private Ledger ledger;
	/**
	 * Empty for a new entry. The setter or the copy constructor can leave it null, which both line
	 * methods allow.
	 */
	private List<LineAccountEntry> lineAccountEntries = new ArrayList<>();

	public AccountEntry() {
	}

	/**
	 * Only the line list is new. Adding or removing lines on the copy leaves the source alone, but
	 * setting a line's amount or account changes both entries.
	 */
	public AccountEntry(AccountEntry other) {
		this.id = other.id;
		this.documentBeanId = other.documentBeanId;
		this.buyerID = other.buyerID;
		this.bundleID = other.bundleID;
		this.date = other.date;
		this.export = other.export;
		this.accountEntrySourceIfModified = other.accountEntrySourceIfModified;
		this.financialPeriod = other.financialPeriod;
		this.ledger = other.ledger;
		// A null line list stays null rather than becoming empty.
		this.lineAccountEntries = other.lineAccountEntries == null ? null : new ArrayList<>(other.lineAccountEntries);
	}

	/** Removes the lines that carry no amount. */
	public void cleanEntries() {
		if (lineAccountEntries != null) {
			// A line is dropped when it is null or when both debit and credit are exactly 0. For
			// example, debit 0 with credit 12.5 stays, while debit 0.0 with credit -0.0 goes,
			// because -0.0 == 0 is true.
			lineAccountEntries.removeIf(line -> line == null || (line.getDebit() == 0 && line.getCredit() == 0));
		}
	}

	/** Gives the VAT lines the VAT account of the template, when it has one. */
	public void setVatAccountFromTemplateAccountEntries(TemplateAccountEntry template) {
		// Nothing changes when there is no template, the template's VAT account is null, or the
		// entry has no lines.
		if (template == null || template.getVatAccount() == null || lineAccountEntries == null) {
			return;
		}
		for (LineAccountEntry line : lineAccountEntries) {
			// Only lines flagged vat have their account overwritten. Other lines keep theirs.
			if (line != null && line.isVat()) {
				line.setAccount(template.getVatAccount());
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocumentBeanId() {
		return documentBeanId;
	}

	public void setDocumentBeanId(String documentBeanId) {
		this.documentBeanId = documentBeanId;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public String getBundleID() {
		return bundleID;
	}

	public void setBundleID(String bundleID) {
		this.bundleID = bundleID;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	public String getAccountEntrySourceIfModified() {
		return accountEntrySourceIfModified;
	}

	public void setAccountEntrySourceIfModified(String accountEntrySourceIfModified) {
		this.accountEntrySourceIfModified = accountEntrySourceIfModified;
	}

	public FinancialPeriod getFinancialPeriod() {
		return financialPeriod;
	}

	public void setFinancialPeriod(FinancialPeriod financialPeriod) {
		this.financialPeriod = financialPeriod;
	}

	public Ledger getLedger() {
		return ledger;
	}

	public void setLedger(Ledger ledger) {
		this.ledger = ledger;
	}

	/**
	 * Returns the live list, which the two line methods edit in place.
	 */
	public List<LineAccountEntry> getLineAccountEntries() {
		return lineAccountEntries;
	}

	public void setLineAccountEntries(List<LineAccountEntry> lineAccountEntries) {
		this.lineAccountEntries = lineAccountEntries;
	}
}
