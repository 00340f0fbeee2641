/*
 * Updates a scheduled transfer from ScheduleDetails. Ids, amount, start date and description are
 * always sent, and the recurrence decides the rest: no recurrence sends OneTime, a recurrence
 * without termination sends UntilCancelled, and a termination sends its own type plus a count or
 * an end date. On success the store's serviceRoster and getAll() data are marked stale.
 */
package app.requests;

import com.dortevik.App;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.data.AppState;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.schedule.query.ScheduleDetails;
import app.net.security.HttpHelper;
import api.request.TransferRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

public final class TransferUpdateRequest extends SamiCall<ApiResponse2> {

	public final ScheduleDetails details;

	public TransferUpdateRequest(final ScheduleDetails details) {
		super(2);

		this.timeoutMs = 102;
		this.details = details;
	}

	@Override
	public ApiResponse2 buildResult(final RequestParams key) {
		final TransferRequest request = new TransferRequest(key);
		final Map<String, String> params = AppState.getSessionParams(request);

		params.put("id", details.toAccount.id);
		params.put("bj_job_id", details.fromAccount.id);
		// The shared MoneyParser.amountFormat decides how many decimals are sent.
		params.put("amount", MoneyParser.amountFormat.format(details.amountValue));
		params.put("start_date", DateFormatter.formatDate(details.startDate));

		final RecurringSchedule recurring = details.recurrence;

		if (recurring == null) {
			params.put("frequency_option", "OneTime");
		}
		else {
			final NavigationPolicy termination = recurring.terminationCondition;
			// Read before the termination branch, so a null frequency or identifier throws even
			// for a transfer that runs until cancelled.
			final String frequency = recurring.frequency.identifier.value;
			String name, value;

			if (termination == null) {
				name = "recurrence_option";
				value = "UntilCancelled";

				params.put(name, value);
			}
			else {
				name = "recurrence_option";
				value = termination.type.identifier.value;

				params.put(name, value);

				// Ordinal 1 ends after a number of occurrences, ordinal 2 on a date.
				switch (termination.type.ordinal()) {
					// Ordinals other than 1 and 2 add nothing beyond recurrence_option.
					case 1:
						name = "recurrence_count";
						// Formatted as a plain integer with Latin digits and no grouping,
						// e.g. 1000 stays "1000" whatever the UI locale.
						final NumberFormat countFormat = NumberFormat.getIntegerInstance(Locale.ROOT);
						countFormat.setGroupingUsed(false);
						// termination.value must be a number that NumberFormat accepts, or format
						// throws IllegalArgumentException.
						value = countFormat.format(termination.value);

						params.put(name, value);
						break;
					case 2:
						name = "end_date";
						// For ordinal 2 termination.value must be a Date, or this cast throws
						// ClassCastException.
						value = DateFormatter.formatDate((Date) termination.value);

						params.put(name, value);
						break;
				}
			}

			// In the recurring case frequency_option carries the frequency identifier instead of
			// OneTime.
			params.put("frequency_option", frequency);
		}

		params.put("description", details.description);

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("transfer_update", params), true);
		if (response.isSuccessful()) {
			final DataStore store = App.sharedInstance.appConfig;
			store.serviceRoster.stale = true;

			store.getAll().stale = true;
		}

		return response;
	}
}
