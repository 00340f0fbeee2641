/*
 * Shows one scheduled payment from the intent as rows: amount, payee and payee account, source
 * account, date, recurrence, note and reference number. For an active payment it adds a cancel
 * button that opens a ConfirmDialog; a confirm result logs an event and runs a cancel request.
 * Unless the source account is an EmptyAccountSummary, it also adds an edit button that opens
 * InternalPersonToPersonCreatePayment with request code 4. onCallStartedExtras maps outcomes of
 * request codes 24 and 25 to results 13 and 7, and onActivityResult forwards results 7 and 33 from
 * the edit screen, finishing this screen in each of those cases.
 */
package com.dortevik.app.internalpersontoperson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import e.f.f.j.account.EmptyAccountSummary;
import app.payments.model.Payee;
import app.payments.model.ScheduledPayment;
import app.ui.util.UiHelper;
import app.requests.CancelP2pPaymentRequest2;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.core.util.format.DateFormatter;

import java.util.Objects;

public class InternalPersonToPersonReviewPayment extends DetailsActivity {

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_payment_details_title_txt);
    }

    @Override
    public void populateDetails() {
        final ResourceResolver localeManager = ResourceResolver.instance;

        // The payment extra must be present, as it is used without a null check.
        final ScheduledPayment payment = getIntent().getParcelableExtra("com.dortevik.extra.PAYMENT");

        // The payee may be null; then the payee, account number and account type rows are all
        // skipped.
        final Payee payee = payment.getPayee();

        // The amount row has an empty label.
        addAmountRow("", payment.getAmount());
        if (payee != null) {
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payee_txt)), payee.getDisplayName());

            // The account type row is nested under the account number check, so a payee with an
            // account but an empty number shows neither row.
            if (!TextUtils.isEmpty(payee.getAccountNumber())) {
                addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payee_account_number_txt)), payee.getAccountNumber());
                if(payee.getAccount() != null) {
                    addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payee_account_type_txt)), payee.getAccount().getName());
                }
            }
        }

        // getBankAccount() must be non-null; when its name is null the n/a text is shown instead.
        String displayAccount = payment.getBankAccount().getName() != null ? payment.getBankAccount().getName() : ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_label_account_na_txt);
        addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_from_account_display_txt)), displayAccount);
        addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payment_date_txt)), DateFormatter.formatDate(payment.getNextDate()));

        // The recurrence rows appear only when there is a schedule that is not one-time.
        if (payment.getStatusInfo() != null && !payment.getStatusInfo().frequency.oneTime) {
            addRecurrence(payment.getStatusInfo());
        }

        // getDescription feeds the note row and getMemo the reference number row; each row is
        // added only when its text is non-empty.
        final CharSequence memo = payment.getDescription();
        if (!TextUtils.isEmpty(memo)) {
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_optional_note_display_txt)), memo.toString());
        }
        final CharSequence referenceNumber = payment.getMemo();
        if (!TextUtils.isEmpty(referenceNumber)) {
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_reference_number_display_txt)), referenceNumber.toString());
        }

        // Cancel and edit buttons exist only for active payments; an inactive payment gets no
        // action buttons, only its detail rows.
        if (payment.isActive()) {

            final java.lang.String dialogMessage;
            // getFrequency() must be non-null here even though getStatusInfo() may be null above;
            // oneTime picks the cancel-payment text, otherwise the cancel-series text.
            if (payment.getFrequency().oneTime) {
                dialogMessage = ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_cancel_payment_message_txt);
            } else {
                dialogMessage = ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_cancel_series_message_txt);
            }

            // Create dialog to confirm deletion
            final FragmentManager supportFragmentManager = getSupportFragmentManager();
            final ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder();
            dialogBuilder.cancelable = true;
            dialogBuilder.message = dialogMessage;
            dialogBuilder.setPositiveLabel(R.string.alias_global_usermsgbuttonconfirm_txt);
            dialogBuilder.setNegativeLabel(R.string.alias_global_usermsgbuttoncancel_txt);
            // The dialog is built once per populateDetails call under the tag
            // "confirm_delete_payment" and kept in confirmDeleteDialog so the button listener can
            // show it.
            confirmDeleteDialog = ConfirmDialog.create(supportFragmentManager, "confirm_delete_payment", dialogBuilder);
            // The check uses the position of the result in ConfirmDialog.DialogResult, not its
            // name; reordering that enum changes which choice deletes.
            final rx.functions.Action1<ConfirmDialog.DialogResult> onResult = dialogResult -> {
                // if confirmed, sends delete request
                if (dialogResult.ordinal() == 0) {
                    UiHelper.getLogSink().logEvent(2371);
                    // The cancel request carries the whole payment, and event 2371 is logged just
                    // before it.
                    callManager.executeCall(false, new CancelP2pPaymentRequest2(payment), false);
                }
            };
            confirmDeleteDialog.observeResult(this).setResultListener(onResult);

            final String disabelLabel;

            // The button label follows the same oneTime rule as the dialog message, so both refer
            // to a single payment or to a whole series.
            if (payment.getFrequency().oneTime) {
                disabelLabel = Objects.requireNonNull(localeManager.getTextValue(R.string.alias_template_cancel_payment_accessibility_txt));
            } else {
                disabelLabel = Objects.requireNonNull(localeManager.getTextValue(R.string.alias_template_cancel_series_accessibility_txt));
            }
            ActionItem.ActionButtonBuilder deleteButton = new ActionItem.ActionButtonBuilder();
            deleteButton.setType(ActionItem.ActionType.DELETE);
            deleteButton.label = disabelLabel;
            deleteButton.clickListener = v -> {
                // Each click shows the same dialog instance, whose result listener was registered
                // once above.
                confirmDeleteDialog.show(getSupportFragmentManager());
            };
            addActionButton(deleteButton.build());

            // Edit is offered only when the payment is not drawn from an EmptyAccountSummary.
            if (!(payment.getBankAccount() instanceof EmptyAccountSummary)) {
                ActionItem.ActionButtonBuilder editButton = new ActionItem.ActionButtonBuilder();
                editButton.setType(ActionItem.ActionType.EDIT);
                editButton.clickListener = v -> {
                    final Intent intent = new Intent(InternalPersonToPersonReviewPayment.this, InternalPersonToPersonCreatePayment.class);
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("com.dortevik.extra.IS_THIS_AN_EDIT", true);
                    // The edit screen receives the payment and IS_THIS_AN_EDIT set to true;
                    // request code 4 ties its result to onActivityResult below.
                    bundle.putParcelable("com.dortevik.extra.PAYMENT_FOR_EDIT", payment);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 4);
                };
                addActionButton(editButton.build());
            }
        }
    }

    /**
     * Stays null unless populateDetails ran for an active payment; only the delete button's
     * listener reads it.
     */
    public ConfirmDialog confirmDeleteDialog;

    @Override
    public void onCallStartedExtras(final int requestCode, final int resultCode, final Bundle resultBundle) {
        super.onCallStartedExtras(requestCode, resultCode, resultBundle);
        // Progress dialogs are dismissed after the superclass handler runs, for every request
        // code.
        dismissProgressDialogs();
        final Intent intent = new Intent();
        switch (requestCode) {
            // Request 24 with result 200 finishes with 13, and request 25 with result 200 finishes
            // with 7, each passing on the TEXT string; result 201 on either shows that string in
            // an error dialog and keeps the screen open.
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
                        // Result 7 is also the code forwarded from the edit screen in
                        // onActivityResult.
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
        switch (requestCode) {
            case 4:
                // Only results 7 and 33 from request 4 are forwarded with their data and close
                // this screen; any other result, such as 30, leaves it open.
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
                // Other request codes go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
