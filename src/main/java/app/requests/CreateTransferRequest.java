/*
 * Builds and posts a createtransfer call from a ScheduleDetails: source and destination account
 * numbers, formatted amount, start date, description, an optional payee-based transfer type and
 * recurrence fields. After a successful reply two cached holders are flagged stale so later reads
 * reload them. Failed responses are returned without touching the cache. postProcess separately
 * reports a qualifying rating event when the store is present.
 */
package app.requests;

import com.dortevik.App;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.net.security.HttpHelper;
import app.rating.RatingManager;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import app.schedule.query.ScheduleDetails;
import app.core.data.store.DataStore;
import app.ui.util.UiHelper;
import api.request.TransferRequest;
import api.request.params.RequestParams;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class CreateTransferRequest extends SamiCall<ApiResponse2>
{
    public final ScheduleDetails transfer;

    public CreateTransferRequest(ScheduleDetails transfer) {
        super(2);
        timeoutMs = 102;
        this.transfer = transfer;
    }

    @Override
    public void postProcess(ApiResponse2 response) {
        // getStore() is cast to RatingManager; a null store means no event is reported.
        RatingManager manager = (RatingManager) App.sharedInstance.getStore();
        if (null != manager) {
            manager.onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        TransferRequest request = new TransferRequest(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("accountnumber_from", transfer.fromAccountDetail.getAccountNumber());
        postParams.put("accountnumber_to", transfer.toAccountDetail.getAccountNumber());
        postParams.put("amount", MoneyParser.format(transfer.amountValue));
        postParams.put("recurring_start_date", DateFormatter.format(transfer.startDate));
        postParams.put("description", transfer.description);

        // transferType is sent only when a payee is set; otherwise the key is absent from the
        // request.
        if (null != transfer.payee) {
            postParams.put("transferType", transfer.payee.getId().id);
        }

        String frequency;
        final RecurringSchedule recurrence = transfer.recurrence;
        // No recurrence means a one-time transfer, so no count or end-date keys are added and the
        // frequency is the literal OneTime.
        if (null == recurrence) {
            frequency = "OneTime";
        } else {
            final NavigationPolicy option = recurrence.terminationCondition;

            // A recurrence without a termination condition still sends its frequency, but neither
            // recurring_count nor recurring_end_date.
            if (null != option) {
                // 1: ends after a number of occurrences, 2: ends on a date
                switch (option.type.ordinal()) {
                    case 1:
                        // Plain ASCII integer formatting without grouping, e.g. 1500 stays "1500".
                        NumberFormat formatter = NumberFormat.getIntegerInstance(Locale.US);
                        formatter.setGroupingUsed(false);
                        postParams.put("recurring_count", formatter.format(option.value));
                        break;

                    case 2:
                        // option.value is cast to Date here, so in this case it must hold a Date
                        // or a ClassCastException follows.
                        postParams.put("recurring_end_date", DateFormatter.format((Date) option.value));
                        break;
                }
            }
            // For a recurring transfer the frequency comes from
            // recurrence.frequency.identifier.value rather than from a constant.
            frequency = recurrence.frequency.identifier.value;
        }
        postParams.put("recurring_frequency", frequency);

        final Map<String, String> result = HttpHelper.postJsonRequest("createtransfer", postParams);
        final ApiResponse2 response = new ApiResponse2(result, true);
        if (!response.isSuccessful()) {
            return response;
        }
        // Reached only after success: serviceRoster and the getAll() holder are marked stale.
        final DataStore store = App.sharedInstance.appConfig;
        store.serviceRoster.stale = true;
        store.getAll().stale = true;
        return response;
    }
}
