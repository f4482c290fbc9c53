/*
 * A value type for a ledger. Code, name and ledger type all take part in equals and hashCode, each
 * compared null-safe, so ledgers built separately from the same three strings are equal.
 */
package com.drarotro.easycapture.core.accounting.entries;

import java.util.Objects;

/**
 * The ledger of an account entry; ledgerType is the id of a LedgerType.
 */
public class Ledger {

	private String code;
	private String name;
	private String ledgerType;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLedgerType() {
		return ledgerType;
	}

	public void setLedgerType(String ledgerType) {
		this.ledgerType = ledgerType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Ledger)) {
			return false;
		}
		Ledger other = (Ledger) o;
		// All three fields must match. For example, the same code with a different name is a
		// different ledger for hasSameContext.
		return Objects.equals(code, other.code) && Objects.equals(name, other.name)
				&& Objects.equals(ledgerType, other.ledgerType);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal ledgers hash alike in sets
		// and maps.
		return Objects.hash(code, name, ledgerType);
	}
}
