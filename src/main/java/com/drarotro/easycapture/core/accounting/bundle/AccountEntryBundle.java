/*
 * Holds the account entries of one buyer, financial period and ledger, with the bundle's dates,
 * export state and lock flag. hasSameContext decides whether an entry fits this bundle by
 * comparing those three keys by value. addAccountEntry and removeByDocumentBean change the entry
 * list in place. The list can be null after the full constructor or setAccountEntries, and both
 * list methods allow for that.
 */
package com.drarotro.easycapture.core.accounting.bundle;

import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.entries.Ledger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * An accounting production: the account entries of one buyer, financial period and ledger that
 * are exported together.
 */
public class AccountEntryBundle {

	public enum STATE {
		WAITING,
		EXPORTED
	}

	private String id;
	private String buyerID;
	private Date exportDate;
	private Date date;
	private STATE state;
	/**
	 * Empty with the no-argument constructor. It can be null after the full constructor or
	 * setAccountEntries.
	 */
	private List<AccountEntry> accountEntries = new ArrayList<>();
	/** Id of the bundle whose entries this one takes again after they were modified. */
	private String accountEntryBundleSourceIfModified;
	private FinancialPeriod financialPeriod;
	private boolean locked;
	private Ledger ledger;

	public AccountEntryBundle() {
	}

	public AccountEntryBundle(String id, String buyerID, Date exportDate, Date date, STATE state,
			List<AccountEntry> accountEntries, String accountEntryBundleSourceIfModified,
			FinancialPeriod financialPeriod, boolean locked, Ledger ledger) {
		this.id = id;
		this.buyerID = buyerID;
		this.exportDate = exportDate;
		this.date = date;
		this.state = state;
		// The caller's list is kept, not copied, so later changes to it show in this bundle. Null
		// is accepted.
		this.accountEntries = accountEntries;
		this.accountEntryBundleSourceIfModified = accountEntryBundleSourceIfModified;
		this.financialPeriod = financialPeriod;
		this.locked = locked;
		this.ledger = ledger;
	}

	/** True when the entry has this bundle's buyer, financial period and ledger. */
	public boolean hasSameContext(AccountEntry entry) {
		// A null key matches only a null key. Period and ledger compare by their field values, so
		// separate objects with the same dates, or the same code, name and type, match. For
		// example, a bundle of buyer B1 with a null ledger matches an entry of B1 with the same
		// period and a null ledger. The entry itself must not be null.
		return Objects.equals(buyerID, entry.getBuyerID())
				&& Objects.equals(financialPeriod, entry.getFinancialPeriod())
				&& Objects.equals(ledger, entry.getLedger());
	}

	public void addAccountEntry(AccountEntry entry) {
		// Recreates the list when it was set to null, so the first add on such a bundle still
		// works. Duplicates are not checked.
		if (accountEntries == null) {
			accountEntries = new ArrayList<>();
		}
		accountEntries.add(entry);
	}

	/** Removes the entries of the given document. */
	public void removeByDocumentBean(String documentBeanId) {
		if (accountEntries != null) {
			// Because of Objects.equals, a null id removes the entries that have no document id.
			// The remaining entries keep their order.
			accountEntries.removeIf(entry -> Objects.equals(entry.getDocumentBeanId(), documentBeanId));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public STATE getState() {
		return state;
	}

	public void setState(STATE state) {
		this.state = state;
	}

	/**
	 * Returns the live list, possibly null, so changes made through it change the bundle.
	 */
	public List<AccountEntry> getAccountEntries() {
		return accountEntries;
	}

	public void setAccountEntries(List<AccountEntry> accountEntries) {
		this.accountEntries = accountEntries;
	}

	public String getAccountEntryBundleSourceIfModified() {
		return accountEntryBundleSourceIfModified;
	}

	public void setAccountEntryBundleSourceIfModified(String accountEntryBundleSourceIfModified) {
		this.accountEntryBundleSourceIfModified = accountEntryBundleSourceIfModified;
	}

	public FinancialPeriod getFinancialPeriod() {
		return financialPeriod;
	}

	public void setFinancialPeriod(FinancialPeriod financialPeriod) {
		this.financialPeriod = financialPeriod;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public Ledger getLedger() {
		return ledger;
	}

	public void setLedger(Ledger ledger) {
		this.ledger = ledger;
	}
}
