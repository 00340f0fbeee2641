/*
 * Loads bill pay feature flags. On success the JSON body is parsed into FeatureFlags, a one-time
 * frequency is inserted at the front of its schedule's frequency list, and the result is stored as
 * a new BillPayState on the environment store and returned in an ObjectResponse; on failure the
 * wrapped value is null.
 */
package app.requests;

import com.dortevik.firstunited.R;

import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import app.core.data.model.BillPayState;
import app.model.payee.FeatureFlags;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.resources.ResourceResolver;
import app.core.data.store.DataStore;
import lombok.SneakyThrows;

public class PayBillPaymentsRequest extends SamiCall {

	public PayBillPaymentsRequest() {
		super(1);
		this.timeoutMs = 104;
	}

	@Override
	@SneakyThrows
	public ApiResponse2 buildResult(final RequestParams key) {
		final BasicRequest handle = new BasicRequest(key);
		final Map<String, String> params = AppState.getSessionParams(handle);

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("ppbillpayments", params), false);

		FeatureFlags featuresFlags = null;
		if(response.isSuccessful()) {
			featuresFlags = new FeatureFlags(new JSONObject(response.getBody()));
			// AppState.environment must be a DataStore, or this cast throws ClassCastException.
			final DataStore store = (DataStore) AppState.environment;
			NamedId.NamedIdBuilder oneTime = new NamedId.NamedIdBuilder();
			oneTime.identifier = FrequencyParser.ONE_TIME_ID;
			oneTime.label = ResourceResolver.instance.getTextValue(R.string.alias_global_one_time_frequency_label_txt);
			Frequency.FrequencyBuilder frequencyBuilder = new Frequency.FrequencyBuilder(oneTime);
			frequencyBuilder.repeating = true;
			Frequency nonRecurring = new Frequency(frequencyBuilder);
			// Index 0 puts the one-time option ahead of every frequency the server sent.
			featuresFlags.schedule.frequencies.add(0, nonRecurring);
			store.contacts = new BillPayState(featuresFlags);
		}

		// Callers must handle a null FeatureFlags when the request failed.
		return new ObjectResponse<FeatureFlags>(response, featuresFlags);
	}
}
