/*
 * Shows one payee, read from the Serializable intent extra "com.dortevik.extra.PAYEE", as detail
 * rows and action buttons. populate adds the info, account and recurring-schedule rows, and the
 * history when payee.hasDetails is set. If the payee lacks details, onResume sends a
 * PayeeBillPaymentsRequest. Its response (call id 15) replaces the payee, writes it back into the
 * intent and appends the history rows. The delete confirmation dialog built in onAfterCreate sends
 * a DeletePayeeRequest. On success (call id 11), the screen marks the contacts cache stale and
 * finishes with result code 500 and a snackbar text. The payment and edit screens are opened for
 * results 2 and 1; when they return a snackbar text, it is passed back the same way.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountFeature;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.model.payee.Payee;
import app.model.payee.Payment;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.requests.DeletePayeeRequest;
import app.requests.PayeeBillPaymentsRequest;
import app.resources.ResourceResolver;
import app.result.ResultListener;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;

import java.util.Date;

/**
 * Detail screen for one payee: info rows, recurring schedule, payment history, and pay, edit and
 * delete actions. The payee comes from the intent extra "com.dortevik.extra.PAYEE".
 */
public class TorvaVikReviewPayeeActivity extends DetailsActivity
{
    /**
     * Set from the intent in populate and replaced by the detailed payee when call 15 succeeds.
     * Every action reads this field at click time, so it always uses the latest payee.
     */
    public Payee payee;

    /**
     * Built in onAfterCreate; the delete action only shows it, so the dialog must exist before
     * that button can be clicked.
     */
    public ConfirmDialog deletePayeeDialog;

