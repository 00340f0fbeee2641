/*
 * Shows one payment for review as rows of labels and values, and offers the actions its codes
 * allow. buildContent reads the payment from the launching intent, fills in payee details from the
 * session's payee list, and picks rows by whether the payment is a batch (it has a payment
 * request) or came from a file (it is locked). Approve submits a request at once, deny and delete
 * first collect a reason in a dialog, and edit opens a create screen. Request results come back
 * through onCallStartedExtras, and success finishes this screen with a snackbar text. Batch
 * entries are fetched in onResume when missing and drawn by showBatchPayees; the dialog state is
 * kept across pause and recreation in fields and the saved bundle.
 */
package com.dortevik.app.fenberia.standard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.App;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment;
import com.dortevik.firstunited.R;

import app.ui.util.UiHelper;
import payments.model.PaymentItem;
import payments.model.PaymentRequest;
import payments.model.PaymentEvent;
import payments.model.Payee;
import payments.model.Payment;
import app.requests.ApproveBatchRequest;
import app.requests.RetailBatchPaymentDetailsRequest;
import app.requests.DeletePayment;
import app.requests.DenyPaymentRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * Displays a payment for review and offers the actions allowed on it:
 * approve, deny, delete and edit.
 */
public class FenbeRiaReviewPayment extends DetailsActivity
{
    public final DateFormat dateFormat = DateFormatter.getDateFormat();
    public final NumberFormat currencyFormat = MoneyParser.getCurrencyFormat();

    /**
     * Tells showReasonDialog which action the dialog confirms: 1 means deny and needs a non-empty
     * reason, 2 means delete and takes the reason as typed. It is saved and restored with the
     * instance state so onResume can rebuild the same dialog.
     */
    public int dialogId;
    /**
     * Text of the reason dialog, kept current on every keystroke so it survives recreation;
     * cancelling the dialog sets it back to an empty string.
     */
    public String reason;
    /**
     * Set from the intent extra in buildContent and from the saved bundle in
     * onRestoreInstanceState; every row, button and request reads it.
     */
    public Payment payment;
    /**
     * The reason dialog shown most recently, kept so onPause can dismiss it.
     */
    public AlertDialog reasonDialog;
    /**
     * True from the moment the reason dialog opens until it is cancelled or its action is
     * submitted. onPause dismisses the dialog without clearing this flag, so onResume opens it
     * again.
     */
    public boolean dialogShowing;
    /**
     * Stops onResume from adding the batch entries a second time once showBatchPayees has run.
     */
    public boolean payeesShown;

    //------------------------------------------------------------------------------
    @Override
    public String getScreenTitle()
    {
        return ResourceResolver.instance.getString(R.string.alias_dashboard_screentitleretailplus_reviewpayment_txt);
    }

