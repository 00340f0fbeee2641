/*
 * Parses one bill-payment history entry from JSON. Dates, strings and the recurring schedule are
 * all optional and become null when absent. The schedule is assembled from four separate fields:
 * the frequency, the termination condition, the remaining count and the end date. getMemo and
 * getPayeeDisplayName give display-ready text.
 */
package e.f.f.j.bills;

import shared.parsing.JsonParsers;

import app.ui.util.UiHelper;

import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.RecurringSchedule;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BillPayment implements Serializable {

	public final String billPaymentId;
	public final Date date;
	public final String payee;
	public final String payeeNickname;
	public final String payeeId;
	public final BigDecimal amount;
	public final boolean pending;
	public final boolean recurring;

	//region payment from source account
	public final String payeeAccountIdFormatted;
	public final String fromAccountIdFormatted;
	public final String fromAccountNumber;
	//endregion

	public final String type;

	//region recurring billpayment data
	public final RecurringSchedule schedule;
	//endregion

	public final Date sendDate;
	public final Date estimatedDeliveryDate;
	public final String memo;
	public final String status;

	//region next time only
	public final boolean nextPaymentModifiable;
	public final boolean nextPaymentDeletable;
	//endregion

	public BillPayment(JSONObject json) throws JSONException {
		// The id and the calculation amount are read with getString, so an entry missing either
		// throws JSONException.
		this.billPaymentId = json.getString("billpayment_id");

		// isNull is true for a missing key as well as a JSON null, so either case gives a null
		// date.
		this.date = json.isNull("billpaymentDate") ? null : DateFormatter.parse(json.getString("billpaymentDate"));
		this.payee = UiHelper.optStringOrNull(json, "billpaymentPayee");
		this.payeeNickname = UiHelper.optStringOrNull(json, "billpaymentPayeeNickName");
		this.payeeId = UiHelper.optStringOrNull(json, "billpaymentPayeeID");
		this.amount = MoneyParser.parse(json.getString("billpaymentAmount4calculation"));
		String pend = UiHelper.optStringOrNull(json, "billpaymentPending");
		// Only the exact string "1" marks the payment pending; "0", "true" or a missing value
		// leave it false.
		this.pending = pend != null && pend.equals("1");
		this.recurring = json.optBoolean("is_recurring");

		this.payeeAccountIdFormatted = UiHelper.optStringOrNull(json, "billpaymentPayeeAccountIDFormatted");
		this.fromAccountIdFormatted = UiHelper.optStringOrNull(json, "billpaymentFromAccountIDFormatted");
		this.fromAccountNumber = UiHelper.optStringOrNull(json, "billpaymentFromAccountNumber");

		this.type = UiHelper.optStringOrNull(json, "billpaymentType");


		Frequency billpaymentFrequency = json.isNull("billpaymentFrequency") ? null : JsonParsers.parseFrequency(json.getJSONObject("billpaymentFrequency"));
		String billpaymentRemainingCount = UiHelper.optStringOrNull(json, "billpaymentRemainingCount");
		Date billpaymentRecurringEndDate = json.isNull("recurring_end_date") ? null : DateFormatter.parse(json.getString("recurring_end_date"));
		NavigationPolicy.TerminationType billpaymentRecurringTerminateCondition = json.isNull("recurring_terminate_condition") ? null : JsonParsers.parseTerminationType(json.getJSONObject("recurring_terminate_condition"));
		// An empty or "0" count counts as no count at all, so a NUMBER termination then carries a
		// null value.
		if (billpaymentRemainingCount != null && (billpaymentRemainingCount.isEmpty() || billpaymentRemainingCount.equals("0"))) {
			billpaymentRemainingCount = null;
		}
		// A schedule exists only when both the frequency and the termination condition parsed. If
		// either is missing, schedule is null even when is_recurring is true.
		if (billpaymentFrequency != null && billpaymentRecurringTerminateCondition != null) {
			Object termination;
			switch (billpaymentRecurringTerminateCondition) {
				case NUMBER:
					// Example: count "5" becomes Integer 5. A non-integer string such as "5.0"
					// makes Integer.valueOf throw NumberFormatException.
					termination = billpaymentRemainingCount == null ? null : Integer.valueOf(billpaymentRemainingCount);
					break;
				case END_DATE:
					// The end date may itself be null if "recurring_end_date" was absent.
					termination = billpaymentRecurringEndDate;
					break;
				case NONE:
				default:
					// No value goes with this termination type
					termination = null;
					break;
			}

			NavigationPolicy navigationPolicy = new NavigationPolicy(billpaymentRecurringTerminateCondition, termination);
			this.schedule = new RecurringSchedule(billpaymentFrequency, navigationPolicy);
		} else {
			this.schedule = null;
		}


		this.sendDate = json.isNull("billpaymentSendDate") ? null : DateFormatter.parse(json.getString("billpaymentSendDate"));
		this.estimatedDeliveryDate = json.isNull("billpaymentEstDeliveryDate") ? null : DateFormatter.parse(json.getString("billpaymentEstDeliveryDate"));

		this.memo = UiHelper.optStringOrNull(json, "billpaymentMemo");
		this.status = UiHelper.optStringOrNull(json, "billpaymentStatus");

		// Both next-payment-only permissions default to false when their keys are absent.
		this.nextPaymentModifiable = json.optBoolean("allowNextPaymentOnlyModification");
		this.nextPaymentDeletable = json.optBoolean("allowNextPaymentOnlyDelete");
	}

	public String getMemo() {
		// The literal string "null" is treated like a missing memo, so the result is never null.
		return (memo != null && !memo.equals("null")) ? memo : "";
	}

	public String getPayeeDisplayName() {
		// With a nickname of "Home", the result is "Power Co - Home". A null, empty or "null"
		// nickname gives the payee name alone.
		if (payeeNickname == null || payeeNickname.equals("") || payeeNickname.equals("null")) {
			return payee;
		} else {
			return payee + " - " + payeeNickname;
		}
	}

}
