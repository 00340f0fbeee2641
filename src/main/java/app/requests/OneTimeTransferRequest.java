/*
 * Sends a one-time person-to-person transfer and records it locally when it succeeds. buildResult
 * posts the amount, source account and memo to onetimec2cpayment. It identifies the recipient by
 * an existing payee id, or, when the payee has none, by nickname, account number and optional
 * account type. A successful response produces a TransferRecord with the server-assigned id and
 * the current time, which goes at the head of the payee directory's payment list. The store's
 * aggregate is then marked stale. postProcess reports a qualifying action to the rating store when
 * one exists.
 */
package app.requests;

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
import e.f.f.j.account.AccountSummary;
import app.core.api.model.response.ApiResponse2;
import core.mobile.model.data.transfers.Payment;
import core.mobile.model.data.transfers.PayeeInfo;
import mobile.banking.model.data.c2c.PayeeDirectory;
import app.bank.client.model.identity.AccountId;
import app.core.util.format.MoneyParser;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Sami call to transfer money.
 */
public class OneTimeTransferRequest extends SamiCall<ApiResponse2> {
    public final Payment transfer;

    /**
     * Sets the transfer to be executed
     *
     * @param transfer transfer to be executed
     */
    public OneTimeTransferRequest(Payment transfer) {
        super(3);
        timeoutMs = 102;
        this.transfer = transfer;
    }

    @Override
    public void postProcess(ApiResponse2 transferResult) {
        RatingStore store = App.sharedInstance.getStore();
        // Nothing is reported without a store. The cast below throws ClassCastException for a
        // store that is not a RatingManager.
        if (store == null) return;

        ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest transferParams = new BasicRequest(params);
        final DataStore        appConfig   = App.sharedInstance.appConfig;
        final PayeeDirectory   journal     = appConfig.storage;
        final Payment          transfer    = this.transfer;

        final Map<String, String> apiParams = AppState.getSessionParams(transferParams);

        final AccountSummary fromAccount = transfer.getFromAccount();
        final PayeeInfo      payee       = transfer.getPayee();

        apiParams.put("amount", MoneyParser.formatMoney(transfer.getAmount()));
        apiParams.put("from_account", fromAccount.getAccountNumber());
        // A null memo sends null under this key; otherwise its toString text is sent.
        apiParams.put("memo", transfer.getMemo() == null ? null : transfer.getMemo().toString());

        // A saved payee is referenced by its id alone, while the else branch describes a new
        // recipient inline.
        if (payee.getId() != null) {
            apiParams.put("payee_id", payee.getId().value);
        } else {
            apiParams.put("nickname", payee.getNickname());
            apiParams.put("accountnumber", payee.getAccountNumber());

            if (payee.getAccount() != null) {
                // The account type is the id value of the payee's account, and it is sent only
                // when an account is set.
                apiParams.put("accounttype", payee.getAccount().getId().value);
            }
        }

        final ApiResponse2 transferResult =
            new ApiResponse2(HttpHelper.postJsonRequest("onetimec2cpayment", apiParams), true);

        if (transferResult.isSuccess()) {
            Payment.TransferRecord record  = new Payment.TransferRecord();
            // The record id comes from the response's values map; a missing id passes null to
            // AccountId.
            record.id          = new AccountId(transferResult.values.get("id"));
            record.payee       = payee;
            record.fromAccount = transfer.getFromAccount();
            record.amount      = transfer.getAmount();
            // The record's date is the device clock when the response arrived, not a date taken
            // from the server.
            record.date        = new Date();
            record.memo        = transfer.getMemo();

            ((List) journal.payments.items).add(0, record);
            // The local insert and the stale flag happen together, and only after a successful
            // transfer.
            appConfig.getAll().stale = true;
        }

        return transferResult;
    }
}
