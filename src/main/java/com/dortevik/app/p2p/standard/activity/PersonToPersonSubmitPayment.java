/*
 * Shows a read-only summary of a person-to-person payment from intent extras and sends it on
 * confirm. buildSummary copies the extras into a SubmitPaymentParams, adds a row for each value
 * present and attaches a confirm action. That action calls submitPayment, which builds a
 * P2pPayment and runs a OneTimeP2pPaymentRequest. The response arrives in onCallStartedExtras,
 * which either returns the extras as an OK result or shows an error.
 */
package com.dortevik.app.p2p.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountDetails2;
import app.data.p2p.P2pPayment;
import app.data.p2p.Payee;
import app.ui.util.UiHelper;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.requests.OneTimeP2pPaymentRequest;
import app.resources.ResourceResolver;

import java.math.BigDecimal;

public final class PersonToPersonSubmitPayment extends DetailsActivity {
    /**
     * @param params The parameters for this payment, used to build the request.
     */
    public static void submitPayment(PersonToPersonSubmitPayment context, final SubmitPaymentParams params) {
        // The third argument is the current p2pOption key, the same value the create screens use
        // to pick the payee input mode.
        P2pPayment payment = new P2pPayment(
                params.amount,
                params.nickname,
                ResourceResolver.instance.resources.p2pOption.key
        );
        payment.fromAccount = params.payer;
        // Without a selected payee, one is built from the manual account number, last name and
        // account type, in that argument order, with null last.
        payment.payee = params.payee != null ? params.payee : new Payee(
                params.payeeAccountNumber,
                params.payeeLastName,
                params.payeeAccountType,
                null);

        OneTimeP2pPaymentRequest request = new OneTimeP2pPaymentRequest(payment);
        // The outcome arrives asynchronously in onCallStartedExtras.
        context.callManager.executeCall(false, request, false);
    }

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_p2p_screentitlesubmitp2p_txt);
    }

    @Override
    public void buildSummary() {
        UiHelper.getLogSink().logEvent(1410);

        // Parameters to be posted to an API.
        final SubmitPaymentParams params = new SubmitPaymentParams();
        // The payer extra must be present, because its internalId is read below without a null
        // check.
        params.payer = (AccountDetails2) getIntent().getSerializableExtra("com.dortevik.extra.PAYER");
        params.payeeAccountNumber = getIntent().getStringExtra("com.dortevik.extra.PAYEE_ACCOUNT_NUMBER");
        params.payeeAccountType = getIntent().getStringExtra("com.dortevik.extra.PAYEE_ACCOUNT_TYPE");
        params.payeeLastName = getIntent().getStringExtra("com.dortevik.extra.PAYEE_LAST_NAME");
        params.payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        params.amount = (BigDecimal) getIntent().getSerializableExtra("com.dortevik.extra.AMOUNT");
        params.nickname = getIntent().getStringExtra("com.dortevik.extra.NICKNAME");
        // The fee is null when the create form skipped the fee request, and in that case the fee
        // row is left out.
        params.payeeFee = getIntent().getStringExtra("com.dortevik.extra.PAYEE_FEE");

        // Payment amount.
        addAmountRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), params.amount);

        // From account.
        addRow(
                ResourceResolver.instance.getTextValue(R.string.alias_p2p_fromaccountdisplay_txt),
                params.payer.internalId);

        // Payee last name.
        if (params.payeeLastName != null) {
            // The create form sends null for hidden inputs. With key "1" only the payee row
            // appears, and with other keys only the manual rows appear.
            addRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeelastname_txt),
                    params.payeeLastName);
        }

        // Payee.
        if (params.payee != null) {
            addRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayee_txt),
                    params.payee.name);
        }

        // Payee account number.
        if (params.payeeAccountNumber != null) {
            addRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeeaccountnumber_txt),
                    params.payeeAccountNumber);
        }

        // Payee account type.
        if (params.payeeAccountType != null) {
            addRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeeaccounttype_txt),
                    params.payeeAccountType);
        }

        // Nickname.
        addRow(
                ResourceResolver.instance.getTextValue(R.string.alias_p2p_optionalnotedisplay_txt),
                params.nickname);

        // Payee fee.
        if (params.payeeFee != null) {
            addRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeefee_txt),
                    params.payeeFee);
        }
        ActionItem.Builder builder = new ActionItem.Builder();
        builder.setType(ActionItem.Type.CONFIRM);
        // The listener captures the params read in buildSummary, so confirming submits exactly the
        // values shown.
        builder.listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UiHelper.getLogSink().logEvent(1411);

                PersonToPersonSubmitPayment.submitPayment(PersonToPersonSubmitPayment.this, params);
            }
        };
        addAction(builder.build());
    }

    @Override
    public void onCallStartedExtras(int responseCode, int requestId, Bundle extras) {
        super.onCallStartedExtras(responseCode, requestId, extras);
        // Only responseCode 4 is handled here, unlike the 5 the create form checks for its fee
        // call.
        if (responseCode == 4) {
            String errorMessage;
            switch (requestId) {
                case 200:
                    // All response extras go back as RESULT_OK, and the create form forwards them
                    // on to its own caller.
                    setResult(-1, new Intent().putExtras(extras));
                    finish();
                    return;
                case 201:
                    errorMessage = extras.getString("android.intent.extra.TEXT");
                    showErrorDialog(errorMessage, true);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A plain holder, filled once from the intent in buildSummary and read by submitPayment; an
     * absent extra leaves its field null.
     */
    public static final class SubmitPaymentParams {
        /**
         * The payee's account number.
         */
        public String payeeAccountNumber;

        /**
         * The payment amount.
         */
        public BigDecimal amount;

        /**
         * Payment nickname/memo usually supplied by the user.
         */
        public String nickname;

        /**
         * The payer.
         */
        public AccountDetails2 payer;

        /**
         * The payee.
         */
        public Payee payee;

        /**
         * The payee's last name.
         */
        public String payeeLastName;

        /**
         * The payee's account type.
         */
        public String payeeAccountType;

        /**
         * The payee fee.
         */
        public String payeeFee;
    }
}
