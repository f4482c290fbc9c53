/*
 * A value type over a start and an end date. equals and hashCode use both dates, null-safe, so
 * AccountEntryBundle.hasSameContext matches periods by content.
 */
package com.drarotro.easycapture.core.accounting.entries;

import java.util.Date;
import java.util.Objects;

/**
 * The financial period of an account entry.
 */
public class FinancialPeriod {

	private Date startDate;
	private Date endDate;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FinancialPeriod)) {
			return false;
		}
		FinancialPeriod other = (FinancialPeriod) o;
		// Date equality compares millisecond values, so the same day at two different times does
		// not match.
		return Objects.equals(startDate, other.startDate) && Objects.equals(endDate, other.endDate);
	}

	@Override
	public int hashCode() {
		return Objects.hash(startDate, endDate);
	}
}
