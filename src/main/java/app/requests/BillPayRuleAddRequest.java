/*
 * Submits a bill-pay rule for a Transfer to billpay_rule_add, using the first installment's payee,
 * amount, date, account, schedule and label, plus answers for the transfer's current workflow
 * step. If the reply carries a prompt, it is applied back onto the same Transfer through
 * PaymentJsonParser. When steps remain, the Transfer is returned in the extras so the caller can
 * continue the workflow. On success the reply's message or text becomes the response message and
 * the shared locations config is flagged stale. postProcess, called separately, reports a
 * qualifying action to the rating manager.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppState;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import e.f.f.j.address.Address2;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import e.f.f.j.transfers.Transfer;
import e.f.f.j.transfers.Workflow;
import app.net.security.HttpHelper;
import app.rating.RatingManager;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import app.core.util.format.DateFormatter;

public class BillPayRuleAddRequest extends SamiCall<ApiResponse2> {

    /**
     * Changed by buildResult when the server sends a prompt, so the caller's own instance carries
     * the next workflow step.
     */
    public final Transfer transfer;

    public BillPayRuleAddRequest(Transfer transfer) {
        super(8);
        this.timeoutMs = 102;
        this.transfer = transfer;
    }

    @Override
    public void postProcess(ApiResponse2 result) {
        // The app store is cast to RatingManager, and the null check skips the rating event when
        // no store is set.
        RatingManager ratingManager = (RatingManager) App.sharedInstance.getStore();
        if (ratingManager != null) {
            ratingManager.onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        try {
            // Build request parameters
            BasicRequest ctx = new BasicRequest(params);
            Map<String, String> p = AppState.getSessionParams(ctx);
            p.put("prompts_supported", "AddDeliveryMethodProfile,UpdateDeliveryMethodProfile");
            p.put("payee_id", transfer.payeeName);
            // Only installment 0 is read; an empty installments list throws
            // IndexOutOfBoundsException here, before any request is sent.
            p.put("amount", transfer.installments.get(0).amount.toString());
            p.put("date", DateFormatter.formatDate(transfer.installments.get(0).date));

            // funding_account_id is left out when the installment has no account.
            if (transfer.installments.get(0).account != null) {
                p.put("funding_account_id", transfer.installments.get(0).account.id);
            }
            // Set the frequency
            Frequency freq = transfer.installments.get(0).schedule.frequency;
            NavigationPolicy term = transfer.installments.get(0).schedule.terminationCondition;

            p.put("frequency", transfer.installments.get(0).schedule.frequency.identifier.value);

            p.put("rule_type", transfer.installments.get(0).label.code);

            //if the freq is not one time and has valid term info, add it
            if (!freq.oneTime && (term != null) && (term.value != null) && term.type == NavigationPolicy.TerminationType.END_DATE) {
                p.put("end_date", DateFormatter.formatDate((Date) term.value));
            }

            // For a repeating schedule ending after a NUMBER termination with value 6, instances
            // is sent as "6".
            if (!freq.oneTime && (term != null) && term.type == NavigationPolicy.TerminationType.NUMBER) {
                p.put("instances", String.valueOf(term.value));
            }

            // Answers to the current workflow step
            Map<String, String> answers = new HashMap<>();
            // Answers are gathered only while the transfer has workflow steps: prompt names the
            // delivery-method step being answered, and the address fields are added when an
            // address is set.
            if (transfer.hasSteps()) {
                if (transfer.getCurrentStep().step == Workflow.WorkflowStep.ADD_DELIVERY_METHOD) {
                    answers.put("prompt", "AddDeliveryMethodProfile");
                } else if (transfer.getCurrentStep().step == Workflow.WorkflowStep.UPDATE_DELIVERY_METHOD) {
                    answers.put("prompt", "UpdateDeliveryMethodProfile");
                }
                Address2 address = transfer.address;
                if (address != null) {
                    answers.put("address1", address.street);
                    answers.put("address2", transfer.address.unit);
                    answers.put("city", transfer.address.city);
                    answers.put("state", transfer.address.state);
                    answers.put("zip_code", transfer.address.zipCode);
                }
            }
            // The answers are sent as one JSON string parameter. The parameter is left out when
            // nothing was collected, for example when the step is neither delivery-method kind and
            // no address is set.
            if (!answers.isEmpty()) {
                JSONObject json = new JSONObject(answers);
                p.put("answers", json.toString());
            }

            // Build request
            ApiResponse2 apiResponse = new ApiResponse2(HttpHelper.postJsonRequest("billpay_rule_add", p), true);
            if (apiResponse.isSuccess()) {
                JSONObject jsonMsg = new JSONObject(apiResponse.getBody());
                // A prompt in the reply asks for another step; applyPayeeAnswers updates the
                // transfer, and the transfer goes back in fresh extras under the PAYEE key only if
                // it still has steps.
                if (!jsonMsg.isNull("prompt")) {
                    PaymentJsonParser.applyPayeeAnswers(transfer, jsonMsg);
                    if (transfer.hasSteps()) {
                        // Add the next workflow step information
                        Bundle extras = new Bundle();
                        extras.putSerializable("com.dortevik.intent.extra.PAYEE", transfer);
                        apiResponse.extras = extras;
                    }
                }

                // Extract the success message
                if (!jsonMsg.isNull("message")) {
                    // message takes precedence over text when both are present; with neither, no
                    // message is set.
                    apiResponse.setMessage(jsonMsg.getString("message"));
                } else if (!jsonMsg.isNull("text")) {
                    apiResponse.setMessage(jsonMsg.getString("text"));
                }
            }//end if

            // If the request was successful, then alert the app state that it needs to be reinitialized
            if (apiResponse.isSuccess()) {
                App.sharedInstance.appConfig.locations.stale = true;
            }
            return apiResponse;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erased unchecked cast with T inferred as RuntimeException, so the original JSONException
        // escapes unwrapped and the call can be written as a throw.
        throw (T) thrown;
    }
}
