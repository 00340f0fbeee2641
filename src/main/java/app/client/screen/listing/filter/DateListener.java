/*
 * A blocking validator for the filter dialog's date row that flags a custom date range starting
 * after it ends.
 */
package app.client.screen.listing.filter;

import android.view.View;

import app.calronex.row.FormRow;
import app.ralrovel.dashboard.filter.FilterHost;
import app.core.data.model.filter.DateFilter;
import app.model.filter.FilterCriteria;
import app.resources.ResourceResolver;

import com.dortevik.firstunited.R;

/**
 * Rejects a date range that starts after it ends; the error shows on the dialog's high date label.
 */
public class DateListener implements FormRow.Validator<DateFilter, View> {

	public final FilterHost host;

	public DateListener(FilterHost host) {
		this.host = host;
	}

	@Override
	public boolean isInvalid(DateFilter value) {
		// Preset date options and ranges missing either end always pass; a start equal to the end
		// also passes, since after is strict.
		return value.dateOption == FilterCriteria.DateOption.DATE_RANGE && value.startDate != null
				&& value.endDate != null && value.startDate.after(value.endDate);
	}

	@Override
	public void showError(View errorView) {
		// The error always goes on the host's high date label, whatever view is passed in.
		host.dateFilter.hiLabel.setError(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_change_date_txt));
	}

	@Override
	public boolean isBlocking() {
		return true;
	}
}
