/*
 * Submits a single payment and, on success, marks the cached contacts stale. buildResult starts
 * from the session parameters and uses the payment's usePicture flag to choose one of two
 * endpoints. A picture payment sends the picture id, amount, date and the balance of the linked
 * picture account. A regular bill payment sends the amount, date and payee id as the template. A
 * successful regular payment gets its message rebuilt with the confirmation number and expected
 * delivery date. postProcess reports a qualifying action to the rating store when one exists.
 */
package app.requests;

import com.dortevik.App;

import api.request.PayeeParams;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import app.model.payee.Payment;
import app.core.api.model.response.ApiResponse2;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.Map;

/**
 * Sami call to make a payment.
 *
 * @see Payment
 */
public class OneTimePaymentRequest extends SamiCall<ApiResponse2> {

    /**
     * The payment to be made.
     */
    public final Payment payment;

    /**
     * Sets the payment to be made.
     *
     * @param payment configured payment that is ready to be submitted
     */
    public OneTimePaymentRequest(final Payment payment) {
        super(2);
        this.payment = payment;
        timeoutMs = 102;
    }

    @Override
    public void postProcess(final ApiResponse2 paymentResult) {
        RatingStore store = App.sharedInstance.getStore();
        // With no rating store there is nothing to report. The cast below throws
        // ClassCastException if the store is not a RatingManager.
        if (store == null) return;

        ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final PayeeParams paymentParams = new PayeeParams(params);
        final boolean usePictures = payment.usePicture;

        final Map<String, String> apiParams = AppState.getSessionParams(paymentParams);
        apiParams.put("accountnumber", payment.account.getAccountNumber());
        // A payment without a delivery option sends null under this key.
        apiParams.put("deliveryoption_id", payment.deliveryOption == null ? null : payment.deliveryOption.id);
        apiParams.put("memo", payment.memo);

        ApiResponse2 paymentResult;

        if (usePictures) {
            apiParams.put("picture_id", payment.pictureId);
            apiParams.put("paymentamount", MoneyParser.formatMoney(payment.amount));
            apiParams.put("paymentdate", DateFormatter.formatDate(payment.date));

            // The balance is looked up in the data store by the paying account's number. A null
            // from findByCode or getPictureAccount makes this line throw.
            apiParams.put("balance", MoneyParser.formatMoney(((DataStore) AppState.environment).findByCode(payment.account.getAccountNumber()).getPictureAccount().balance));

            paymentResult = new ApiResponse2(HttpHelper.postJsonRequest("onetimepicturepayment", apiParams), true);
        } else {
            apiParams.put("amount", MoneyParser.formatMoney(payment.amount));
            apiParams.put("date", DateFormatter.formatDate(payment.date));
            apiParams.put("template_id", payment.payee.id);

            paymentResult = new ApiResponse2(HttpHelper.postJsonRequest("pponetimebillpayment", apiParams), true);

            if (paymentResult.isSuccess()) {
                final String confirmationNumber = paymentResult.values.get("confirmationNumber");
                final String expectedDeliveryDate = paymentResult.values.get("expectedDeliveryDate");

                // For example, body "Payment scheduled" with confirmation "A1" becomes "Payment
                // scheduled. Confirmation Number: A1. Delivery Date: ..." plus the delivery value.
                // A missing value appears as the text null.
                paymentResult.setMessage(
                    paymentResult.getBody() + ". Confirmation Number: " + confirmationNumber + ". Delivery Date: "
                        + expectedDeliveryDate);
            }
        }

        // This check follows both branches, so a successful picture payment also marks contacts
        // stale.
        if (paymentResult.isSuccess()) {
            // Flag the contacts as dirty.
            App.sharedInstance.appConfig.contacts.stale = true;
        }

        return paymentResult;
    }
}
