/*
 * Asks the user to confirm a scheduled payment before it is created or changed. createIntent packs
 * the payment and an edit flag, and populateDetails reads them into the payment and editMode
 * fields and shows the payment's rows. Confirm sends an edit or create request after logging an
 * event, while cancel finishes with result 33. onCallStartedExtras turns successful outcomes of
 * request codes 19 and 25 into results 16 and 7, or shows an error dialog.
 */
package com.dortevik.app.internalpersontoperson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.payments.model.Payee;
import app.payments.model.ScheduledPayment;
import app.ui.util.UiHelper;
import app.requests.CreateP2pPaymentRequest;
import app.requests.EditP2pPaymentRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;

import java.util.Objects;

public class InternalPersonToPersonSubmitPayment extends DetailsActivity {

    /**
     * The payment goes under "com.dortevik.intent.extra.PAYMENT", the key populateDetails reads,
     * not the "com.dortevik.extra.PAYMENT" key used by InternalPersonToPersonReviewPayment; the
     * application context is used, so no activity is needed to build the intent.
     */
    static public Intent createIntent(final ScheduledPayment payment, final boolean isThisAnEdit) {
        final Intent intent = new Intent(App.sharedInstance.getApplicationContext(), InternalPersonToPersonSubmitPayment.class)
                .putExtra("com.dortevik.intent.extra.PAYMENT", payment);
        intent.putExtra("com.dortevik.extra.IS_THIS_AN_EDIT", isThisAnEdit);
        return intent;
    }

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_confirm_payment_submission_txt);
    }

    /**
     * Both fields are filled from the intent in populateDetails and read again by the confirm
     * listener when it is clicked.
     */
    public boolean editMode = false;
    public ScheduledPayment payment;

    @Override
    public void populateDetails() {

        final ResourceResolver localeManager = ResourceResolver.instance;

        payment = getIntent().getParcelableExtra("com.dortevik.intent.extra.PAYMENT");
        editMode = getIntent().getBooleanExtra("com.dortevik.extra.IS_THIS_AN_EDIT", false);

        // Unlike the review screen, the payee is used without a null check, so the payment must
        // carry one.
        final Payee payee = payment.getPayee();

        addAmountRow("", payment.getAmount());
        addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payee_txt)), payee.getDisplayName());
        if (!TextUtils.isEmpty(payee.getAccountNumber())) {
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payee_account_number_txt)), payee.getAccountNumber());
            if(payee.getAccount() != null) {
                addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payee_account_type_txt)), payee.getAccount().getName());
            }
        }
        addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_from_account_display_txt)), UiHelper.describeAccount(payment.getBankAccount(), null));
        addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payment_date_txt)), DateFormatter.formatDate(payment.getNextDate()));
        if (payment.getStatusInfo() != null && !payment.getStatusInfo().frequency.oneTime) {
            addRecurrence(payment.getStatusInfo());
        }

        // The note row is always added, even for an empty description, while the reference number
        // row appears only in edit mode.
        addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_optional_note_display_txt)), payment.getDescription());
        if (editMode) {
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_reference_number_display_txt)), payment.getMemo());
        }

        final ActionItem.ActionButtonBuilder confirmButton = new ActionItem.ActionButtonBuilder();
        confirmButton.setType(ActionItem.ActionType.CONFIRM);
        confirmButton.clickListener = v -> {
            // Edit mode logs 2370 and sends an edit request; otherwise 2369 is logged and a create
            // request is sent with the same payment.
            if (editMode) {
                UiHelper.getLogSink().logEvent(2370);
                callManager.executeCall(false, new EditP2pPaymentRequest(payment), false);
            } else {
                UiHelper.getLogSink().logEvent(2369);
                callManager.executeCall(false, new CreateP2pPaymentRequest(payment), false);
            }
        };
        addActionButton(confirmButton.build());

        final ActionItem.ActionButtonBuilder cancelButton = new ActionItem.ActionButtonBuilder();
        cancelButton.setType(ActionItem.ActionType.DELETE);
        cancelButton.label = ResourceResolver.instance.getTextValue(R.string.alias_global_cancelbutton_txt);
        cancelButton.clickListener = v -> {
            setResult(33);
            finish();
        };
        addActionButton(cancelButton.build());
    }

    @Override
    public void onCallStartedExtras(final int requestCode, final int resultCode, final Bundle resultBundle) {
        super.onCallStartedExtras(requestCode, resultCode, resultBundle);

        switch (requestCode) {
            case 19:
            switch (resultCode) {
                case 200:
                    // Request 19 with result 200 finishes with 16 and copies all of resultBundle
                    // into the reply; result 201 shows an error dialog and keeps the screen open.
                    setResult(16, new Intent().putExtras(resultBundle));
                    finish();
                    break;

                case 201:
                    showErrorDialog(resultBundle.getString("android.intent.extra.TEXT"), true);
                    break;
            }
            break;
            case 25:
            switch (resultCode) {
                case 200:
                    // Result 7 for request 25 matches the code InternalPersonToPersonReviewPayment
                    // forwards from its edit request 4.
                    setResult(7, new Intent().putExtras(resultBundle));
                    finish();
                    break;

                case 201:
                    showErrorDialog(resultBundle.getString("android.intent.extra.TEXT"), true);
                    break;
            }
            break;
        }
    }
}
