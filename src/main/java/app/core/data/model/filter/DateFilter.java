package app.core.data.model.filter;

import app.model.filter.FilterCriteria;

import java.io.Serializable;
import java.util.Date;

/**
 * A date filter: a preset period or a range from startDate to endDate, or one specificDate.
 */
public class DateFilter implements Serializable {
	public Date startDate;
	public Date endDate;
	public Date specificDate;
	public FilterCriteria.DateOption dateOption;

	/** A range from start up to now. */
	public void setRange(Date start) {
		setRange(new Date(), start);
	}

	/** A range replaces a specific date. */
	public void setRange(Date end, Date start) {
		endDate = end;
		startDate = start;
		specificDate = null;
	}

	public void setDateOption(FilterCriteria.DateOption dateOption) {
		this.dateOption = dateOption;
	}
}
