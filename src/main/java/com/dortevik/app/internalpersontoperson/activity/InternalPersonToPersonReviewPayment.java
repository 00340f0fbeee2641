package com.dortevik.app.internalpersontoperson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import platform.common.model.data.accounts.ExternalAccount;
import platform.common.model.data.p2p.P2pPayee;
import platform.common.model.data.p2p.P2pPayment;
import platform.common.model.data.usage.tracking.events.UsageTracker;
import platform.common.services.requests.DeletePaymentRequest;
import app.resources.ResourceResolver;
import platform.common.ui.activity.BaseDetailsActivity;
import platform.common.ui.activity.details.ActionButton;
import platform.common.ui.dialogs.ConfirmationDialog;
import platform.common.ui.dialogs.DialogBuilder;
import app.core.util.format.DateFormatter;

import java.util.Objects;

/**
 * Details for one payment. Only active payments get a cancel action, and only those not paid from
 * an ExternalAccount can also be edited.
 */
public class InternalPersonToPersonReviewPayment extends BaseDetailsActivity {

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_payment_details_title_txt);
    }

    @Override
    public void populateDetails() {
        final ResourceResolver localeManager = ResourceResolver.instance;

        // The payment extra is required. Its from-account must be non-null, and for active
        // payments its frequency must be non-null too.
        final P2pPayment payment = getIntent().getParcelableExtra("com.dortevik.extra.PAYMENT");

        final P2pPayee payee = payment.getPayee();

        // The amount row has an empty label.
        addAmountRow("", payment.getAmount());
        // With no payee, every payee row is skipped.
        if (payee != null) {
            addDetailRow(Objects.requireNonNull(localeManager.getString(R.string.alias_internal_person_to_person_label_payee_txt)), payee.getDisplayName());

            // The account type is only shown alongside an account number, never on its own.
            if (!TextUtils.isEmpty(payee.getAccountNumber())) {
                addDetailRow(Objects.requireNonNull(localeManager.getString(R.string.alias_internal_person_to_person_label_payee_account_number_txt)), payee.getAccountNumber());
                if(payee.getAccountType() != null) {
                    addDetailRow(Objects.requireNonNull(localeManager.getString(R.string.alias_internal_person_to_person_label_payee_account_type_txt)), payee.getAccountType().getName());
                }
            }
        }

        // A null display name falls back to a fixed localized string.
        String displayAccount = payment.getFromAccount().getDisplayName() != null ? payment.getFromAccount().getDisplayName() : ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_label_account_na_txt);
        addDetailRow(Objects.requireNonNull(localeManager.getString(R.string.alias_internal_person_to_person_from_account_display_txt)), displayAccount);
        addDetailRow(Objects.requireNonNull(localeManager.getString(R.string.alias_internal_person_to_person_label_payment_date_txt)), DateFormatter.formatDate(payment.getDate()));

        // The status row appears only when there is status info and its type is not marked hidden.
        if (payment.getStatusInfo() != null && !payment.getStatusInfo().type.hidden) {
            addStatusRow(payment.getStatusInfo());
        }

        // The memo and reference number rows are skipped when null or empty.
        final CharSequence memo = payment.getMemo();
        if (!TextUtils.isEmpty(memo)) {
            addDetailRow(Objects.requireNonNull(localeManager.getString(R.string.alias_internal_person_to_person_optional_note_display_txt)), memo.toString());
        }
        final CharSequence referenceNumber = payment.getReferenceNumber();
        if (!TextUtils.isEmpty(referenceNumber)) {
            addDetailRow(Objects.requireNonNull(localeManager.getString(R.string.alias_internal_person_to_person_reference_number_display_txt)), referenceNumber.toString());
        }

        if (payment.isActive()) {

            final java.lang.String dialogMessage;
            // One-time payments get the single-payment wording and others get the series wording;
            // the button label below is chosen the same way.
            if (payment.getFrequency().oneTime) {
                dialogMessage = ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_cancel_payment_message_txt);
            } else {
                dialogMessage = ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_cancel_series_message_txt);
            }

            // Create dialog to confirm deletion
            final p supportFragmentManager = getSupportFragmentManager();
            final DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.cancelable = true;
            dialogBuilder.message = dialogMessage;
            dialogBuilder.setPositiveLabel(R.string.alias_global_usermsgbuttonconfirm_txt);
            dialogBuilder.setNegativeLabel(R.string.alias_global_usermsgbuttoncancel_txt);
            // The dialog is built once per populateDetails and kept in the field, so the click
            // listener can show it again on every tap.
            confirmDeleteDialog = ConfirmationDialog.create(supportFragmentManager, "confirm_delete_payment", dialogBuilder);
            // The check uses the position of the result in ConfirmationDialog.Result, not its
            // name; reordering that enum changes which choice deletes.
            final j.o.Action1<ConfirmationDialog.Result> onResult = dialogResult -> {
                // if confirmed, sends delete request
                if (dialogResult.ordinal() == 0) {
                    // The event is logged before the request is sent, so it counts attempts, not
                    // completed cancellations.
                    UiHelper.getLogSink().logEvent(2371);
                    callManager.executeCall(false, new DeletePaymentRequest(payment), false);
                }
            };
            confirmDeleteDialog.observeResult(this).c(onResult);

            final String disabelLabel;

            if (payment.getFrequency().oneTime) {
                disabelLabel = Objects.requireNonNull(localeManager.getString(R.string.alias_template_cancel_payment_accessibility_txt));
            } else {
                disabelLabel = Objects.requireNonNull(localeManager.getString(R.string.alias_template_cancel_series_accessibility_txt));
            }
            ActionButton.Builder deleteButton = new ActionButton.Builder();
            deleteButton.setType(ActionButton.Type.DELETE);
            deleteButton.label = disabelLabel;
            deleteButton.clickListener = v -> {
                confirmDeleteDialog.show(getSupportFragmentManager());
            };
            addActionButton(deleteButton.build());

            // Edit is offered only when the payment is not drawn from an ExternalAccount.
            if (!(payment.getFromAccount() instanceof ExternalAccount)) {
                ActionButton.Builder editButton = new ActionButton.Builder();
                editButton.setType(ActionButton.Type.EDIT);
                editButton.clickListener = v -> {
                    final Intent intent = new Intent(InternalPersonToPersonReviewPayment.this, InternalPersonToPersonCreatePayment.class);
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("com.dortevik.extra.IS_THIS_AN_EDIT", true);
                    bundle.putParcelable("com.dortevik.extra.PAYMENT_FOR_EDIT", payment);
                    intent.putExtras(bundle);
                    // The outcome arrives in onActivityResult under request code 4.
                    startActivityForResult(intent, 4);
                };
                addActionButton(editButton.build());
            }
        }
    }

    /**
     * Assigned only for active payments; it stays null otherwise.
     */
    public ConfirmationDialog confirmDeleteDialog;

    /**
     * Progress dialogs are dismissed for every result. Both handled request codes pass the server
     * message back on success, but with different result codes, 13 and 7. On failure an error is
     * shown and the screen stays open.
     */
    @Override
    public void onCallStartedExtras(final int requestCode, final int resultCode, final Bundle resultBundle) {
        super.onCallStartedExtras(requestCode, resultCode, resultBundle);
        dismissProgressDialogs();
        final Intent intent = new Intent();
        switch (requestCode) {
            case 24:
                switch (resultCode) {
                    case 200:
                        intent.putExtra("android.intent.extra.TEXT", resultBundle.getString("android.intent.extra.TEXT"));
                        setResult(13, intent);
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
                        intent.putExtra("android.intent.extra.TEXT", resultBundle.getString("android.intent.extra.TEXT"));
                        setResult(7, intent);
                        finish();
                        break;

                    case 201:
                        showErrorDialog(resultBundle.getString("android.intent.extra.TEXT"), true);
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // From the edit screen, only results 7 and 33 are passed on and close this screen; any
        // other result keeps it open.
        switch (requestCode) {
            case 4:
                switch (resultCode) {
                    case 7:
                        setResult(7, data);
                        finish();
                        break;
                    case 33:
                        setResult(33, data);
                        finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
