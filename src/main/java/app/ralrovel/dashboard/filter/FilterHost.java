package app.ralrovel.dashboard.filter;

import android.os.Bundle;

import com.dortevik.App;

import app.core.data.model.filter.FilterCriteria;
import app.core.data.model.filter.FilterValue;
import e.f.f.j.payments.StatementLimits;
import e.f.f.j.payments.StatementPreferences;
import io.form.filter.AmountRangeFilter;
import io.form.filter.DateFilterFragment;
import io.form.filter.FilterDialog;
import io.form.filter.SpinnerFilterFragment;
import io.form.filter.TextFilterFragment;

/**
 * The filter dialog of the payments list: amount, status, date and the contact rows. Its value is
 * the query the list is loaded with.
 */
public class FilterHost extends FilterDialog<FilterCriteria> {

	public AmountRangeFilter amountFilter;
	public SpinnerFilterFragment statusFilter;
	public DateFilterFragment dateFilter;
	public TextFilterFragment nameFilter;
	public TextFilterFragment emailFilter;
	public TextFilterFragment phoneFilter;

	/**
	 * filterData is restored into the rows when it came from this dialog; the statuses offered are
	 * the app's filter settings.
	 */
	public static FilterHost newInstance(StatementLimits filterData, StatementPreferences merchantData) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("bundle", App.sharedInstance.appConfig.filterSettings.value);
		if (filterData instanceof FilterCriteria) {
			arguments.putSerializable("filter", filterData);
		}
		FilterHost dialog = new FilterHost();
		dialog.setArguments(arguments);
		return dialog;
	}

	/** Forgets the rows of an earlier view; onCreateView adds or finds them again. */
	public void prepareFilters() {
		amountFilter = null;
		statusFilter = null;
		dateFilter = null;
		nameFilter = null;
		emailFilter = null;
		phoneFilter = null;
	}

	/** The rows whose switch is on give their values; the others stay null. */
	@Override
	public FilterCriteria getSelectedValue() {
		FilterCriteria criteria = new FilterCriteria();
		if (amountFilter != null && amountFilter.isMainSwitchOn()) {
			criteria.amount = amountFilter.getValue();
		}
		if (statusFilter != null && statusFilter.isMainSwitchOn()) {
			criteria.status = (FilterValue) statusFilter.getValue();
		}
		if (dateFilter != null && dateFilter.isMainSwitchOn()) {
			criteria.date = dateFilter.getValue();
		}
		if (nameFilter != null && nameFilter.isMainSwitchOn()) {
			criteria.name = nameFilter.getValue();
		}
		if (emailFilter != null && emailFilter.isMainSwitchOn()) {
			criteria.email = emailFilter.getValue();
		}
		if (phoneFilter != null && phoneFilter.isMainSwitchOn()) {
			criteria.phone = phoneFilter.getValue();
		}
		return criteria;
	}
}
