/*
 * Sends a bill pay rule update built from the first installment of a Transfer, and carries the
 * transfer's delivery-method workflow forward. buildResult copies amount, date, account, schedule
 * and rule identity into the session parameters. When the transfer is mid-workflow, it adds the
 * prompt and address answers. It then posts the request, and on success writes any returned prompt
 * data back into the same Transfer, picks the message and flags cached locations as stale.
 * postProcess runs separately and only raises a rating event.
 */
package app.requests;

import android.os.Bundle;

import app.data.AppState;
import e.f.f.j.address.Address2;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import e.f.f.j.transfers.Transfer;
import e.f.f.j.transfers.Workflow;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.core.util.format.DateFormatter;
import app.sami.calls.SamiCall;
import com.dortevik.App;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 Bill pay rule update API call.
 */
public class BillPayRuleUpdateRequest extends SamiCall<ApiResponse2> {
    /**
     * The fields for the rule update call.
     */
    public final Transfer payment;

    /**
     * Creates a new BillPayRuleUpdateRequest.
     *
     * @param payment information for the update
     */
    public BillPayRuleUpdateRequest(final Transfer payment) {
        super(9);
        timeoutMs = 102;
        // The transfer is held by reference, so the payee answers applied in buildResult change
        // the caller's object.
        this.payment = payment;
    }

    @Override
    public void postProcess(final ApiResponse2 result) {
        // The result is never read, so the qualifying-action event is raised whether or not the
        // update succeeded; with no store nothing is sent.
        RatingStore store = App.sharedInstance.getStore();
        if (store != null) {
            ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams params) {

        final BasicRequest call =  new BasicRequest(params);

        final Map<String, String> sessionParams = AppState.getSessionParams(call);
        // These two names are the only prompt values that the answers block below can send back.
        sessionParams.put("prompts_supported", "AddDeliveryMethodProfile,UpdateDeliveryMethodProfile");
        sessionParams.put("payee_id", payment.payeeName);
        // Only installments.get(0) is read, so the list must hold at least one installment or
        // get(0) throws.
        sessionParams.put("amount",
                payment.installments.get(0).amount.toString());
        sessionParams.put("date",
                DateFormatter.format(payment.installments.get(0).date));

        // A missing funding account leaves the key out rather than sending an empty value.
        if (payment.installments.get(0).account != null) {
            sessionParams.put("funding_account_id",
                    payment.installments.get(0).account.id);
        }

        // The frequency is dereferenced unconditionally at the puts below, so every installment
        // schedule needs one; the termination condition may be null.
        final Frequency frequency = payment.installments.get(0).schedule.frequency;
        final NavigationPolicy termination = payment.installments.get(0).schedule
                .terminationCondition;

        sessionParams.put("frequency", frequency.identifier.value);
        sessionParams.put("rule_type", payment.installments.get(0).label.code);
        sessionParams.put("rule_id", payment.installments.get(0).id);

        // End date applies only to recurring rules with an END_DATE condition and a value, which
        // is cast to Date; a one-time rule sends neither end_date nor instances.
        if ((!frequency.oneTime) && (termination != null)
                && (termination.value != null)
                && (termination.type == NavigationPolicy.TerminationType.END_DATE)) {

            sessionParams.put("end_date",
                    DateFormatter.format((Date) termination.value));
        }

        // Unlike the end date, a NUMBER condition does not check value for null before it is
        // turned into text.
        if (!frequency.oneTime && (termination != null)
                && (termination.type == NavigationPolicy.TerminationType.NUMBER)) {
            sessionParams.put("instances", String.valueOf(termination.value));
        }

        final Map<String, String> answers = new HashMap<>();

        // Answers exist only while the transfer has workflow steps; otherwise no answers key is
        // sent at all.
        if (payment.hasSteps()) {
            // Other steps add no prompt, but an address can still be answered.
            if (payment.getCurrentStep().step
                    == Workflow.WorkflowStep.ADD_DELIVERY_METHOD) {
                answers.put("prompt", "AddDeliveryMethodProfile");
            } else if (payment.getCurrentStep().step
                    == Workflow.WorkflowStep.UPDATE_DELIVERY_METHOD) {
                answers.put("prompt", "UpdateDeliveryMethodProfile");
            }

            // For example, a street "1 Main", city "Rome" and zip "00100" produce address1, city
            // and zip_code entries next to address2 and state.
            final Address2 address = payment.address;
            if (address != null) {
                answers.put("address1", address.street);
                answers.put("address2", payment.address.unit);
                answers.put("city", payment.address.city);
                answers.put("state", payment.address.state);
                answers.put("zip_code", payment.address.zipCode);
            }
        }

        // The map goes out as one JSON string, such as
        // {"prompt":"UpdateDeliveryMethodProfile","city":"Rome"}.
        if (!answers.isEmpty()) {
            sessionParams.put("answers", new JSONObject(answers).toString());
        }

        final ApiResponse2 result = new ApiResponse2(
                HttpHelper.postJsonRequest("billpay_rule_update", sessionParams), true);

        if (result.isSuccessful()) {
            // A body that is not JSON throws JSONException, which @SneakyThrows lets escape
            // unchecked.
            final JSONObject resultJson = new JSONObject(result.getBody());
            // A returned prompt is applied to the transfer; if steps remain, the whole transfer
            // travels in the result extras so the next screen can continue the workflow.
            if (!resultJson.isNull("prompt")) {
                PaymentJsonParser.applyPayeeAnswers(payment, resultJson);

                if (payment.hasSteps()) {
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("com.dortevik.intent.extra.PAYEE", payment);

                    result.extras = bundle;
                }
            }

            // "message" wins over "text" when both are present.
            if (!resultJson.isNull("message")) {
                result.setMessage(resultJson.getString("message"));
            } else if (!resultJson.isNull("text")) {
                result.setMessage(resultJson.getString("text"));
            }
        }

        if (result.isSuccessful()) {
            App.sharedInstance.appConfig.locations.stale = true;
        }

        return result;
    }

}
