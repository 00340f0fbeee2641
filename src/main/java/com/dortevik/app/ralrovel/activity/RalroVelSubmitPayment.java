/*
 * Confirms a RalroVel payment and handles the server response and an optional registration step.
 * The confirm action sends PaymentUpdate when the EXTRA_IS_UPDATE_KEY extra is true and
 * PaymentSubmit otherwise. Responses for calls 5 and 6 are handled in onCallStartedExtras. On code
 * 200 the JSON body is parsed: if payment_without_login is set, the paymentid is kept in an Intent
 * that becomes the registration dialog's payload, and the dialog is shown; otherwise the screen
 * returns RESULT_OK. The dialog's result either returns that payload or starts RegisterActivity
 * with request code 1, whose result onActivityResult turns into a logout or a normal return.
 * registrationDialog is created in onAfterCreate and must exist before a response arrives.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dortevik.app.register.RegisterActivity;
import com.dortevik.firstunited.R;

import app.data.AppState;
import e.f.f.j.payments.Payment;
import app.ui.util.UiHelper;
import ralrovel.ui.ReviewPaymentBaseFragment;
import app.requests.PaymentSubmit;
import app.requests.PaymentUpdate;
import app.resources.ResourceResolver;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.crash.CrashReporter;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity to display the screen to show the RalroVel payment details
 */

public final class RalroVelSubmitPayment extends ReviewPaymentBaseFragment {

    /**
     * Built from the canonical class name, so the key is
     * "com.dortevik.app.ralrovel.activity.RalroVelSubmitPayment.EXTRA_IS_UPDATE".
     */
    public static final String EXTRA_IS_UPDATE_KEY = RalroVelSubmitPayment.class.getCanonicalName() + ".EXTRA_IS_UPDATE";

    /**
     * Shared between the response handler, which sets its payload and shows it, and the result
     * subscription set up in onAfterCreate.
     */
    public ConfirmDialog registrationDialog;

    @Override
    public String getScreenTitle() {
        return ResourceResolver.INSTANCE
                .getTextValue(R.string.alias_dashboard_screentitlemoxpay_confirmpayment_txt);
    }

    @Override
    public void onDetailsBound() {
        ActionItem.ActionButtonBuilder btnBuilder = new ActionItem.ActionButtonBuilder();
        btnBuilder.setType(ActionItem.ActionType.CONFIRM);
        btnBuilder.clickListener = v -> {
            // The payment comes from the base screen and is sent as is, either as a new payment or
            // as an update.
            final Payment paymentResponse = getPayment();

            UiHelper.getInstanceOrDefault().dpToPx(2126);
            // If the extra is absent, the default false makes the action submit a new payment.
            if (getIntent().getBooleanExtra(EXTRA_IS_UPDATE_KEY, false)) {
                callManager.executeCall(false, new PaymentUpdate(paymentResponse), false);
            } else {
                callManager.executeCall(false, new PaymentSubmit(paymentResponse), false);
            }
        };

        addAction(btnBuilder.build());
    }

    @Override
    public void onAfterCreate(final Bundle savedInstanceState) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        final ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder();
        confirmDialogBuilder.setTitle(R.string.alias_ralrovel_createpayment_register_dialog_title_txt);
        confirmDialogBuilder.setMessage(R.string.alias_ralrovel_createpayment_register_dialog_message_txt);
        // Not cancelable, so the dialog is only dismissed through one of its two buttons and the
        // subscription below always gets a result.
        confirmDialogBuilder.cancelable = false;
        confirmDialogBuilder.setPositiveButton(R.string.alias_global_usermsgbuttonacknowledge_txt);
        confirmDialogBuilder.setNegativeButton(R.string.alias_global_usermsgbuttoncancel_txt);

        registrationDialog = ConfirmDialog.create(fragmentManager, "registration dialog", confirmDialogBuilder);


