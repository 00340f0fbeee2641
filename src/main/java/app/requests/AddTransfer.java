/*
 * Posts a new account-to-account transfer to "a2aaddtransfer" and reports the action to the rating
 * store. buildResult copies the Transfer's source and destination account labels, amount, start
 * date, schedule, memo and service type into the session parameter map. On a successful response
 * it runs TransferRequest.handleSuccess before returning the response. postProcess, which receives
 * the result, sends a qualifying-action rating event.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.data.AppState;
import app.core.api.model.response.ApiResponse;
import core.model.transfers.AccountLabels;
import core.model.transfers.ServiceType;
import core.model.transfers.Transfer;
import api.request.TransferRequest;
import api.request.params.RequestParams;
import app.core.util.format.DateFormatter;

import java.util.Map;

/**
 * This service adds a new transfer.
 */
public class AddTransfer extends SamiCall<ApiResponse> {

    /**
     * Read in buildResult, where fromAccount, toAccount, amount and startDate are dereferenced or
     * formatted, so a null in the first three throws while the parameters are being built.
     */
    public final Transfer transfer;

    public AddTransfer(Transfer transfer) {

        super(3);

        timeoutMs = 102;

        this.transfer = transfer;
    }

    @Override
    public void postProcess(ApiResponse result) {

        RatingStore store = App.sharedInstance.getStore();

        // The result is never inspected, so the event fires whatever the outcome. The cast assumes
        // the shared store is a RatingManager and throws ClassCastException if it is not.
        if(store != null) {

            ((RatingManager)store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse buildResult(RequestParams params) {

        final TransferRequest request = new TransferRequest(params);

        // Read on every call. When memo is disabled the "memo" key is still put, with a null
        // value.
        boolean memoEnabled = App.sharedInstance.appConfig.payments.value.memoEnabled;

        final Map<String, String> requestParams = AppState.getSessionParams(request);

        final AccountLabels from = transfer.fromAccount;

        final AccountLabels to = transfer.toAccount;

        requestParams.put("from_accountnumber", from.accountNumber);
        // External flags are sent as "true" or "false" strings. Account type is sent only for
        // external accounts, so an internal source account gives from_accounttype null.
        requestParams.put("from_is_external", Boolean.toString(from.external));
        requestParams.put("from_routingnumber", from.routingNumber);
        requestParams.put("from_accounttype", from.external ? from.accountType : null);
        requestParams.put("to_accountnumber", to.accountNumber);
        requestParams.put("to_is_external", Boolean.toString(to.external));
        requestParams.put("to_routingnumber", to.external ? to.routingNumber : null);
        requestParams.put("to_accounttype", to.external ? to.accountType : null);
        requestParams.put("amount", transfer.amount.toString());
        requestParams.put("start_date", DateFormatter.formatDate(transfer.startDate));
        // occurrences is sent as a decimal string, so a count of 0 is sent as "0".
        requestParams.put("recurring_count", String.valueOf(transfer.occurrences));
        requestParams.put("recurring_frequency", transfer.frequencyId);
        requestParams.put("memo", memoEnabled ? transfer.memo : null);

        final ServiceType serviceType = transfer.serviceType;

        // A transfer without a service type still sends the "service_type" key, with a null value.
        requestParams.put("service_type", serviceType != null ? serviceType.code : null);

        final ApiResponse response = TransferRequest.post("a2aaddtransfer", requestParams);

        if (response.isSuccessful()) {

            TransferRequest.handleSuccess(response);
        }

        return response;
    }
}
