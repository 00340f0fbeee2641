/*
 * A blocking validator for the filter dialog's amount range: it flags a range whose low amount is
 * above its high amount, and puts an error text on the row when that row is a TextInputLayout.
 */
package app.client.screen.listing.filter;

import android.view.View;
import com.google.android.material.textfield.TextInputLayout;

import app.calronex.row.FormRow;
import app.ralrovel.dashboard.filter.FilterHost;
import app.core.data.model.filter.AmountRange;
import app.resources.ResourceResolver;

import com.dortevik.firstunited.R;

/**
 * Rejects an amount range whose low amount is above its high amount.
 */
public class AmountListener implements FormRow.Validator<AmountRange, View> {

	public final FilterHost host;

	public AmountListener(FilterHost host) {
		this.host = host;
	}

	@Override
	public boolean isInvalid(AmountRange value) {
		// A missing bound always passes. With low 500 and high 100, compareTo is positive, so the
		// range is invalid; equal bounds pass.
		return value.loAmount != null && value.hiAmount != null && value.loAmount.compareTo(value.hiAmount) > 0;
	}

	@Override
	public void showError(View errorView) {
		if (errorView instanceof TextInputLayout) {
			((TextInputLayout) errorView).setError(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_change_amount_txt));
		}
	}

	@Override
	public boolean isBlocking() {
		return true;
	}
}
