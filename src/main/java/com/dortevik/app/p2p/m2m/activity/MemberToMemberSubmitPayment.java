/*
 * Confirmation screen for a member-to-member payment. populateDetails reads the values
 * MemberToMemberCreatePayment put into the Intent, stores them in fields, shows them as rows and
 * adds a confirm action. Confirming, or a call to onRequestDataReceived, builds a P2pPayment with
 * a Payee from those fields and runs a OneTimeP2pPaymentRequest through callManager. The outcome
 * arrives in onCallStartedExtras: call 4 with code 200 returns RESULT_OK with the response extras
 * and finishes, and code 201 shows the server's error text.
 */
package com.dortevik.app.p2p.m2m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountDetails2;
import app.data.p2p.P2pPayment;
import app.data.p2p.Payee;
import app.ui.util.UiHelper;
import app.requests.OneTimeP2pPaymentRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;

import java.math.BigDecimal;

public class MemberToMemberSubmitPayment extends DetailsActivity {

    /**
     * Filled in populateDetails and read by submitPayment, so a submit before populateDetails
     * would send null values.
     */
    public AccountDetails2 payer;
    public String                payeeAccountNumber;
    public String                payeeAccountType;
    public String                payeeLastName;
    public BigDecimal            amount;
    public String                nickname;

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_p2p_screentitlesubmitp2p_txt);
    }

    @Override
    public void populateDetails() {
        UiHelper.getLogSink().logEvent(1410);
        // The payer's displayName is used below, so a missing payer extra would throw there.
        this.payer = (AccountDetails2) getIntent().getSerializableExtra("com.dortevik.extra.PAYER");
        this.payeeAccountNumber = getIntent().getStringExtra("com.dortevik.extra.PAYEE_ACCOUNT_NUMBER");
        this.payeeAccountType = getIntent().getStringExtra("com.dortevik.extra.PAYEE_ACCOUNT_TYPE");
        this.payeeLastName = getIntent().getStringExtra("com.dortevik.extra.PAYEE_LAST_NAME");
        // Cast back to the BigDecimal placed in the Intent by the create screen's startPayment.
        this.amount = (BigDecimal) getIntent().getSerializableExtra("com.dortevik.extra.AMOUNT");
        this.nickname = getIntent().getStringExtra("com.dortevik.extra.NICKNAME");

        addAmountRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), this.amount);
        addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_fromaccountdisplay_txt), (CharSequence) this.payer.displayName);
        addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeeaccountnumber_txt),
                (CharSequence) this.payeeAccountNumber);
        addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeeaccounttype_txt), (CharSequence) this.payeeAccountType);
        addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_labelpayeelastname_txt), (CharSequence) this.payeeLastName);
        addTextRow(ResourceResolver.instance.getTextValue(R.string.alias_p2p_optionalnotedisplay_txt), (CharSequence) this.nickname);

        // Builds a confirm action; submitting happens only when the user taps it.
        ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();
        builder.setType(ActionItem.ActionType.CONFIRM);
        builder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Logs an analytics event before the payment is submitted.
                UiHelper.getLogSink().logEvent(1411);
                confirmPayment(MemberToMemberSubmitPayment.this);
            }
        };

        addAction(builder.build());
    }

    /**
     * Static forwarder that makes the anonymous listener call submitPayment on the outer instance.
     */
    public static void confirmPayment(MemberToMemberSubmitPayment _this) {
        _this.submitPayment();
    }

    public final void submitPayment() {
        // The payment is built from the stored amount and nickname plus the p2pOption key from the
        // resource set.
        P2pPayment payment = new P2pPayment(amount,
                nickname,
                ResourceResolver.instance.resources.p2pOption.key);

        payment.fromAccount = payer;
        // The Payee arguments go in the order account number, last name, account type, which is
        // not the order the fields are declared in.
        payment.payee = new Payee(payeeAccountNumber, payeeLastName, payeeAccountType, null);

        this.callManager.executeCall(false, new OneTimeP2pPaymentRequest(payment), false);
    }

    /**
     * Sends the payment again from the stored fields whenever the base class delivers this
     * callback, so those fields must already be set.
     */
    @Override
    public void onRequestDataReceived(final Bundle savedInstanceState) {
        submitPayment();
    }

    @Override
    public void onCallStartedExtras(final int call, final int code, final Bundle extras) {
        // Lets the base class handle the call first; only the branches below are specific to this
        // screen.
        super.onCallStartedExtras(call, code, extras);

        // Only call id 4 is handled here; any other call id or response code has no extra effect.
        switch (call) {
            case 4:
                switch (code) {
                    case 200:
                        // Flags the cached currencies as stale after a successful payment, if they
                        // have been loaded.
                        if (App.sharedInstance.appConfig.currencies != null) App.sharedInstance.appConfig.currencies.stale = true;
                        // The response extras go back to MemberToMemberCreatePayment, which
                        // forwards them to its own caller.
                        setResult(RESULT_OK, new Intent().putExtras(extras));
                        finish();
                        break;
                    case 201:
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), true);
                }
        }
    }

}
