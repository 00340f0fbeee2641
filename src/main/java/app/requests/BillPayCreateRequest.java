/*
 * Creates a bill payment by posting the payee, funding account, amount, date, delivery option and
 * memo to billpay_payment_create, and supports a multi-step prompt flow for delivery methods. When
 * the transfer has workflow steps, the current step decides which prompt is being answered, and
 * any address on the transfer is sent as JSON answers. On success, a non-null prompt in the reply
 * is applied back onto the transfer; if steps remain, the payment is returned in the response
 * extras so that the next step can resubmit it. The reply's text becomes the message, and the
 * cached locations entry is marked stale.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import e.f.f.j.address.Address2;
import e.f.f.j.transfers.Payment;
import e.f.f.j.transfers.Workflow;
import app.core.data.model.calendar.DeliveryOption;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import app.core.util.format.DateFormatter;
import lombok.SneakyThrows;

public class BillPayCreateRequest extends SamiCall<ApiResponse2>
{
    /**
     * Changed in place: applyPayeeAnswers updates its transfer from the server reply.
     */
    public final Payment payment;

    /**
     * Runs with any response, successful or not; a non-null store is cast to RatingManager, so it
     * must be one.
     */
    @Override
    public void postProcess(ApiResponse2 response)
    {
        final RatingStore store = App.sharedInstance.getStore();
        if(store != null)
        {
            ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    public BillPayCreateRequest(Payment payment) {
        super(2);
        timeoutMs = 102;
        this.payment = payment;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams params) {
        BasicRequest context = new BasicRequest(params);

        Map<String, String> sessionParams = AppState.getSessionParams(context);
        // Tells the server which prompt kinds this client can answer; the same two names are sent
        // back as prompt values below.
        sessionParams.put("prompts_supported", "AddDeliveryMethodProfile,UpdateDeliveryMethodProfile");
        sessionParams.put("payee_id", payment.transfer.payeeName);
        sessionParams.put("funding_account_id", payment.account.id);
        sessionParams.put("amount", payment.amount.toString());

        // The setting chooses the date field: when it is enabled the due date is sent, otherwise
        // the created date is sent.
        boolean scheduledBillPaySettingEnabled = ((DataStore) AppState.environment).locations.value.settings.enabled;
        Date date = scheduledBillPaySettingEnabled ? payment.dueDate : payment.createdDate;
        sessionParams.put("date", DateFormatter.formatDate(date));

        DeliveryOption attachment = payment.attachment;
        // With no delivery option, deliveryoption_id is put with a null value.
        sessionParams.put("deliveryoption_id", attachment != null ? attachment.id : null);
        sessionParams.put("memo", payment.invoiceNumber);

        HashMap<String, Object> answers = new HashMap<>();

        if (payment.transfer.hasSteps())
        {
            // So the backend knows which prompt answers it is getting back.

			// A new delivery method needs to be added
			if (payment.transfer.getCurrentStep().step == Workflow.WorkflowStep.ADD_DELIVERY_METHOD) {
				answers.put("prompt", "AddDeliveryMethodProfile");
			} else if (payment.transfer.getCurrentStep().step == Workflow.WorkflowStep.UPDATE_DELIVERY_METHOD) {
			// The existing delivery method needs to be updated
				answers.put("prompt", "UpdateDeliveryMethodProfile");
			}
			// Address answers are sent only while the transfer has steps and the address is
			// non-null.
			Address2 address = payment.transfer.address;
            if (address != null)
            {
                answers.put("address1", address.street);
                answers.put("address2", payment.transfer.address.unit);
                answers.put("city",     payment.transfer.address.city);
                answers.put("state",    payment.transfer.address.state);
                answers.put("zip_code", payment.transfer.address.zipCode);
            }
        }

        // answers is sent only when something was added; for example, a transfer without steps
        // sends no answers key at all.
        if (!answers.isEmpty()) {
            JSONObject answersJson = new JSONObject(answers);
            sessionParams.put("answers", answersJson.toString());
        }

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("billpay_payment_create", sessionParams), true);

        if (response.isSuccess())
        {
            JSONObject json = new JSONObject(response.getBody());

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // means there is no prompt.
            if (!json.isNull("prompt"))
            {
                PaymentJsonParser.applyPayeeAnswers(payment.transfer, json);

                // hasSteps is checked again after the reply's answers are applied, so the extras
                // carry the payment only if the transfer still has a step to complete.
                if (payment.transfer.hasSteps())
                {
                    Bundle data = new Bundle();
                    data.putSerializable("com.dortevik.intent.extra.PAYMENT", payment);
                    response.extras = data;
                }
            }

            // Pass on any message text from the response
            if (!json.isNull("text"))
            {
                // The text becomes the response message whether or not there was a prompt.
                response.setMessage(json.getString("text"));
            }
        }

        if(response.isSuccess())
        {
            // Marked stale only after a successful create, after all reply parsing has finished.
            App.sharedInstance.appConfig.locations.stale = true;
        }
        return response;
    }
}