        // The same subscription handles every dialog result; the payload is read at the time of
        // the result, not when the subscription is created.
        registrationDialog.observeResult(this).subscribe(result -> {
            // Expected to be the response Intent that onCallStartedExtras stored in the dialog's
            // arguments; it carries the snackbar text and the paymentid.
            final Intent payload = (Intent) registrationDialog
                    .getPayload();

            // Ordinal 1 returns the payload without registering, and ordinal 0 starts
            // registration; any other result does nothing.
            switch (result.ordinal()) {

                case 1:
                    setResult(RESULT_OK, payload);
                    finish();
                    break;
                case 0:
                    UiHelper.getInstanceOrDefault().dpToPx(2130);

                    // The paymentid from the payload is added to the base request parameters, so
                    // the registration request carries the payment it follows.
                    Map<String, String> parameters = AppState.getBaseParams();
                    String paymentId = payload.getStringExtra("paymentid");
                    parameters.put("paymentid", paymentId);

                    ResourceResolver resourceResolver = ResourceResolver.INSTANCE;

                    String successMsg = resourceResolver.getTextValue(R.string.alias_ralrovel_registration_succeeded_message_txt);
                    String failMsg = resourceResolver.getTextValue(R.string.alias_ralrovel_registration_failed_message_txt);

                    Intent registerIntent = RegisterActivity.createIntent(R.string.alias_registrationurl, parameters,
                            successMsg, failMsg);

                    // If the registration intent's data is not a valid URL, registration is
                    // skipped and the screen returns the payload as a normal success.
                    if (UiHelper.isValidUrl(registerIntent.getDataString())) {
                        // Copying the payload extras means the registration screen's returned
                        // Intent can pass them back through onActivityResult.
                        registerIntent.putExtras(payload);
                        startActivityForResult(registerIntent, 1);
                    } else {
                        setResult(RESULT_OK, payload);
                        finish();
                    }
                    break;
            }
        });
    }

    @Override
    public void onCallStartedExtras(final int call, final int code, final Bundle extras) {
        super.onCallStartedExtras(call, code, extras);

        // For code 200 this text is the JSON body; for code 201 it is the error message shown when
        // no card error is flagged.
        final String text = extras.getString(Intent.EXTRA_TEXT);
        switch (call) {
            // Calls 5 and 6 share the same handling; other call ids get only the base class
            // handling.
            case 5:
            case 6:

                switch (code) {
                    case 200:
                        final Intent intent = new Intent();
                        try {
                            // A body that is not valid JSON, or a true payment_without_login
                            // without a paymentid (getString throws), ends in the catch block.
                            JSONObject jsonResponse = new JSONObject(text);
                            String message = UiHelper.optStringOrNull(jsonResponse, "text");

                            intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", message);

                            // optBoolean defaults to false, so a response without the flag returns
                            // straight away.
                            if (jsonResponse.optBoolean("payment_without_login", false)) {
                                final String paymentId = jsonResponse.getString("paymentid");
                                intent.putExtra("paymentid", paymentId);

                                Bundle arguments = registrationDialog.getArguments();
                                // Stored in the dialog's arguments so the result subscription can
                                // read it back as the payload after the user answers.
                                arguments.putParcelable("com.dortevik.intent.extra.payload", intent);

                                registrationDialog.show(getSupportFragmentManager());
                            } else {
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                        } catch (JSONException e) {
                            // The failure is reported, but the screen still returns RESULT_OK with
                            // whatever the Intent holds so far, for example the snackbar text if
                            // parsing got that far.
                            CrashReporter.report(e,
                                    Collections.singletonMap("Exception onReceiveResult ",
                                            RalroVelSubmitPayment.class.getCanonicalName()));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;

                    case 201:
                        // Sets result code 600 before the error dialog, so leaving the screen
                        // afterwards reports 600 to the caller instead of success.
                        setResult(600);
                        // A card-error flag in the extras replaces the server text with the
                        // localized card-error message.
                        if (extras.getBoolean("com.dortevik.intent.extra.RALROVEL_CARD_ERROR", false)) {
                            showErrorDialog(ResourceResolver.INSTANCE
                                            .getTextValue(R.string.alias_ralrovel_dialog_carderror_txt),
                                    true);
                        } else {
                            showErrorDialog(text, true);
                        }
                        break;

                }
                break;
        }
    }


    /**
     * Handles when user either cancels or completes signup from RalroVel payment. Called when the
     * registration screen started from the registration dialog of {@link #onAfterCreate} returns.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 1) {
            // Result code 200 from registration ends in logout(); any other result, including a
            // cancel, returns RESULT_OK with the registration screen's returned Intent, which may
            // be null.
            if (resultCode == 200) {
                logout();
            } else {
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
