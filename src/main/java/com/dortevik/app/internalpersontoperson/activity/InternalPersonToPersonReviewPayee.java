/*
 * Shows one payee taken from the intent: its name as the subtitle, then nickname, account number
 * and account type. When the shared scheduled-payment cache holds processed payments to that
 * payee, it also shows the amount and date of the first one. The delete button asks for
 * confirmation in a dialog, then logs an event and runs a payee delete request through
 * callManager; the edit button opens InternalPersonToPersonCreatePayee with request code 12.
 * onCallStartedExtras turns request 18's outcome into result 11 or an error dialog, and
 * onActivityResult passes the edit screen's result back to this screen's caller before finishing.
 */
package com.dortevik.app.internalpersontoperson.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.bank.client.model.identity.AccountId;
import app.payments.model.Payee;
import app.payments.model.ScheduledPayment;
import app.ui.util.UiHelper;
import app.requests.PayeeDeleteRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.MoneyParser;
import app.core.util.format.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InternalPersonToPersonReviewPayee extends DetailsActivity {

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_payee_details_title_txt);
    }

    @Override
    public void populateDetails() {
        final ResourceResolver localeManager = ResourceResolver.instance;

        // The payee extra must be present; it is dereferenced on the next line with no null check,
        // so a missing extra throws NullPointerException.
        final Payee payee = getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");
        // String concatenation turns a null first or last name into the text "null".
        setSubtitle(payee.getFirstName() + " " + payee.getLastName());

        // The nickname row is added only for a non-empty nickname, while the account number row
        // always follows and the account type row needs a non-null account object.
        if(!TextUtils.isEmpty(payee.getNickname()))
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_create_payee_nickname_txt)), payee.getNickname());
        addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_create_payee_account_number_txt)), payee.getAccountNumber());
        if(payee.getAccount() != null) {
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_label_payee_account_type_txt)), payee.getAccount().getName());
        }

        // The last-transaction rows use the first processed payment in cache order, showing its
        // amount and its next date; with no match both rows are left out.
        if (findProcessedPaymentsForPayee(payee.getId()).size() > 0) {
            ScheduledPayment payment = findProcessedPaymentsForPayee(payee.getId()).get(0);
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_payee_last_transaction_amount_txt)), MoneyParser.formatCurrency(payment.getAmount()));
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_payee_last_transaction_date_txt)), DateFormatter.formatDate(payment.getNextDate()));
        }

        ActionItem.ActionButtonBuilder deleteButton = new ActionItem.ActionButtonBuilder();
        deleteButton.setType(ActionItem.ActionType.DELETE);
        deleteButton.clickListener = v -> {
            // The payee id is stored in this Bundle and read back in the confirm handler below, so
            // the key used in both places must stay the same.
            final Bundle arguments = new Bundle();
            arguments.putString("android.intent.extra.TITLE", ResourceResolver.instance.getTextValue(R.string.alias_p2p_usermsgtitledeletepayee_txt));
            arguments.putParcelable("com.dortevik.extra.PAYEE_TO_DELETE", payee.getId());

            // setCancelable(false) keeps back presses and outside taps from closing the dialog, so
            // it ends only through confirm, which deletes, or cancel, whose handler does nothing.
            new AlertDialog.Builder(this)
                    .setMessage(ResourceResolver.instance.getTextValue(R.string.alias_io_form_delete_payee_dialog_message_txt))
                    .setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonconfirm_txt), (dialog, which) -> {
                        final AccountId selectedPayeeId = arguments.getParcelable("com.dortevik.extra.PAYEE_TO_DELETE");
                        // Event 2375 is logged as soon as the user confirms, before the delete
                        // request runs, so it is recorded whatever the request's outcome.
                        UiHelper.getLogSink().logEvent(2375);
                        callManager.executeCall(false, new PayeeDeleteRequest(selectedPayeeId), false);
                    })
                    .setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt), (dialog, which) -> {
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        };
        addActionButton(deleteButton.build());

        ActionItem.ActionButtonBuilder editButton = new ActionItem.ActionButtonBuilder();
        editButton.setType(ActionItem.ActionType.EDIT);
        editButton.clickListener = v -> {
            final Bundle arguments = new Bundle();
            arguments.putString("android.intent.extra.TITLE", ResourceResolver.instance.getTextValue(R.string.alias_p2p_usermsgtitledeletepayee_txt));
            final Intent intent = new Intent(InternalPersonToPersonReviewPayee.this, InternalPersonToPersonCreatePayee.class);
            final Parcelable parcelPayee = payee;
            // The edit screen gets the same Payee plus EDIT_PAYEE set to true, and request code 12
            // routes its result to the case 12 branch of onActivityResult.
            intent.putExtra("com.dortevik.extra.PAYEE", parcelPayee);
            intent.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
            startActivityForResult(intent, 12);

        };
        addActionButton(editButton.build());
    }

    /**
     * Returns a new list in cache order, empty when nothing matches. The cache value must be a
     * non-null list of ScheduledPayment, and every payment in it needs a non-null payee and status,
     * otherwise the loop throws. The status match is exact and case-sensitive, so "processed" does
     * not count.
     */
    public final List<ScheduledPayment> findProcessedPaymentsForPayee(final AccountId payeeId) {
        final List<ScheduledPayment> result = new ArrayList<>();
        // The shared cache value is cast unchecked to a list of ScheduledPayment; payeeId must be
        // non-null because equals is called on it.
        final List<ScheduledPayment> payments = (List<ScheduledPayment>) App.sharedInstance.appConfig.journal.scheduledPayments.value;
        for (final ScheduledPayment payment : payments) {
            final AccountId storedPayeeId = payment.getPayee().getId();
            if (payeeId.equals(storedPayeeId) && payment.getStatus().equals("Processed")) {
                result.add(payment);
            }
        }
        return result;
    }

    @Override
    public void onCallStartedExtras(final int requestCode, final int resultCode, final Bundle resultBundle) {
        super.onCallStartedExtras(requestCode, resultCode, resultBundle);
        // Progress dialogs are dismissed after the superclass handler runs, for every request code
        // and not only for 18.
        dismissProgressDialogs();

        final Intent intent = new Intent();
        // Only request code 18 is handled; results other than 200 and 201 leave the screen open
        // with nothing shown.
        if (requestCode == 18) {
            switch (resultCode) {
                case 200:
                    // Result 200 copies the TEXT string into the reply and finishes with result
                    // 11; result 201 shows that string in an error dialog and keeps the screen
                    // open.
                    intent.putExtra("android.intent.extra.TEXT", resultBundle.getString("android.intent.extra.TEXT"));
                    setResult(11, intent);
                    finish();
                    break;

                case 201:
                    showErrorDialog(resultBundle.getString("android.intent.extra.TEXT"), true);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 12:
                if (resultCode == 30) {
                    setResult(30, data);
                    finish();
                    // Result 30 (payee changed) must reach the caller, not be replaced by 33.
                    break;
                }
                // falls through: any result from the edit screen also closes this screen
            case 33:
                // For example, request 12 returning 33, or any result other than 30, leaves this
                // screen with 33 and the edit screen's data.
                setResult(33, data);
                finish();
                break;
            default:
                // Request codes other than 12 and 33 go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
