/*
 * Updates an existing bill payment and handles the server's follow-up prompts about the payee's
 * delivery method. buildResult posts the payment fields and the prompt kinds the client can
 * answer. While the transfer is mid-workflow, it also sends the current step's answer and any
 * address as one JSON string. A successful reply may carry a new prompt, which is applied to the
 * transfer. If steps then remain, the payment goes into the extras, and any text replaces the
 * message. Success also marks locations stale, and postProcess reports a rating event.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import e.f.f.j.payments.json.PaymentJsonParser;
import e.f.f.j.address.Address2;
import e.f.f.j.transfers.AccountData;
import e.f.f.j.transfers.Payment;
import e.f.f.j.transfers.Transfer;
import e.f.f.j.transfers.Workflow;
import app.core.api.model.response.ApiResponse2;
import app.core.util.format.DateFormatter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Call to update a bill payment and return the status of the update.
 *
 * @see Payment
 */
public class UpdateBillPaymentRequest2 extends SamiCall<ApiResponse2> {

    /**
     * The payment to update.
     */
    public final Payment billPayment;

    /**
     * Sets the payment to be updated.
     *
     * @param billPayment payment to update
     */
    public UpdateBillPaymentRequest2(final Payment billPayment) {
        super(3);
        timeoutMs = 102;
        this.billPayment = billPayment;
    }

    @Override
    public void postProcess(ApiResponse2 response) {
        RatingStore store = App.sharedInstance.getStore();
        // Without a store nothing is reported. The cast below throws ClassCastException for a
        // store that is not a RatingManager.
        if (store == null) return;

        ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        try {
            final BasicRequest params = new BasicRequest(requestParams);

            final Map<String, String> apiParams = AppState.getSessionParams(params);
            // These are the two prompt kinds this class can answer, and they match the prompt
            // values set from the workflow step below.
            apiParams.put("prompts_supported", "AddDeliveryMethodProfile,UpdateDeliveryMethodProfile");
            apiParams.put("payment_id", billPayment.id);
            apiParams.put("funding_account_id", billPayment.account.id);
            apiParams.put("amount", billPayment.amount.toString());
            // With the locations setting enabled the due date is sent; otherwise the created date
            // is sent, both formatted by formatDateForApi.
            apiParams.put("date", DateFormatter.formatDateForApi(
                    ((DataStore) AppState.environment).locations.value.settings.enabled ?
                            billPayment.dueDate : billPayment.createdDate));
            // A payment without an attachment sends null as the delivery option id.
            apiParams.put("deliveryoption_id", billPayment.attachment == null ? null : billPayment.attachment.id);
            apiParams.put("memo", billPayment.invoiceNumber);

            Map<String, String> answers = new HashMap<>();
            // Answers are gathered only while the transfer still has workflow steps. Otherwise the
            // map stays empty and no answers key is sent.
            if (billPayment.transfer.hasSteps()) {
                String payeeAnswer = null;
                // A current step other than the two delivery-method steps adds no prompt key, but
                // the address fields can still be sent.
                if (billPayment.transfer.getCurrentStep().step == Workflow.WorkflowStep.ADD_DELIVERY_METHOD) {
                    payeeAnswer = "AddDeliveryMethodProfile";
                    answers.put("prompt", payeeAnswer);
                } else if (billPayment.transfer.getCurrentStep().step == Workflow.WorkflowStep.UPDATE_DELIVERY_METHOD) {
                    payeeAnswer = "UpdateDeliveryMethodProfile";
                    answers.put("prompt", payeeAnswer);
                }
                Address2 address = billPayment.transfer.address;
                if (address != null) {
                    answers.put("address1", address.street);
                    answers.put("address2", address.unit);
                    answers.put("city", address.city);
                    answers.put("state", address.state);
                    answers.put("zip_code", address.zipCode);
                }
            }
            // An empty map means there was no matching step and no address. When it is not empty,
            // the whole map is sent as a single JSON string value.
            if (!answers.isEmpty()) {
                apiParams.put("answers", new JSONObject(answers).toString());
            }

            final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("billpay_payment_update", apiParams), true);

            if (response.isSuccess()) {
                final JSONObject json = new JSONObject(response.getBody());
                // isNull is true for both a missing key and an explicit JSON null, so either one
                // skips prompt handling.
                if (!json.isNull("prompt")) {
                    //populate extras with new prompts
                    Transfer transferNew = billPayment.transfer;
                    // applyPayeeAnswers updates the same transfer that billPayment holds, so the
                    // payment placed in the extras carries the new steps.
                    PaymentJsonParser.applyPayeeAnswers(transferNew, json);
                    // When the new prompt leaves no steps, no extras are set and the caller sees a
                    // plain success.
                    if (transferNew.hasSteps()) {
                        final Bundle extras = new Bundle();
                        extras.putSerializable("com.dortevik.intent.extra.PAYMENT", billPayment);
                        response.extras = extras;
                    }
                }
                if (!json.isNull("text")) {
                    // The server's text replaces the message only when the field is present and
                    // not null.
                    response.setMessage(json.getString("text"));
                }
            }


            // Flag the locations as dirty.
            if (response.isSuccess()) {
                // Locations are marked stale only after a successful update, whether or not a new
                // prompt came back.
                App.sharedInstance.appConfig.locations.stale = true;
            }

            return response;
        } catch (Exception e) {
            // JSON errors while building the answers or reading the reply are rethrown unchecked
            // from here.
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the caught throwable leaves unchanged without being wrapped,
        // and the method never returns normally.
        throw (T) thrown;
    }
}