    @Override
    public void onCallStartedExtras(int callId, int status, Bundle extras)
    {
        super.onCallStartedExtras(callId, status, extras);
        // Call id 11 is the payee deletion and 15 is the bill-payment history download; other ids
        // are left to the super call.
        switch (callId)
        {
            // Delete payee
            case 11:
            {
                switch (status)
                {
                    case 201:
                    {
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                        break;
                    }
                    case 200:
                    {
                        // Enable forced refresh flag
                        App.sharedInstance.appConfig.contacts.stale = true;

                        // Finish activity with result
                        final Intent result = new Intent();
                        result.putExtra("com.dortevik.extra.SNACKBAR_TEXT", extras.getString(Intent.EXTRA_TEXT));
                        // Result code 500 with "com.dortevik.extra.SNACKBAR_TEXT" is the same
                        // convention onActivityResult uses to pass results from child screens, so
                        // the caller handles both alike.
                        setResult(500, result);
                        finish();
                        break;
                    }
                }
                break;
            }
            // Payee bill payments
            case 15:
            {
                switch (status)
                {
                    case 201:
                    {
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), true);
                        break;
                    }
                    case 200:
                    {
                        // Update payee
                        this.payee = (Payee) extras.getSerializable("com.dortevik.intent.extra.PAYEE");

                        // Update the intent
                        getIntent().putExtra("com.dortevik.extra.PAYEE", payee);

                        // Populate history
                        populateHistory();
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void populate()
    {
        // Get payee
        Intent intent = getIntent();
        // The extra must hold a Payee; the fields below are read without a null check.
        payee = (Payee) intent.getSerializableExtra("com.dortevik.extra.PAYEE");

        // Add payee info if available
        if ( ! TextUtils.isEmpty(payee.name))
        {
            if ( payee.address != null && ! TextUtils.isEmpty(payee.address.toString()))
            {
                addTwoLineRow(
                        payee.name + " " + payee.accountNumber,
                        payee.address
                );
            }
            else
            {
                addTitleRow(
                        payee.name + " " + payee.accountNumber
                );
            }
        }

        // Add account number row
        addRow(
                ResourceResolver.instance.getString(R.string.alias_allied_billpay_payee_accountnumber_label_txt),
                payee.accountNumber
        );

        // Add recurring payment info if available
        if (payee.isRecurring())
        {
            RecurringSchedule schedule = payee.paymentInfo.schedule;
            NavigationPolicy option = schedule.terminationCondition;
            NamedId frequency = schedule.frequency;
            if (option != null && option.type == NavigationPolicy.TerminationType.END_DATE && option.value != null)
            {
                addRow(
                        ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_frequency_label_txt),
                        MoneyParser.formatAmount(payee.paymentInfo.amount) + "\n" + frequency.label + "\n" + option.type.label + ": " + DateFormatter.formatDate((Date) option.value)
                );
            }
            else if (option != null && option.type == NavigationPolicy.TerminationType.NUMBER && option.value != null)
            {
                addRow(
                        ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_frequency_label_txt),
                        MoneyParser.formatAmount(payee.paymentInfo.amount) + "\n" + frequency.label + "\n" + option.type.label + ": " + option.value
                );
            }
            else if (option != null)
            {
                addRow(
                        ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_frequency_label_txt),
                        MoneyParser.formatAmount(payee.paymentInfo.amount) + "\n" + frequency.label + "\n" + option.type.label
                );
            }
        }

        // Add header
        showHistoryHeader();

        // Add history if available
        if (payee.hasDetails)
        {
            payee.getHistory();
            populateHistory();
        }

        // Look up an existing payment for this payee
        final Payment existingPayment = App.sharedInstance.appConfig.contacts.value.getPayment(payee.payeeId);
        // When a recurring payee already has a payment, the primary action edits that payment
        // (passed as "extra.PAYMENT"). Otherwise it starts a new payment for the payee
        // ("extra.PAYEE"). These two keys lack the "com.dortevik." prefix used for the other
        // extras in this file.
        if (payee.isRecurring() && existingPayment != null)
        {
            // Add recurrence action
            ActionItem.ActionButtonBuilder recurrenceBuilder = new ActionItem.ActionButtonBuilder();
            recurrenceBuilder.setType(ActionItem.ActionType.RECURRENCE);
            recurrenceBuilder.clickListener = view ->
            {
                // The payment screen opens only if at least one account has the PICTURE_PAYMENT
                // feature; otherwise error code 302 is shown. The pay action below shows an
                // eligibility message instead.
                if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty())
                {
                    showErrorCode(302);
                }
                else
                {
                    // Open the payment screen
                    Intent dialogIntent = new Intent(TorvaVikReviewPayeeActivity.this, TorvaVikCreatePaymentActivity.class);
                    dialogIntent.putExtra("extra.PAYMENT", existingPayment);
                    // Request code 2 is the payment screen; onActivityResult finishes this screen
                    // when the payment screen returns a snackbar text.
                    startActivityForResult(dialogIntent, 2);
                }
            };
            addAction(recurrenceBuilder.build());
        }
        else
        {
            // Add payment action
            ActionItem.ActionButtonBuilder payBuilder = new ActionItem.ActionButtonBuilder();
            payBuilder.setType(ActionItem.ActionType.PAY);
            payBuilder.clickListener = view ->
            {
                if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty())
                {
                    showErrorMessage(ResourceResolver.instance.getString(R.string.alias_allied_billpay_error_account_eligibility_txt));
                }
                else
                {
                    // Open the payment screen
                    Intent dialogIntent = new Intent(TorvaVikReviewPayeeActivity.this, TorvaVikCreatePaymentActivity.class);
                    dialogIntent.putExtra("extra.PAYEE", payee);
                    startActivityForResult(dialogIntent, 2);
                }
            };
            addAction(payBuilder.build());
        }

        // Add edit action
        ActionItem.ActionButtonBuilder editBuilder = new ActionItem.ActionButtonBuilder();
        editBuilder.setType(ActionItem.ActionType.EDIT);
        editBuilder.clickListener = view ->
        {
            if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty())
            {
                showErrorCode(302);
            }
            else
            {
                // Open the payee editor
                Intent dialogIntent = new Intent(TorvaVikReviewPayeeActivity.this, TorvaVikCreatePayeeActivity.class);
                dialogIntent.putExtra("com.dortevik.extra.PAYEE", payee);
                // Request code 1 is the payee editor, handled in onActivityResult in the same way
                // as code 2.
                startActivityForResult(dialogIntent, 1);
            }
        };
        addAction(editBuilder.build());

        // Add delete action
        ActionItem.ActionButtonBuilder deleteBuilder = new ActionItem.ActionButtonBuilder();
        deleteBuilder.setType(ActionItem.ActionType.DELETE);
        // No eligibility check here, unlike the other actions; deletion still has to be confirmed
        // in the dialog.
        deleteBuilder.clickListener = view -> deletePayeeDialog.show(getSupportFragmentManager());
        addAction(deleteBuilder.build());
    }

    /**
     * Appends history rows after what is already shown. With no payments it adds one row with an
     * empty label and the "history empty" text. Otherwise it adds one row per payment with its id,
     * formatted primary date and formatted amount. The header call at the end does nothing if
     * populate already added the header.
     */
    public final void populateHistory()
    {
        // Add history items
        if (payee.getHistory().size() == 0)
        {
            addRow(
                    "",
                    ResourceResolver.instance.getString(R.string.alias_history_empty_view_description_txt)
            );
        }
        else
        {
            for (Payment item : payee.getHistory())
            {
                addHistoryRow(
                        item.id,
                        DateFormatter.formatDate(item.primaryDate.getTime()),
                        MoneyParser.formatAmount(item.amount)
                );
            }
        }

        // Add header if needed
        if ( ! payee.getHistory().isEmpty())
        {
            showHistoryHeader();
        }
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState)
    {
        // Delete payee confirmation dialog
        ConfirmDialogBuilder deletePayeeBuilder = new ConfirmDialogBuilder();
        deletePayeeBuilder.cancelable = true;
        deletePayeeBuilder.configure(
                R.string.alias_io_form_delete_payee_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt
        );
        // Created under the tag "confirm_delete_payee" on the support fragment manager; the
        // listener is attached separately below.
        deletePayeeDialog = ConfirmDialog.create(getSupportFragmentManager(), "confirm_delete_payee", deletePayeeBuilder);

        // Handler for delete payee confirmation dialog
        ResultListener<ConfirmDialog.DialogResult> deletePayeeListener = (result) ->
        {
            // Only a POSITIVE result sends the request; any other result just closes the dialog.
            if (result == ConfirmDialog.DialogResult.POSITIVE)
            {
                // Track event
                UiHelper.getInstanceOrDefault().trackEvent(2178);

                // Make the call
                callManager.send(false, new DeletePayeeRequest(payee.payeeId), false);
            }
        };
        // Runs on every onAfterCreate, so the listener always refers to the current activity
        // instance.
        deletePayeeDialog.attach(this).setResultListener(deletePayeeListener);
    }

    @Override
    public String getScreenTitle()
    {
        return ResourceResolver.instance.getString(R.string.alias_allied_billpay_screentitle_reviewpayee_txt);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Check for given payee but missing payments
        if ( ! isProgressShowing() && ! payee.hasDetails)
        {
            // Download request
            callManager.send(false, new PayeeBillPaymentsRequest(payee, App.sharedInstance.appConfig.contacts.value.showAlternateDates), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes 1 and 2 behave the same and do not call super; only other codes reach the base
        // handler.
        switch (requestCode)
        {
            case 2:
            {
                // If a payment was saved, pass its message back and finish
                if (data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null)
                {
                    setResult(500, data);
                    finish();
                }
                break;
            }
            case 1:
            {
                // If the payee was saved, pass its message back and finish
                if (data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null)
                {
                    setResult(500, data);
                    finish();
                }
                break;
            }
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /** Whether the history header row was added. */
    public boolean historyHeaderShown;

    /** Adds the header row above the payment history, once. */
    public final void showHistoryHeader()
    {
        if (!historyHeaderShown)
        {
            historyHeaderShown = true;
            addHeader(ResourceResolver.instance.getString(R.string.alias_allied_billpay_tabtitle_history_txt));
        }
    }
}
