/*
 * Shows one scheduled bill payment taken from an intent extra. It resolves the source account
 * nickname, the payee account number, the schedule options and the delivery day against the cached
 * profile config. It then adds edit and delete actions chosen by the payment's editable, recurring
 * and nextEditable flags. Edits open BillPayIpayCreatePayment with resubmit and next-only flags.
 * Deletes go through one of three confirm dialogs that onStart attaches, each sending a
 * DeleteBillPayRequest. A 200 for request code 10 and a result of 1 from the edit screen both end
 * with result code 1 and this screen closing.
 */
package com.dortevik.app.billpayipay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.ui.util.UiHelper;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.billpay.Account;
import app.core.api.model.billpay.BillPayIpayDeliveryDay;
import app.core.api.model.billpay.BillPayIpayFrequency;
import app.core.api.model.billpay.BillPayment;
import app.requests.DeleteBillPayRequest;
import app.resources.ResourceResolver;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;
import app.util.DialogHelper;

import java.text.DateFormat;
import java.util.List;

public class BillPayIpayReviewPayment extends DetailsActivity
{
    /**
     * Code 10 is matched in onCallStartedExtras; 1 tags the edit screen in onActivityResult.
     */
    private final static int UPDATE_EDIT_OR_DELETE = 10,
                             REQUEST_ID_EDITPAYMENT = 1;

    /**
     * All three are assigned in onStart; the delete buttons built in populateScreen only show
     * them.
     */
    public ConfirmDialog deleteSingleDialog;
    public ConfirmDialog deleteSeriesDialog;
    public ConfirmDialog deleteNextDialog;
    /**
     * Set in populateScreen; the dialog listeners and editPayment send this same object.
     */
    public BillPayment   payment;
    /**
     * Built once per activity instance and used for every date line.
     */
    public final java.text.DateFormat dateFormat =  DateFormatter.getDateFormat();

    @Override
    public String getScreenTitle()
    {
        return ResourceResolver.instance.getString(R.string.alias_dashboard_screentitlereviewbillpayment_txt);
    }

