/*
 * Shows one bill payment, read from the Serializable intent extra "com.dortevik.extra.PAYMENT", as
 * detail rows and actions. populate adds these rows: amount, source account, payee, recurrence,
 * dates, delivery method, non-business classification, memo and amount. For recurring payments it
 * also adds cancel and edit actions, and an image action when an image id exists. onAfterCreate
 * builds two confirmation dialogs. One sends a DeleteBillPaymentRequest for this payment; the
 * other sends a CancelBillPayScheduleRequest for the payee's schedule. When call id 6 or 7
 * succeeds, the contacts cache is marked stale and the screen finishes with result code 500 and a
 * snackbar text; the edit screen's result is passed back the same way.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountFeature;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.data.payments.NonBusinessRecord;
import app.model.payee.Payee;
import app.model.payee.Payment;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy;
import app.requests.CancelBillPayScheduleRequest;
import app.requests.DeleteBillPaymentRequest;
import app.resources.ResourceResolver;
import app.result.ResultListener;
import app.ui.util.UiHelper;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Detail screen for one bill payment taken from the extra "com.dortevik.extra.PAYMENT". Depending
 * on the payment, it offers cancel-once, cancel-series, edit and image actions.
 */
public class TorvaVikReviewPaymentActivity extends DetailsActivity
{
    /**
     * Set in populate from the intent; accountSummary is filled in on it before any row is built.
     */
    public Payment payment;
    /**
     * Confirms cancelling this payment; shown by the single delete action, or by the "cancel once"
     * action for a series.
     */
    public ConfirmDialog deletePaymentDialog;
    /**
     * Confirms cancelling the whole recurring schedule; only a series gets a button that shows it.
     */
    public ConfirmDialog deleteRecurringDialog;

