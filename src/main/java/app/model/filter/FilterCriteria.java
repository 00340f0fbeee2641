package app.model.filter;

import e.f.f.j.transaction.FilterItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Criteria a list of transactions is filtered by. A section takes part only while its switch
 * (amountEnabled, dateEnabled, statusEnabled, typeEnabled) is on.
 */
public class FilterCriteria implements Serializable {

	public enum DateOption { LAST_07_DAYS, LAST_14_DAYS, MONTH_TO_DATE, SPECIFIC_DATE, DATE_RANGE }

	public boolean amountEnabled;
	public boolean dateEnabled;
	public boolean statusEnabled;
	public boolean typeEnabled;

	public BigDecimal minAmount = BigDecimal.ZERO;
	public BigDecimal maxAmount = BigDecimal.ZERO;

	public DateOption dateOption = DateOption.LAST_07_DAYS;
	public Calendar dateLo;
	public Calendar dateHi;

	public Set<Object> selectedStatuses = new HashSet<>();
	public Set<Object> selectedTypes = new HashSet<>();

	public FilterCriteria() {
		setLastSevenDays();
	}

	public FilterCriteria copy() {
		FilterCriteria copy = new FilterCriteria();
		copy.amountEnabled = amountEnabled;
		copy.dateEnabled = dateEnabled;
		copy.statusEnabled = statusEnabled;
		copy.typeEnabled = typeEnabled;
		copy.minAmount = minAmount;
		copy.maxAmount = maxAmount;
		copy.dateOption = dateOption;
		copy.dateLo = dateLo == null ? null : (Calendar) dateLo.clone();
		copy.dateHi = dateHi == null ? null : (Calendar) dateHi.clone();
		copy.selectedStatuses = new HashSet<>(selectedStatuses);
		copy.selectedTypes = new HashSet<>(selectedTypes);
		return copy;
	}

	/** True when no section is switched on, so nothing is filtered out. */
	public boolean isDefault() {
		return !amountEnabled && !dateEnabled && !statusEnabled && !typeEnabled;
	}

	/** True while the date section still holds the range a new filter starts with. */
	public boolean isDefaultRange() {
		return dateOption == DateOption.LAST_07_DAYS;
	}

	public void setLastSevenDays() {
		setDaysBack(7);
	}

	public void setLastFourteenDays() {
		setDaysBack(14);
	}

	public void setMonthToDate() {
		dateHi = Calendar.getInstance();
		dateLo = (Calendar) dateHi.clone();
		dateLo.set(Calendar.DAY_OF_MONTH, 1);
	}

	private void setDaysBack(int days) {
		dateHi = Calendar.getInstance();
		dateLo = (Calendar) dateHi.clone();
		dateLo.add(Calendar.DATE, -days);
	}

	/**
	 * Whether the item passes every switched-on section. Dates are compared by day, both ends
	 * included.
	 */
	public boolean matches(FilterItem item) {
		if (amountEnabled && item.getAmount() != null
				&& (item.getAmount().compareTo(minAmount) < 0 || item.getAmount().compareTo(maxAmount) > 0)) {
			return false;
		}
		if (dateEnabled && item.getDate() != null
				&& (dayOf(item.getDate()) < dayOf(dateLo) || dayOf(item.getDate()) > dayOf(dateHi))) {
			return false;
		}
		if (statusEnabled && !selectedStatuses.contains(item.getStatus())) {
			return false;
		}
		return !typeEnabled || selectedTypes.contains(item.getType());
	}

	private static int dayOf(Calendar date) {
		return date.get(Calendar.YEAR) * 1000 + date.get(Calendar.DAY_OF_YEAR);
	}
}