    @Override
    public void populateScreen()
    {
        payment = (BillPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        addDetail(ResourceResolver.instance.getString(
                R.string.alias_billpayipay_create_payment_amount_label_txt), payment.amount);

        // Stays empty unless a profile account matches, and that decides whether the second pass
        // below runs.
        String sourceAccount = "";

        //List to match included account number to account nickname
        List<Account> billPayAccounts = App.sharedInstance.appConfig.profile.value.accounts;
        // First pass matches sourceAccountId against each account number and stops at the first
        // match.
        for (int i=0; i < billPayAccounts.size(); ++i)
        {
            if (billPayAccounts.get(i).accountNumber.equals(payment.sourceAccountId))
            {
                sourceAccount = billPayAccounts.get(i).nickname;
                break;
            }
        }
        // The second pass matches sourceAccountNumber instead and has no break, so with several
        // matches the last nickname wins. An empty nickname found in the first pass also leads
        // here.
        if(sourceAccount.isEmpty()) //if not on the list then we likely have account number
        {
            for (Account billPayAccount : billPayAccounts)
            {
                if (billPayAccount.accountNumber.equals(payment.sourceAccountNumber))
                {
                    sourceAccount = billPayAccount.nickname;
                }
            }
        }
        // The account number is always appended: nickname "Main" with number "1234" gives "Main
        // 1234", and with no match the line is " 1234".
        sourceAccount = new StringBuilder().append(sourceAccount).append(" ").append(payment.sourceAccountNumber).toString();

        addDetail(ResourceResolver.instance.getString(
                R.string.alias_billpayipay_create_payment_label_from_txt), sourceAccount);

        String payeeName = "";
        // payeeName ends up holding the payee's account number, or stays empty when findPayee
        // returns null; the combined display line goes into payeeAccountNumber.
        if ( App.sharedInstance.appConfig.profile.value.findPayee(payment.payeeId) != null)
        {
            payeeName = App.sharedInstance.appConfig.profile.value.findPayee(payment.payeeId).accountNumber;
        }

        String payeeAccountNumber = payment.getPayeeName() + " " + payeeName;
        addDetail(ResourceResolver.instance.getString(
                R.string.alias_billpayipay_create_payment_label_to_txt), payeeAccountNumber);

        addDetail(ResourceResolver.instance.getString(R.string.alias_billpayipay_create_payment_label_payment_type_txt),
                (CharSequence) payment.paymentType);

        // Collects one "label: day" line, ending in a newline, per non-boa schedule option, for
        // the frequency detail below.
        StringBuilder frequencyBuilder = new StringBuilder();
        int boaFrequency = -1;
        //Check for Boa and get Delivery day
        for(int f = 0; f < payment.schedule.options.size(); ++f)
        {
            // schedule.options and scheduleValues are read by the same index, so scheduleValues
            // needs at least as many entries as there are options.
            BillPayIpayFrequency frequency = payment.schedule.options.get(f);
            // An option whose id is "boa", in any letter case, is left out of this list; its index
            // is kept for a separate delivery-day detail, and with several such options the last
            // index wins.
            if(!frequency.id.equalsIgnoreCase("boa"))
            {
                // The stored value is wrapped in AccountId so it can be compared with each
                // delivery day's id; the first matching day supplies the label, and an option with
                // no matching day adds nothing.
                AccountId accountId = new AccountId(payment.scheduleValues.get(f));

                String deliveryDay = null;
                for(BillPayIpayDeliveryDay day : frequency.options)
                {
                    if(day.id.equals(accountId))
                    {
                        deliveryDay = day.label;
                        break;
                    }
                }

                if(deliveryDay != null)
                {
                    frequencyBuilder.append(frequency.label).append(": ").append(deliveryDay).append("\n");
                }
            }else
            {
                boaFrequency = f;
            }
        }

        // The collected option lines appear only for a recurring payment with an end condition;
        // otherwise only the schedule label is shown.
        if ((payment.endCondition != null && payment.recurring))
        {
            // The count is shown only when paymentCount is non-empty and the end condition code is
            // "UntilTotalPaymentsMade". Example: schedule label "Monthly", one option line "Day:
            // 15", end label "Until" and count "6" give "Monthly\nDay: 15\nUntil: 6".
            if ((!TextUtils.isEmpty(payment.paymentCount)) && (payment.endCondition.getId().code.equals("UntilTotalPaymentsMade")))
            {
                addDetail(ResourceResolver.instance.getString(R.string.alias_billpayipay_create_payment_label_frequency_txt),
                        new StringBuilder().append(payment.schedule.label).append("\n").append(frequencyBuilder).append(
                                payment.endCondition.label).append(": ").append(payment.paymentCount).toString());
            }
            else
            {
                addDetail(ResourceResolver.instance.getString(R.string.alias_billpayipay_create_payment_label_frequency_txt),
                        new StringBuilder().append(payment.schedule.label).append("\n").append(frequencyBuilder).append(
                                payment.endCondition.label).toString());
            }
        }
        else
        {
            addDetail(ResourceResolver.instance.getString(R.string.alias_billpayipay_create_payment_label_frequency_txt),
                    (CharSequence) payment.schedule.label);
        }

        //Boa we have to display DeliveryDay
        if(boaFrequency > -1)
        {
            // Same lookup as in the loop above, but without a break, so the last matching day's
            // label is used; no match adds no detail.
            BillPayIpayFrequency frequency = payment.schedule.options.get(boaFrequency);
            AccountId accountId = new AccountId(payment.scheduleValues.get(boaFrequency));

            String deliveryDay = null;
            for(BillPayIpayDeliveryDay day : frequency.options)
            {
                if(day.id.equals(accountId))
                {
                    deliveryDay = day.label;
                }
            }

            if(deliveryDay != null)
            {
                addDetail(ResourceResolver.instance.getString(R.string.alias_billpayipay_payment_label_delivery_day_txt),
                        deliveryDay);
            }
        }

        String paymentDate = null;
        String deliveryDate = null;
        // The profile's deliverByDateModel flag decides which date leads and how both are
        // labelled.
        boolean hasEstimatedDate = App.sharedInstance.appConfig.profile.value.deliveryInfo.deliverByDateModel;
        if(hasEstimatedDate)
        {
            // With the flag set, the delivered-by line uses deliveryDate and the estimated send
            // line uses sendDate.
            paymentDate = new StringBuilder().append(
                    ResourceResolver.instance.getString(R.string.alias_billpayipay_create_payment_label_delivered_by_date_txt)
            ).append(": ").append(dateFormat.format(payment.deliveryDate)).toString();
            deliveryDate = new StringBuilder()
                    .append(ResourceResolver.instance.getString(
                            R.string.alias_billpayipay_create_payment_label_estimated_send_date_txt
                    )).append(": ").append(dateFormat.format(payment.sendDate)).toString();

        }else
        {
            // Without it, the start date line uses sendDate and the delivery date line uses
            // deliveryDate.
            paymentDate = new StringBuilder()
                    .append(ResourceResolver.instance.getString(
                            R.string.alias_billpayipay_create_payment_label_start_date_txt)
                    ).append(": ").append(dateFormat.format(payment.sendDate)).toString();
            deliveryDate = new StringBuilder()
                    .append(ResourceResolver.instance.getString(
                            R.string.alias_billpayipay_create_payment_label_delivery_date_txt)
                    ).append(": ").append(dateFormat.format(payment.deliveryDate)).toString();

        }

        String dateDisplay = null;
        if(paymentDate != null && deliveryDate != null)
        {
            dateDisplay = paymentDate + "\n" + deliveryDate;
        }else if(paymentDate != null)
        {
            dateDisplay = paymentDate;
        }else if(deliveryDate != null)
        {
            dateDisplay = deliveryDate;
        }
        addDetail(ResourceResolver.instance.getString(
                R.string.alias_billpay_payment_date_label_txt), dateDisplay);

        // Add in memo if there is one
        String memo = payment.memo;
        if(memo != null && !memo.isEmpty())
        {
            addDetail(ResourceResolver.instance.getString(
                    R.string.alias_billpayipay_create_payment_label_memo_txt),
                    (CharSequence) payment.memo);
        }

        // The payment's notice is passed to setMessage as it is.
        setMessage(payment.notice);

        // A payment that is not editable gets no action group and no buttons.
        if (payment.editable)
        {
            // Payment Edit (next only) button
            ActionItem.ActionButtonBuilder editSingleButtonBuilder = new ActionItem.ActionButtonBuilder();
            editSingleButtonBuilder.setType(ActionItem.ActionType.EDIT);
            editSingleButtonBuilder.onClick = (v) -> {
                // Only this edit button tracks event 2105 before editing; the edit-all button does
                // not.
                UiHelper.getInstanceOrDefault().trackEvent(2105);
                editPayment(true);
            };

            // Payment Edit All button
            ActionItem.ActionButtonBuilder editSeriesButtonBuilder = new ActionItem.ActionButtonBuilder();
            editSeriesButtonBuilder.setType(ActionItem.ActionType.EDIT);
            editSeriesButtonBuilder.setLabel(R.string.alias_billpayipay_dialog_all_label_txt);
            editSeriesButtonBuilder.onClick = (v) -> {
                editPayment(false);
            };

            // Payment Delete SINGLE Link
            ActionItem.ActionButtonBuilder deleteSingleButtonBuilder = new ActionItem.ActionButtonBuilder();
            deleteSingleButtonBuilder.setType(ActionItem.ActionType.DELETE);

            // Payment Delete All button
            ActionItem.ActionButtonBuilder deleteSeriesButtonBuilder = new ActionItem.ActionButtonBuilder();
            deleteSeriesButtonBuilder.setType(ActionItem.ActionType.DELETE);
            deleteSeriesButtonBuilder.setLabel(R.string.alias_billpayipay_dialog_all_label_txt);
            deleteSeriesButtonBuilder.onClick = (v) -> deleteSeriesDialog.show(getSupportFragmentManager());

            // The group is added before the actions of whichever case applies below.
            addActionGroup(ResourceResolver.instance.getString(R.string.alias_global_payments_cancelbutton_txt), 1);

            // Recurring and nextEditable gives four actions: edit next (next-only true), edit all
            // (next-only false), delete next through deleteNextDialog and delete all through
            // deleteSeriesDialog.
            if (payment.recurring && payment.nextEditable)
            {
                // Recurring series: act on the next payment only or on the whole series
                editSingleButtonBuilder.setLabel(R.string.alias_billpayipay_dialog_next_label_txt);
                addAction(editSingleButtonBuilder.build());
                addAction(editSeriesButtonBuilder.build());

                deleteSingleButtonBuilder.setLabel(R.string.alias_billpayipay_dialog_delete_next_payment_only_txt);
                deleteSingleButtonBuilder.onClick = (v) -> deleteNextDialog.show(getSupportFragmentManager());
                addAction(deleteSingleButtonBuilder.build());
                addAction(deleteSeriesButtonBuilder.build());
            }
            else if (!payment.recurring)
            {
                // A single payment gets one edit, still sent with next-only true, and one delete
                // through deleteSingleDialog.
                addAction(editSingleButtonBuilder.build());
                deleteSingleButtonBuilder.setLabel(R.string.alias_global_delete_button_label_txt);
                deleteSingleButtonBuilder.onClick = (v) -> deleteSingleDialog.show(getSupportFragmentManager());
                addAction(deleteSingleButtonBuilder.build());
            }
            else
            {
                // A recurring payment without nextEditable gets only edit all and delete all,
                // relabelled with the plain edit and delete texts.
                editSeriesButtonBuilder.setLabel(R.string.alias_global_edit_button_label_txt);
                addAction(editSeriesButtonBuilder.build());

                deleteSeriesButtonBuilder.setLabel(R.string.alias_global_delete_button_label_txt);
                addAction(deleteSeriesButtonBuilder.build());
            }
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Each dialog is attached under its own tag; seriesFm and nextFm below come from the same
        // getSupportFragmentManager call.
        FragmentManager fm =  getSupportFragmentManager();

        ConfirmDialogBuilder singleDeleteDialogBuilder = new ConfirmDialogBuilder();
        singleDeleteDialogBuilder.cancelable = true;
        singleDeleteDialogBuilder.style = 1;
        DialogHelper.applyTexts(singleDeleteDialogBuilder,
                R.string.alias_billpayipay_dialog_delete_payment_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        deleteSingleDialog = ConfirmDialog.attach(fm, "delete_single_dialog", singleDeleteDialogBuilder);


        FragmentManager seriesFm =  getSupportFragmentManager();
        ConfirmDialogBuilder seriesDeleteDialogBuilder = new ConfirmDialogBuilder();
        seriesDeleteDialogBuilder.cancelable = true;
        seriesDeleteDialogBuilder.style = 1;
        DialogHelper.applyTexts(seriesDeleteDialogBuilder,
                R.string.alias_billpayipay_dialog_delete_entire_series_only_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        deleteSeriesDialog = ConfirmDialog.attach(seriesFm, "delete_series_dialog", seriesDeleteDialogBuilder);


        FragmentManager nextFm =  getSupportFragmentManager();
        ConfirmDialogBuilder nextDeleteDialogBuilder = new ConfirmDialogBuilder();
        nextDeleteDialogBuilder.cancelable = true;
        nextDeleteDialogBuilder.style = 1;
        // In this dialog the all and next labels fill the two button slots that the other dialogs
        // give to confirm and cancel.
        DialogHelper.applyTexts(nextDeleteDialogBuilder,
                R.string.alias_billpayipay_dialog_delete_next_payment_only_txt,
                R.string.alias_billpayipay_dialog_all_label_txt,
                R.string.alias_billpayipay_dialog_next_label_txt);
        deleteNextDialog = ConfirmDialog.attach(nextFm, "delete_next_dialog", nextDeleteDialogBuilder);

        // Ordinal 0 sends DeleteBillPayRequest with false for the shown payment; other results do
        // nothing.
        rx.functions.Action1<ConfirmDialog.DialogResult> singleDialogListener = (result -> {
            switch (result.ordinal())
            {
                case 0:
                    callManager
                        .execute(false, new DeleteBillPayRequest(false, payment), false);
                    break;
            }
        });

        deleteSingleDialog.results(this).subscribe(singleDialogListener);
        // The series dialog reuses the single-payment listener, so confirming either one sends the
        // same request with false.
        deleteSeriesDialog.results(this).subscribe(singleDialogListener);

        // The next-payment dialog sends a delete with false for ordinal 0 (All) and a delete with
        // true for ordinal 1 (Next).
        rx.functions.Action1<ConfirmDialog.DialogResult> nextDialogListener = (result -> {
            switch (result.ordinal())
            {
                case 0:
                    callManager
                            .execute(false, new DeleteBillPayRequest(false, payment), false);
                    break;
                case 1:
                    callManager
                            .execute(false, new DeleteBillPayRequest(true, payment), false);
                    break;
            }
        });

        deleteNextDialog.results(this).subscribe(nextDialogListener);
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle data)
    {
        super.onCallStartedExtras(requestCode, resultCode, data);
        switch (requestCode)
        {
            case UPDATE_EDIT_OR_DELETE:
                switch (resultCode)
                {
                    // The profile that populateScreen read accounts, payees and delivery info from
                    // is marked stale. Then EXTRA_TEXT is passed back as RESULT_TEXT with result
                    // code 1.
                    case 200:
                        // update config object
                        App.sharedInstance.appConfig.profile.stale = true;

                        Intent upgrade = new Intent();
                        // Set the intent extras info to the received data
                        upgrade.putExtra("com.dortevik.extra.RESULT_TEXT",
                                data.getString(Intent.EXTRA_TEXT));
                        // Set the result of this activity to the request intent
                        setResult(1, upgrade);
                        // close this activity
                        finish();
                        break;
                    // A 201 shows the EXTRA_TEXT message and sets no result; other result codes
                    // are ignored.
                    case 201:
                        showError(data.getString(Intent.EXTRA_TEXT),  false);
                        break;
                }
                break;
        }
    }

    public final void editPayment(boolean isNextOnly)
    {
        // The payment goes to BillPayIpayCreatePayment with RESUBMIT set. NEXT_ONLY carries
        // isNextOnly, which is true from the edit-next and single-payment buttons and false from
        // edit all.
        Intent editIntent = new Intent(this, BillPayIpayCreatePayment.class);
        editIntent.putExtra("com.dortevik.extra.PAYMENT", payment);
        editIntent.putExtra("com.dortevik.extra.RESUBMIT", true);
        editIntent.putExtra("com.dortevik.extra.NEXT_ONLY", isNextOnly);
        startActivityForResult(editIntent, REQUEST_ID_EDITPAYMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_ID_EDITPAYMENT:
                switch (resultCode)
                {
                    // Result 1 from the edit screen is passed on with its data and this screen
                    // closes; other results leave it open.
                    case 1:
                        setResult(1, data);
                        finish();
                        break;
                }
                break;
            // Other request codes go to the base class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
