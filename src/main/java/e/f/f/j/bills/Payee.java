/*
 * Payee model parsed from one payee JSON object, serving as an AccountSummary. Besides its
 * identity fields it holds the frequency options and termination conditions this payee allows, and
 * expedited-delivery data. getName merges name and nickname. Balances and branch code do not apply
 * to a payee and return null.
 */
package e.f.f.j.bills;

import android.text.TextUtils;

import shared.parsing.JsonParsers;

import app.ui.util.UiHelper;

import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;
import app.core.util.format.DateFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payee implements AccountSummary {

	//region public billpay info fields
	public final String name;
	public final String nickname;
	public final String accountNumber;
	public final String accountIdFormatted;
	public final String paymentMethod;
	public final String payeeId;

	public final List<Frequency> frequencies;
	public final List<NavigationPolicy.TerminationType> terminateConditions;
	//endregion

	//region information for expedited payments
	public final boolean expedite;
	public final Date earliestDeliverBy;
	public final Date earliestDeliverByExpedited;
	//endregion


	public Payee(JSONObject json) throws JSONException {
		// "id" and "name" are required; getString throws if either is missing.
		this.payeeId = json.getString("id");
		this.name = json.getString("name");

		// "nickname" may be missing or null; fall back on an empty string
		if (json.isNull("nickname")) {
			this.nickname = "";
		} else {
			this.nickname = json.optString("nickname");
		}

		// These optional strings are null when the key is missing.
		this.accountNumber = UiHelper.optStringOrNull(json, "accountNumber");
		this.accountIdFormatted = UiHelper.optStringOrNull(json, "accountIDFormatted");
		this.paymentMethod = UiHelper.optStringOrNull(json, "paymentMethod");

		UiHelper.optStringOrNull(json, "status");
		// A missing or null option list leaves frequencies null, while an empty array gives an
		// empty list, so callers can tell the two apart.
		if (json.isNull("billpaymentFrequencyOptions")) {
			this.frequencies = null;
		} else {
			JSONArray jsonFrequencies = json.getJSONArray("billpaymentFrequencyOptions");
			this.frequencies = new ArrayList<>();
			for(int i = 0; i < jsonFrequencies.length(); ++i) {
				JSONObject frequency = jsonFrequencies.getJSONObject(i);
				Frequency f = JsonParsers.parseFrequency(frequency);
				this.frequencies.add(f);
			}
		}

		// The same null-versus-empty rule applies to the termination options.
		if (json.isNull("billpaymentTerminateConditionOptions")) {
			this.terminateConditions = null;
		} else {
			JSONArray jsonTerminations = json.getJSONArray("billpaymentTerminateConditionOptions");

			// Unrecognized termination types are skipped
			this.terminateConditions = new ArrayList<>();
			for(int i = 0; i < jsonTerminations.length(); i++) {
				JSONObject terminateCondition = jsonTerminations.getJSONObject(i);
				NavigationPolicy.TerminationType navigationPolicy = JsonParsers.parseTerminationType(terminateCondition);
				if (navigationPolicy != null) {
					this.terminateConditions.add(navigationPolicy);
				}
			}
		}

		UiHelper.optStringOrNull(json, "phone");
		UiHelper.optStringOrNull(json, "email");
		JsonParsers.parseAddress(json);

		// Expedited delivery is off unless the flag is present and true.
		this.expedite = json.optBoolean("expediteEligible");

		String earliest = UiHelper.optStringOrNull(json, "earliestDeliverByDate");
		// TextUtils.isEmpty covers both null and "", so a missing or blank date gives null instead
		// of a parse attempt.
		this.earliestDeliverBy = TextUtils.isEmpty(earliest) ? null : DateFormatter.parse(earliest);

		String earliestExpedited = UiHelper.optStringOrNull(json, "earliestDeliverByDateExpedited");
		this.earliestDeliverByExpedited = TextUtils.isEmpty(earliestExpedited) ? null : DateFormatter.parse(earliestExpedited);
	}

	@Override
	public String getName() {
		// The nickname is left off when it is empty or already appears in the name. Example: name
		// "City Water" with nickname "Water" gives "City Water"; with "Home" it gives "City Water
		// - Home".
		if (TextUtils.isEmpty(nickname) || name.contains(nickname)) {
			return name;
		} else {
			return name + " - " + nickname;
		}
	}

	@Override
	public String getAccountNumber() {
		return accountNumber;
	}

	@Override
	public String getInternalId() {
		return accountIdFormatted;
	}

	@Override
	public BigDecimal getPrimaryBalance() {
		// Payees carry no balances or branch code, so these getters return null.
		return null;
	}

	@Override
	public String getBranchCode() {
		return null;
	}

	@Override
	public BigDecimal getSecondaryBalance() {
		return null;
	}
}
