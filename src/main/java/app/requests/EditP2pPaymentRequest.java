/*
 * Edits an already scheduled internal p2p payment. The payment's id, amount and next date are sent
 * together with its recurrence settings to "internal_p2p_payment_edit". The frequency defaults to
 * "OneTime" when the payment has no status info. A successful call flags both the scheduled
 * payments and the store's full data set as stale, so neither is treated as current.
 */
package app.requests;

import com.dortevik.App;

import app.core.util.format.DateFormatter;
import app.data.AppState;
import app.payments.model.PaymentsState;
import app.payments.model.ScheduledPayment;
import app.core.api.model.response.ApiResponse2;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.sami.calls.SamiCall;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

/**
 * Makes a request to edit an already scheduled internal p2p payment.
 */
public class EditP2pPaymentRequest extends SamiCall<ApiResponse2> {
    public EditP2pPaymentRequest(ScheduledPayment p) {
        super(ID);
        timeoutMs = 105;
        this.payment = p;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final BasicRequest r = new BasicRequest(params);

        final DataStore config = App.sharedInstance.appConfig;
        final PaymentsState currentState = config.journal;
        final ScheduledPayment edits = this.payment;

        final Map<String, String> xml = AppState.getSessionParams(r);
        xml.put("paymentId", edits.getId().identifier);
        xml.put("amount", edits.getAmount().toString());
        // The next date is converted to the server's date format before it is sent.
        xml.put("date", DateFormatter.formatServerDate(edits.getNextDate()));

        final RecurringSchedule frequency = edits.getStatusInfo();
        // This default is sent when getStatusInfo returns null. In that case no recurrence,
        // endDate or count keys are added.
        String freqId = "OneTime";

        if (frequency != null) {
            final NavigationPolicy termination = frequency.terminationCondition;
            if (termination != null) {
                // Only END_DATE and NUMBER add a value key. Any other termination type sends just
                // the recurrence below.
                switch (termination.type) {
                    case END_DATE:
                        xml.put("endDate", DateFormatter.formatServerDate((Date) termination.value));
                        break;
                    case NUMBER:
                        // Sent as plain digits without grouping. The value must be a Number.
                        xml.put("count",
                                String.valueOf(((Number) termination.value).longValue()));
                        break;
                }
                // The recurrence identifier is sent for every termination type, including the ones
                // the switch skips.
                xml.put("recurrence", termination.type.identifier.value);
            }
            freqId = frequency.frequency.identifier.value;
        }

        xml.put("frequency", freqId);
        // A null description is sent as an empty memo.
        xml.put("memo", Objects.requireNonNull(edits.getDescription() == null ? "" :
                edits.getDescription().toString()));

        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest(
                "internal_p2p_payment_edit", xml),
                true);

        // Both caches are flagged only after a successful edit. After a failure they stay as they
        // were.
        if (response.isSuccess()) {
            currentState.scheduledPayments.stale = true;
            config.getAll().stale = true;
        }

        return response;
    }

    /**
     * The changes to be made to the existing p2p payment.
     */
    public final ScheduledPayment payment;

    private final static int ID = 25;
}