    @Override
    public void onCallStartedExtras(int callId, int status, Bundle extras)
    {
        super.onCallStartedExtras(callId, status, extras);
        // Ids 6 and 7 share one handler, so both success paths give the same stale flag, result
        // code 500 and finish.
        switch (callId)
        {
            // Delete payment / cancel recurring payment
            case 6:
            case 7:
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
                        // Enable forced refresh flag
                        App.sharedInstance.appConfig.contacts.stale = true;

                        // Finish activity with result
                        final Intent result = new Intent();
                        result.putExtra("com.dortevik.extra.SNACKBAR_TEXT", extras.getString(Intent.EXTRA_TEXT));
                        setResult(500, result);
                        finish();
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
        // Get payment from intent
        payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        // Set account summary
        payment.accountSummary = App.sharedInstance.appConfig.findByCode(payment.accountId);

        // Add amount row
        addMoneyRow(
                ResourceResolver.instance.getString(R.string.alias_io_form_amount_label_txt),
                payment.amount
        );

        // Add from account number row
        String fromText = ResourceResolver.instance.getString(R.string.alias_allied_billpay_pay_from_label_txt);
        if (payment.accountSummary != null)
        {
            addAccountRow(
                    fromText,
                    payment.accountSummary
            );
        }
        else
        {
            addRow(
                    fromText,
                    payment.accountName
            );
        }

        // Add payee info if available
        if (payment.payee != null)
        {
            Payee payeeRef = payment.payee;
            String payeeText;
            // With name "Acme", account number "42" and no printable address, the text is "Acme
            // 42"; with an address it becomes "Acme 42" followed by a new line and the address.
            if (payeeRef.address == null || TextUtils.isEmpty(payeeRef.address.toString()))
            {
                payeeText = payeeRef.name + " " + payeeRef.accountNumber;
            }
            else
            {
                payeeText = payeeRef.name + " " + payeeRef.accountNumber + "\n" + payeeRef.address;
            }
            addRow(
                    ResourceResolver.instance.getString(R.string.alias_allied_billpay_pay_to_label_txt),
                    payeeText
            );
        }

        // Add recurring info only for series
        if (payment.schedule != null && payment.recurring && payment.payee != null)
        {
            NavigationPolicy option = payment.schedule.terminationCondition;
            if (option != null)
            {
                NavigationPolicy.TerminationType terminationType = option.type;
                NamedId frequency = payment.schedule.frequency;
                Object value = option.value;
                // END_DATE needs a value to format the date; otherwise it falls to the final
                // branch and shows only the termination label.
                if (terminationType == NavigationPolicy.TerminationType.END_DATE && value != null)
                {
                    addRow(
                            ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_frequency_label_txt),
                            frequency.label + "\n" + terminationType.label + ": " + DateFormatter.formatDate((Date) value)
                    );
                }
                else if (terminationType == NavigationPolicy.TerminationType.NUMBER)
                {
                    addRow(
                            ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_frequency_label_txt),
                            frequency.label + "\n" + terminationType.label + ": " + value
                    );
                }
                else
                {
                    addRow(
                            ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_frequency_label_txt),
                            frequency.label + "\n" + terminationType.label
                    );
                }
            }
        }

        // Add send/primary/alternate date row
        String sendDate, primaryDate;
        // The flag shifts which dates are shown. When it is set, the "send" line shows primaryDate
        // and the "delivered by" line shows deliveredByDate. When it is clear, "send" shows
        // sendDate and "delivered by" shows primaryDate. The dates used must be non-null.
        if (App.sharedInstance.appConfig.contacts.value.showAlternateDates)
        {
            sendDate = new StringBuilder()
                    .append(ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_send_date_label_txt))
                    .append(": ")
                    .append(DateFormatter.formatDate(payment.primaryDate.getTime()))
                    .toString();
            primaryDate = new StringBuilder()
                    .append(ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_delivered_by_date_label_txt))
                    .append(": ")
                    .append(DateFormatter.formatDate(payment.deliveredByDate.getTime()))
                    .toString();
        }
        else
        {
            sendDate = new StringBuilder()
                    .append(ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_send_date_label_txt))
                    .append(": ")
                    .append(DateFormatter.formatDate(payment.sendDate.getTime()))
                    .toString();
            primaryDate = new StringBuilder()
                    .append(ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_delivered_by_date_label_txt))
                    .append(": ")
                    .append(DateFormatter.formatDate(payment.primaryDate.getTime()))
                    .toString();
        }
        addRow(
                ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_date_label_txt),
                sendDate + "\n" + primaryDate
        );

        // Add delivery method row
        if ( ! payment.deliveryMethod.getFeeText().equalsIgnoreCase(MoneyParser.formatAmount(BigDecimal.ZERO)))
        {
            addRow(
                    ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_delivery_method_label_txt),
                    payment.deliveryMethod.label + " (" + payment.deliveryMethod.getFeeText() + ")"
            );
        }
        else
        {
            addRow(
                    ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_delivery_method_label_txt),
                    payment.deliveryMethod.label
            );
        }

        // Add non-business classification if available
        if (payment.schedule != null && payment.payee != null && App.sharedInstance.appConfig.contacts.value.nonBusinessRecords.findById(payment.payee.paymentInfo.id) != null)
        {
            NonBusinessRecord record = App.sharedInstance.appConfig.contacts.value.nonBusinessRecords.findById(payment.payee.paymentInfo.id);
            addRow(
                    ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_non_business_label_txt),
                    record.label
            );
        }

        // Add memo row
        if ( ! payment.memo.isEmpty())
        {
            addRow(
                    ResourceResolver.instance.getString(R.string.alias_allied_billpay_payment_memo_label_txt),
                    payment.memo
            );
        }

        // Populate amount rows
        addAmountRows(payment.paymentInfo);

        // Cancel and edit actions exist only for recurring payments; a one-time payment can at
        // most get the image action.
        if (payment.recurring)
        {
            addCountRow(
                    ResourceResolver.instance.getString(R.string.alias_global_payments_cancelbutton_txt),
                    1
            );

            // Add first generic delete action
            ActionItem.ActionButtonBuilder buttonBuilder = new ActionItem.ActionButtonBuilder();
            // The builder is reused. For a non-series payment it is added once, at the end of this
            // block, with its default label. For a series it is added with the "cancel once" label
            // and then replaced by a "cancel series" builder, which the same later addAction adds.
            // So a series gets two delete actions and any other recurring payment gets one.
            buttonBuilder.setType(ActionItem.ActionType.DELETE);
            buttonBuilder.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    deletePaymentDialog.show(getSupportFragmentManager());
                }
            };

            // Customize cancel once button if this is a series
            if (payment.isSeries())
            {
                buttonBuilder.setLabel(R.string.alias_io_form_dialog_cancel_once_button_txt);
                addAction(buttonBuilder.build());

                // Add second delete action to cancel series
                buttonBuilder = new ActionItem.ActionButtonBuilder();
                buttonBuilder.setType(ActionItem.ActionType.DELETE);
                buttonBuilder.setLabel(R.string.alias_io_form_dialog_cancel_series_button_txt);
                buttonBuilder.clickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        deleteRecurringDialog.show(getSupportFragmentManager());
                    }
                };
            }
            addAction(buttonBuilder.build());

            // Add edit action
            ActionItem.ActionButtonBuilder editBuilder = new ActionItem.ActionButtonBuilder();
            editBuilder.setType(ActionItem.ActionType.EDIT);
            editBuilder.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Same eligibility rule as the payee screen: at least one account with
                    // PICTURE_PAYMENT, otherwise error code 302.
                    if (App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT).isEmpty())
                    {
                        showErrorCode(302);
                    }
                    else
                    {
                        // Open the payment editor
                        Intent dialogIntent = new Intent(TorvaVikReviewPaymentActivity.this, TorvaVikCreatePaymentActivity.class);
                        dialogIntent.putExtra("extra.PAYMENT", payment);
                        // Request code 1 is the only code onActivityResult checks for a
                        // passed-back snackbar text.
                        startActivityForResult(dialogIntent, 1);
                    }
                }
            };
            addAction(editBuilder.build());
        }

        // The image action does not depend on recurrence. imageId is passed under
        // "com.dortevik.extra.ID", which the image screen uses to request the picture.
        if (payment.imageId != null)
        {
            ActionItem.ActionButtonBuilder imageBuilder = new ActionItem.ActionButtonBuilder();
            imageBuilder.setType(ActionItem.ActionType.REVIEW_IMAGE);
            imageBuilder.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent dialogIntent = new Intent(TorvaVikReviewPaymentActivity.this, TorvaVikReviewImageActivity.class);
                    dialogIntent.putExtra("com.dortevik.extra.ID", payment.imageId);
                    // Started without a result, so nothing returns from the image screen to this
                    // activity.
                    startActivity(dialogIntent);
                }
            };
            addAction(imageBuilder.build());
        }
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState)
    {
        // Cancel payment dialog
        deletePaymentDialog = ConfirmDialog.create(getSupportFragmentManager(), "confirm_delete_payment", UiHelper.createCancelPaymentDialog());

        // Cancel recurring payment dialog
        ConfirmDialogBuilder deleteRecurringBuilder = new ConfirmDialogBuilder();
        deleteRecurringBuilder.cancelable = true;
        deleteRecurringBuilder.configure(
                R.string.alias_io_form_cancel_payment_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt
        );
        deleteRecurringDialog = ConfirmDialog.create(getSupportFragmentManager(), "confirm_delete_recurring", deleteRecurringBuilder);

        // Handler for cancel payment confirmation dialog
        ResultListener<ConfirmDialog.DialogResult> cancelPaymentListener = new ResultListener<ConfirmDialog.DialogResult>()
        {
            @Override
            public void onResult(ConfirmDialog.DialogResult result)
            {
                // Only POSITIVE triggers a request; any other result is ignored by both listeners.
                switch (result)
                {
                    case POSITIVE:
                    {
                        // Make the call
                        callManager.send(false, new DeleteBillPaymentRequest(payment.paymentId), false);
                        break;
                    }
                }
            }
        };

        // Handler for cancel recurring payment confirmation dialog
        ResultListener<ConfirmDialog.DialogResult> cancelRecurringListener = new ResultListener<ConfirmDialog.DialogResult>()
        {
            @Override
            public void onResult(ConfirmDialog.DialogResult result)
            {
                switch (result)
                {
                    case POSITIVE:
                    {
                        // Make the call
                        callManager.send(false, new CancelBillPayScheduleRequest(payment.payee.payeeId), false);
                        break;
                    }
                }
            }
        };
        // Both listeners are attached on every onAfterCreate, so they always refer to the current
        // activity and its payment field.
        deletePaymentDialog.attach(this).setResultListener(cancelPaymentListener);
        deleteRecurringDialog.attach(this).setResultListener(cancelRecurringListener);
    }

    @Override
    public String getScreenTitle()
    {
        return ResourceResolver.instance.getString(R.string.alias_allied_billpay_screentitle_reviewpayment_txt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // If the payment was saved, pass its message back and finish
        if (requestCode == 1 && data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null)
        {
            setResult(500, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The amount row of the payment (none without an amount). */
    public final void addAmountRows(Payment paymentInfo)
    {
        if (paymentInfo != null && paymentInfo.amount != null)
        {
            addAmountRow(ResourceResolver.instance.getString(R.string.alias_scheduletransfer_amountdisplay_txt), paymentInfo.amount);
        }
    }
}