    //------------------------------------------------------------------------------
    @Override
    public void buildContent()
    {
        // Get the passed in Payment Object
        payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        // This payee object is changed in place below, so every later row reads the merged values.
        Payee payee = payment.payee;

        // Find the matching Payee and overwrite all settable values
        for (Payee p : App.instance.appConfig.sessions.value.payees)
        {
            // Payees are matched by account number only; the loop stops at the first match. If no
            // session payee matches, the payee keeps the values that came with the intent.
            if (p.accountNumber.equals(payee.accountNumber))
            {
                payee.nickname = p.nickname;
                payee.email = p.email;
                payee.phone = p.phone;
                payee.contact = p.contact;
                payee.address = p.address;
                payee.routingNumber = p.routingNumber;
                break;
            }
        }

        // Amount, or credit and debit totals for batches and files
        boolean bIsBatch = payment.hasPaymentRequest();
        // A payment can be both a batch and from a file; in that case the file branches below take
        // priority wherever both are tested.
        boolean bIsFromFile = payment.isLocked;

        // Batches and files get two labelled lines, credit total then debit total, in one amount
        // row, and not a single amount.
        if (bIsBatch || bIsFromFile)
        {
            String totalCreditAmount = ResourceResolver.instance.getString(R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt) + ": ";
            String totalDebitAmount = ResourceResolver.instance.getString(R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt) + ": ";

            // For files both totals come from the payment itself; for batches they come from its
            // payment request.
            totalCreditAmount += bIsFromFile ?
                currencyFormat.format(payment.feeAmount) :
                currencyFormat.format(payment.paymentRequest.amount);
            totalDebitAmount += bIsFromFile ?
                currencyFormat.format(payment.amount) :
                currencyFormat.format(payment.paymentRequest.fee);

            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_amount_label_txt),
                totalCreditAmount + "\n" + totalDebitAmount);
        }
        else
        {
            // Building the decimal from String.valueOf keeps the printed form of total, so a total
            // printed as 12.5 becomes exactly 12.5.
            BigDecimal the_amount = new BigDecimal(String.valueOf(payment.total));
            addAmountRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_amount_label_txt), the_amount);
        }

        // The second row names the file, the batch group or the payee, depending on the kind of
        // payment.
        if (bIsFromFile)
        {
            addRow(ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_file_name_display_txt), payment.memo);
        }
        else if (bIsBatch)
        {
            addRow(ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_batch_group_display_txt),
                payment.paymentRequest.reference);
        }
        else
        {
            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_payee_label_txt), payment.payee.requestEmail);
        }

        if (bIsFromFile)
        {
            addRow(ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_batch_count_display_txt),
               String.valueOf(payment.recurrenceCount));
        }
        else
        {
            addRow(ResourceResolver.instance.getString(R.string.alias_retail_plus_review_payment_reference_id_txt), payment.payee.country);
        }

        // These four detail rows appear only for a single payment, never for a batch or a file.
        if (!bIsBatch && !bIsFromFile)
        {
            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_routing_number_txt), payment.payee.street2);

            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_account_number_label_txt), payment.payee.phone);
            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_account_type_txt), payment.payee.street1);

            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_method_label_txt), payment.paymentMethod.name);
        }

        //adding in payment type
        if (payment.paymentMethod.getIdString().equalsIgnoreCase("ACH") && !bIsFromFile)
        {
            // The ACH check ignores case, so "ach" also matches, but it never applies to file
            // payments. isScheduled chooses the credit text and false chooses debit.
            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_type_label_txt), payment.isScheduled
                ? ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_type_credit_txt)
                : ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_type_debit_txt));
        }
        else if (bIsBatch && !bIsFromFile)
        {
            // Reached only for a non-ACH batch; the type row then shows the currency of the
            // payment request.
            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_type_label_txt),
                    payment.paymentRequest.currency);
        }

        // Show unbalanced from account if feature is enabled and payment is unbalanced
        if (App.instance.appConfig.sessions.value.options.achUnbalancedEnabled
                && payment.isSameDay)
        {
            // Both branches use the same label, so the offset account row is always added: the
            // fixed unbalanced text when the session option is on and isSameDay is set, and
            // paymentId in every other case.
            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_offset_account_label_txt),
                    ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_unbalanced_from_account_txt));
        }
        else
        {
            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_offset_account_label_txt), payment.paymentId);
        }

        // File payments skip the originating row, and the row is written as name, a slash, then
        // the account id.
        if (!bIsFromFile)
        {
            //Display the Originating party name and account number
            addRow(ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_originating_id_display_txt),
                    payment.originatingAccount.name + "/" + payment.originatingAccount.id.value);
        }

        //If currency display is enabled for this payment, display the currency code
        if (payment.isExpedited && !bIsFromFile)
        {
            // Shows the currency as its code followed by its symbol in brackets.
            addRow(ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_currency_display_txt),
                    payment.currency.getCurrencyCode() + " (" + payment.currency.getSymbol() + ")");
        }

        addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_effective_date_label_txt),
            dateFormat.format(payment.dueDate));

        // Editable payments always get a recurrence row, even when approval is null. Others get
        // one only when approval, its frequency and that frequency's label are all non-null.
        if (payment.isEditable)
        {
            addRecurrenceRow(payment.approval);
        }
        else if (payment.approval != null
                && payment.approval.frequency != null
                && payment.approval.frequency.label != null)
        {
            addRecurrenceRow(payment.approval);
        }

        if (bIsFromFile)
        {
            // A null label gives a row that carries only the text.
            addRow(null, ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_more_details_browser_display_txt));
        }
        else
        {
            // A missing frequency and the literal text "null" both show as an empty memo; any
            // other value is shown as it is.
            String memo = (payment.frequency == null || payment.frequency.equals("null")) ? "" : payment.frequency;
            addRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_memo_label_txt), memo);
        }
        //wire transfer elements
        if (payment.paymentMethod.getIdString().equals("Wire") || payment.paymentMethod.getIdString().equals("I_Wire"))
        {
            // These checks on the method id are case-sensitive, unlike the ACH test above, and
            // match only "Wire" and "I_Wire".
            addHeader(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_receiving_bank_label_txt), null);
            addDetailRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_bank_name_txt) + "\n" + ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_routing_number_txt),
                    null,
                    payment.payee.address.description + "\n" + payment.payee.address.code);

            // Intermediate bank name
            String intbank = payment.payee.contact.lastName;
            // The intermediate bank section appears only when the contact's last name is non-null
            // and not empty.
            if ((intbank != null) && !intbank.isEmpty())
            {
                addHeader(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_intermediate_bank_label_txt), null);
                addDetailRow(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_bank_name_txt) + "\n" + ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_routing_number_txt),
                        null,
                        payment.payee.contact.lastName + "\n" + payment.payee.contact.firstName);
            }
        }

        // if payment activity is not empty, display this payment activity
        if (!payment.history.isEmpty())
        {
            addHeader(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_activity_label_txt), null);

            for(PaymentEvent p : payment.history)
            {
                // The label and value strings below are matched line by line: three lines for id,
                // type and date, and a fourth when the event has a description.
                String activityDate = DateFormatter.formatDateTime(p.date);
                String activity = p.description == null ?
                    ResourceResolver.instance.getString(R.string.alias_retail_plus_audit_name_label_txt) + "\n" +
                    ResourceResolver.instance.getString(R.string.alias_retail_plus_audit_status_label_txt) + "\n" +
                    ResourceResolver.instance.getString(R.string.alias_retail_plus_audit_updateddate_label_txt) :
                    ResourceResolver.instance.getString(R.string.alias_retail_plus_audit_name_label_txt) + "\n" +
                    ResourceResolver.instance.getString(R.string.alias_retail_plus_audit_status_label_txt) + "\n" +
                    ResourceResolver.instance.getString(R.string.alias_retail_plus_audit_updateddate_label_txt) + "\n" +
                    ResourceResolver.instance.getString(R.string.alias_retail_plus_audit_reason_label_txt);
                String activityVal = p.description == null ?
                    p.id + "\n"
                        + p.type + "\n"
                        + activityDate :
                    p.id + "\n"
                        + p.type + "\n"
                        + activityDate + "\n"
                        + p.description;
                addDetailRow(activity, null, activityVal);

                // One separator goes after each event, so n events add n separators.
                ActionItem pwSeparator = new ActionItem();
                // adapter.add shows the item as a separator row
                adapter.add(pwSeparator);
            }
        }

        // payeeName is split on commas, with any spaces around each comma removed; each piece is
        // one action code. For "APPROVE , DENY" this gives "APPROVE" and "DENY", so two buttons
        // are added in that order.
        String[] split = payment.payeeName.split("\\s*,\\s*");

        for (String s : split)
        {
            ActionItem.Builder button;
            // Codes are matched by exact case. Unknown codes add nothing, and a code listed twice
            // adds two buttons.
            switch(s)
            {
                case "APPROVE":
                    button = new ActionItem.Builder();
                    button.setStyle(ActionItem.Style.CONFIRM);
                    button.setLabel(R.string.alias_global_approve_button_label_txt);
                    button.setBackgroundColor(R.string.alias_global_approve_button_background_color_txt);
                    button.setLabelColor(R.string.alias_global_approve_button_label_color_txt);
                    // Approve sends its request at once, with no dialog and no reason.
                    button.onClickListener = (View v) ->
                    {
                        UiHelper.getLogSink().logEvent(1870);
                        requestManager.submit(false,
                                new ApproveBatchRequest(payment),
                                false);
                    };
                    addButton(button.build());
                    break;
                case "DELETE":
                case "delete_schedule":
                    button = new ActionItem.Builder();
                    button.setStyle(ActionItem.Style.DELETE);
                    button.setLabel(R.string.alias_global_delete_button_label_txt);
                    button.setBackgroundColor(R.string.alias_global_delete_button_background_color_txt);
                    button.setLabelColor(R.string.alias_global_delete_button_label_color_txt);
                    // Delete and deny only record the dialog id and open the reason dialog; the
                    // request is sent from the dialog's positive button.
                    button.onClickListener = (View v) ->
                    {
                        dialogId = 2;
                        showReasonDialog(dialogId);
                    };
                    addButton(button.build());
                    break;
                case "DENY":
                    button = new ActionItem.Builder();
                    button.setStyle(ActionItem.Style.DENY);
                    button.setLabel(R.string.alias_global_deny_button_label_txt);
                    button.setBackgroundColor(R.string.alias_global_deny_button_background_color_txt);
                    button.setLabelColor(R.string.alias_global_deny_button_label_color_txt);
                    button.onClickListener = (View v) ->
                    {
                        dialogId = 1;
                        showReasonDialog(dialogId);
                    };
                    addButton(button.build());
                    break;
                case "RESUBMIT":
                case "update_schedule":
                    button = new ActionItem.Builder();
                    button.setStyle(ActionItem.Style.EDIT);
                    button.setLabel(R.string.alias_global_edit_button_label_txt);
                    button.setBackgroundColor(R.string.alias_global_edit_button_background_color_txt);
                    button.setLabelColor(R.string.alias_global_edit_button_label_color_txt);
                    button.onClickListener = (View v) ->
                    {
                        UiHelper.getLogSink().logEvent(1873);
                        Intent edit_intent;

                        // The same check that marks a batch in buildContent picks the batch create
                        // screen over the single create screen.
                        if (payment.hasPaymentRequest())
                        {
                            edit_intent = new Intent(FenbeRiaReviewPayment.this, FenbeRiaCreateBatchPayment.class);
                        }
                        else
                        {
                            edit_intent = new Intent(FenbeRiaReviewPayment.this, FenbeRiaCreatePayment.class);
                        }

                        edit_intent.putExtra("com.dortevik.extra.IS_RESUBMIT", true);
                        edit_intent.putExtra("com.dortevik.extra.PAYMENT", payment);
                        // Request code 1 equals Activity.RESULT_FIRST_USER, which is what
                        // onActivityResult tests for to handle the edit result here.
                        startActivityForResult(edit_intent, 1);
                    };
                    addButton(button.build());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds one six-line detail row and one separator for each line item of the payment request,
     * then marks the entries as shown. Both onResume and the batch details result call it, so
     * payeesShown keeps the entries from being added twice.
     */
    public final void showBatchPayees()
    {
        addHeader(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_payees_label_txt), null);
        // Without a payment request only the header is added, yet payeesShown is still set.
        if (payment.hasPaymentRequest())
        {
            for(PaymentItem f : payment.paymentRequest.lineItems)
            {
                addDetailRow(ResourceResolver.instance.getString(R.string.alias_retail_plus_review_payment_payee_name_txt) + "\n" +
                        ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_amount_display_txt) + "\n" +
                        ResourceResolver.instance.getString(R.string.alias_retail_plus_review_payment_payment_type_txt) + "\n" +
                        ResourceResolver.instance.getString(R.string.alias_retail_plus_review_payment_reference_id_txt) + "\n" +
                        ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_routing_number_txt) + "\n" +
                        ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_account_number_label_txt),
                        null,

                        f.payeeName + "\n" +
                                currencyFormat.format(f.amount) + "\n" +
                                (f.isCredit ? ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_type_credit_txt) : ResourceResolver.instance.getString(R.string.alias_retail_plus_create_payment_type_debit_txt)) + "\n" +
                                f.tag + "\n" +
                                f.location + "\n" +
                                f.createdBy);

                ActionItem pwSeparator = new ActionItem();
                // adapter.add shows the item as a separator row
                adapter.add(pwSeparator);
            }
        }
        payeesShown = true;
    }

    /**
     * Builds and shows the reason dialog for the given id. Cancel, back and the negative button
     * clear the reason and the flag; the positive button checks the input, submits the request and
     * only then closes the dialog.
     */
    public final void showReasonDialog(int id)
    {
        // Set first, so that a pause while the dialog is open leads onResume to show it again.
        dialogShowing = true;

        // Launch dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_reason_dialog_txt));
        // A null listener here only puts the button on the dialog; its real handler is set after
        // show().
        builder.setPositiveButton(ResourceResolver.instance.getString(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
        builder.setNegativeButton(ResourceResolver.instance.getString(R.string.alias_global_usermsgbuttoncancel_txt),
            (DialogInterface dialog, int which) ->
            {
                // Clear the reason.
                reason = "";
                dialogShowing = false;
            });
        builder.setOnCancelListener((DialogInterface dialog) ->
        {
            // Clear the reason.
            reason = "";
            dialogShowing = false;
        });

        // Set content view.
        AlertDialog dialog = builder.create();
        View contentView = dialog.getLayoutInflater().inflate(R.layout.request_reason_dialog, null);
        dialog.setView(contentView);

        // Prepare dialog content.
        final EditText editReason = (EditText) contentView.findViewById(R.id.reason_input);
        editReason.setHint(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_reason_hint_txt));
        // Text saved from an earlier dialog is put back before the watcher is added, so restoring
        // it does not pass through onTextChanged.
        editReason.setText(reason);
        editReason.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count)
            {
                reason = sequence.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Any edit clears the empty-reason error set by the positive button.
                editReason.setError(null);
            }
        });

        // Kept before show() so onPause can always reach the open dialog.
        reasonDialog = dialog;
        dialog.show();

        // Prevent dialog from self-dismissing upon button click.
        View view = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the button view only after show(), so this listener must be set after
        // it. Because it replaces the default handler, the dialog stays open until dismiss is
        // called below.
        view.setOnClickListener((View aView) ->
        {
            // Validate input.
            reason = editReason.getText().toString();

            // The id is captured when the dialog is built, so a later change to dialogId does not
            // affect a dialog that is already open.
            switch (id)
            {
                case 1:
                    // Deny with an empty reason shows an error and returns early, which leaves the
                    // dialog open and dialogShowing true.
                    if (reason == null || reason.equals(""))
                    {
                        editReason.setError(ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_reason_error_txt));
                        return;
                    }

                    // Hide keyboard.
                    hideKeyboard(dialog);

                    // Call reject payment service.
                    UiHelper.getLogSink().logEvent(1871);
                    requestManager.submit(false, new DenyPaymentRequest(payment, reason), false);

                    break;
                case 2:
                    // Hide keyboard.
                    hideKeyboard(dialog);

                    // Call delete payment service.
                    if(payment.isEditable)
                    {
                        // Both delete branches send the same request with the reason; they differ
                        // only in the event number that is logged.
                        UiHelper.getLogSink().logEvent(2138);
                        requestManager.submit(false, new DeletePayment(payment, reason), false);
                    }
                    else
                    {
                        UiHelper.getLogSink().logEvent(1872);
                        requestManager.submit(false, new DeletePayment(payment, reason), false);
                    }

                    break;
                // An unknown id returns here, so the dialog stays open and the flag stays set.
                default:
                    return;
            }

            // Reached only after a request was submitted; clearing the flag keeps onResume from
            // opening the dialog again.
            dialogShowing = false;
            dialog.dismiss();
        });
    }

    //------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();

        // Fetch existing payees list.
        if (payment.hasPaymentRequest())
        {
            PaymentRequest payeeList = payment.paymentRequest;
            // Line items are fetched only when the request exists but has none yet. The fetched
            // items come back through onCallStartedExtras and are drawn there.
            if (payeeList != null && payeeList.lineItems == null)
            {
                requestManager.submit(false,
                    new RetailBatchPaymentDetailsRequest(payment),
                    false);
            }
            else if(!payeesShown)
            {
                showBatchPayees();
            }
        }

        // Opens the dialog again after onPause dismissed it, with the saved id and reason.
        if (dialogShowing)
        {
            showReasonDialog(dialogId);
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void onCallStartedExtras(int jobId, int resultCode, Bundle data)
    {
        super.onCallStartedExtras(jobId, resultCode, data);
        Intent resultIntent;

        // The job ids 11, 12 and 13 are handled the same way. On 200 the session is marked stale
        // and the returned text is passed back with result 500 before finishing; on 201 the text
        // is shown and the screen stays open.
        switch (jobId)
        {
            case 12:
                switch (resultCode)
                {
                    case 200:
                        App.instance.appConfig.sessions.stale = true;
                        // Finish when done
                        resultIntent = new Intent();
                        resultIntent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                        setResult(500, resultIntent);
                        finish();
                        break;

                    case 201:
                        showMessage(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
            case 11:
                switch (resultCode)
                {
                    case 200:
                        App.instance.appConfig.sessions.stale = true;
                        // Finish when done
                        resultIntent = new Intent();
                        resultIntent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                        setResult(500, resultIntent);
                        finish();
                        break;

                    case 201:
                        showMessage(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
            case 13:
                switch (resultCode)
                {
                    case 200:
                        App.instance.appConfig.sessions.stale = true;
                        // Finish when done
                        resultIntent = new Intent();
                        resultIntent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                        setResult(500, resultIntent);
                        finish();
                        break;

                    case 201:
                        showMessage(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
            // There is no break after this case, which does no harm because it is the last case in
            // the switch.
            case 26:
                switch (resultCode)
                {
                    case 200:
                        // The returned payment is read under the
                        // "com.dortevik.intent.extra.PAYMENT" key. Only its batch entries are
                        // copied; the rest of the shown payment is kept.
                        Payment payees = (Payment)data.getSerializable("com.dortevik.intent.extra.PAYMENT");
                        // Only the line items are replaced here, so the rows built earlier from
                        // the payment stay as they are.
                        payment.paymentRequest.lineItems = payees.paymentRequest.lineItems;
                        showBatchPayees();
                        break;
                    case 201:
                        showMessage(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }

        }
    }

    public void hideKeyboard(AlertDialog dialog)
    {
        // When nothing in the dialog has focus there is no window token to use, so the keyboard is
        // left as it is.
        View view = dialog.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Activity.RESULT_FIRST_USER is 1, the request code used by the edit button. Only result
        // code 2 finishes this screen; other results from the edit screen leave it open.
        if (requestCode == Activity.RESULT_FIRST_USER)
        {
            if (resultCode == Activity.RESULT_FIRST_USER + 1)
            {
                // Finish.
                Intent resultIntent = new Intent();
                // The text is read under the result text key and passed back under the snackbar
                // text key, with the same 500 result used for request results.
                resultIntent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                setResult(500, resultIntent);
                finish();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        super.onPause();

        // Dismiss existing dialog.
        if (reasonDialog != null)
        {
            // Dismissing the dialog does not run its cancel listener, so reason and dialogShowing
            // keep their values for onResume.
            reasonDialog.dismiss();
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores the payment together with the dialog id, flag and reason written by
        // onSaveInstanceState under the same keys.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore internal state.
        payment = (Payment) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT");

        // Restore view state.
        dialogShowing = savedInstanceState.getBoolean("com.dortevik.extra.DIALOG_SHOWING");
        dialogId = savedInstanceState.getInt("com.dortevik.extra.DIALOG_ID");
        reason = savedInstanceState.getString("com.dortevik.extra.DIALOG_REASON");
    }

    //------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The payment is saved along with the dialog state, so that after recreation onResume can
        // reopen the dialog with the typed reason.
        super.onSaveInstanceState(outState);

        // Save internal state.
        outState.putSerializable("com.dortevik.extra.PAYMENT", payment);

        // Save view state.
        outState.putBoolean("com.dortevik.extra.DIALOG_SHOWING", dialogShowing);
        outState.putInt("com.dortevik.extra.DIALOG_ID", dialogId);
        outState.putString("com.dortevik.extra.DIALOG_REASON", reason);
    }
}
