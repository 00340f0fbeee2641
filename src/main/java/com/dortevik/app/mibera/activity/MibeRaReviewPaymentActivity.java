/*
 * Shows details for one payment read from the PAYMENT extra: amount, pay-from and pay-to text,
 * recurrence for approved recurring payments, send and delivery dates, delivery method, invoice
 * number and memo. Edit and cancel actions are added only when the payment's cancelled flag is
 * set. For approved payments, each of these splits into a "once" and a "series" button.
 * onAfterCreate creates two confirm dialogs whose confirm result sends either a single-payment
 * cancel or a recurrence cancel request. A 200 response for request codes 4 or 10 finishes the
 * screen with result 1 and the snackbar text. Child edit screens under codes 1 and 2 finish it
 * with result 500 when they return snackbar text.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.core.util.format.DateFormatter;
import e.f.f.j.transfers.Payment;
import app.core.data.model.calendar.DeliveryOption;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy;
import app.requests.CancelPaymentRequest2;
import app.requests.CancelRecurrenceRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.util.DialogHelper;

import java.util.Date;

public class MibeRaReviewPaymentActivity extends DetailsActivity {

    /**
     * The instance of the payment we are working on
     */
    public Payment payment;

    /**
     * A local reference to the delete payment dialog.
     */
    public ConfirmDialog deleteDialog;

    /**
     * A dialog used to cancel recurring payments.
     */
    public ConfirmDialog cancelSeriesDialog;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitleText() {
        return ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_review_payment_title_txt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populateContent() {

        // Pull out the payment
        this.payment = (Payment)getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        // Add payment summary elements
        addRow(ResourceResolver.instance.
        		getTextValue(R.string.alias_payee_billpay_amount_label_txt),this.payment.amount);

        // Pay-from shows the account name and account number separated by a space, or "N/A" when
        // the payment has no account.
        String payFromText = (this.payment.account != null ?
                this.payment.account.name + " " + this.payment.account.accountNumber : "N/A");

        addRow(ResourceResolver.instance.
                getTextValue(R.string.alias_payee_billpay_pay_from_label_txt), payFromText);

        // The two-line pay-to form, "payeeName transferAccount\naccountNumber", is used only when
        // accountNumber is non-empty, is not the literal "null" in any letter case, and a transfer
        // exists. So an accountNumber of "NULL" is treated as absent.
        if (!TextUtils.isEmpty(this.payment.accountNumber) &&
                !this.payment.accountNumber.equalsIgnoreCase("null") && this.payment.transfer != null) {
            addRow(ResourceResolver.instance.
                            getTextValue(R.string.alias_payee_billpay_pay_to_label_txt),
                    new StringBuilder().append(this.payment.payeeName).append(" ").
                            append(this.payment.transfer.accountNumber).append("\n").
                            append(this.payment.accountNumber).toString());
        }
        else {
            // This branch reads payment.transfer.accountNumber only when a transfer is present.
            addRow(ResourceResolver.instance.
            		getTextValue(R.string.alias_payee_billpay_pay_to_label_txt), new StringBuilder().
            				append(this.payment.payeeName).append(this.payment.transfer != null ?
            						" " + this.payment.transfer.accountNumber : "").toString());
        }

        // Add the recurrence information for recurring payments
        if(this.payment.approved && this.payment.cancelled &&
           this.payment.transfer.hasInstallments() &&
           this.payment.transfer.installments.get(0).isRecurring()){

            // The frequency row is added only for approved payments flagged cancelled whose first
            // installment is recurring. An END_DATE termination with a value gives
            // "<frequency>\n<type>: <date>", a null termination gives the frequency alone, and any
            // other termination gives the frequency and type label with no value.
            NamedId frequency = this.payment.transfer != null ? this.payment.transfer.getSchedule().frequency : null;
            NavigationPolicy termination =
                    this.payment.transfer != null ? this.payment.transfer.getSchedule().terminationCondition : null;

            // If an end date has been set
            if(termination != null && termination.type == NavigationPolicy.TerminationType.END_DATE
                    && termination.value != null) {

                addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_frequency_label_txt),
                        new StringBuilder().append(frequency.label).append("\n").append(termination.type.label)
                            .append(": ").append(DateFormatter.format((Date) termination.value)).toString());
            }
            else {
                if(termination == null){
                    addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_frequency_label_txt), frequency.label);
                }else
                    addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_frequency_label_txt),
                        new StringBuilder().append(frequency.label).append("\n")
                                .append(termination.type.label).toString());
            }
        }

        // Compile the date that contains the send date followed by delivery date
        String date = null;

        // Each date part is "<label>: <formatted date>", where the label text and the ": "
        // separator are appended by DialogHelper.appendText.
        if(this.payment.createdDate != null) {
            StringBuilder builder = new StringBuilder();
            DialogHelper.appendText(ResourceResolver.instance,
                    R.string.alias_payee_billpay_send_date_label_txt, builder, ": ");
            date = builder.append(DateFormatter.format(this.payment.createdDate)).toString();
        }

        String deliveryDate = null;

        if(this.payment.dueDate != null) {
            StringBuilder builder = new StringBuilder();
            DialogHelper.appendText(ResourceResolver.instance,
                    R.string.alias_payee_billpay_delivery_date_label_txt, builder, ": ");
            deliveryDate = builder.append(DateFormatter.format(this.payment.dueDate)).toString();
        }

        // Add separator between the two
        if(date != null && deliveryDate != null)
            date = DialogHelper.join(date, "\n", deliveryDate);
        else if(date == null)
            date = deliveryDate;

        // When both dates exist, they are joined with a newline, send date first. When only one
        // exists, that one is used. When neither exists, date is still null and the row is added
        // with a null value.
        addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_date_label_txt),date);

        // Add the delivery method
        DeliveryOption deliveryOption = this.payment.attachment;

        // A delivery method row appears only when the payment has an attachment. A non-empty
        // reference number is appended after its label, separated by a space.
        if (deliveryOption != null) {

            String referenceNumber = this.payment.reference;

            if (referenceNumber != null && !referenceNumber.isEmpty()) {

                addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_method_label_txt),
                        deliveryOption.label + " " + referenceNumber);
            }
            else
                addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_method_label_txt),
                        deliveryOption.label);
        }

        // Add the invoice number
        String memo = this.payment.invoiceNumber;

        // The invoice number is shown under the memo label only when it is non-empty. The separate
        // memo field is passed to addMemo on the next step.
        if(memo != null && !memo.isEmpty())
            addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_memo_label_txt),this.payment.invoiceNumber);

        // Add the memo
        addMemo(this.payment.memo);

        // Edit and cancel actions
        if(this.payment.cancelled) {

            // Edit payment button and any other relevant edit buttons
            ActionItem.ActionButtonBuilder editPayment = new ActionItem.ActionButtonBuilder();
            editPayment.setType(ActionItem.ActionType.EDIT);
            // Both edit listeners check the cached accounts first and show the eligibility error
            // when there are none, so editing never starts without an account to pay from.
            editPayment.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(App.instance.appConfig.locations.value.accounts.isEmpty()) {
                        showErrorMessage(ResourceResolver.instance.
                                getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt));
                    }
                    else
                        editPayment();
                }
            };

            // For an approved payment with a recurring first installment, the current builder is
            // added as "edit once". The variable is then replaced by an "edit series" builder that
            // opens editRecurrence, and that builder is what gets added below. Otherwise a single
            // edit button is added, with no label set here.
            if(this.payment.approved && !this.payment.transfer.installments.isEmpty()
                    && this.payment.transfer.installments.get(0).isRecurring()) {
                editPayment.setLabel(R.string.alias_io_form_dialog_edit_once_button_txt);
                addAction(editPayment.build());

                editPayment = new ActionItem.ActionButtonBuilder();
                editPayment.setType(ActionItem.ActionType.EDIT);
                editPayment.setLabel(R.string.alias_io_form_dialog_edit_series_button_txt);
                editPayment.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(App.instance.appConfig.locations.value.accounts.isEmpty()) {
                            showErrorMessage(ResourceResolver.instance.
                                    getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt));
                        }
                        else
                            editRecurrence();
                    }
                };
            }

            addAction(editPayment.build());

            // Add decline payment option
            addTextAction(ResourceResolver.instance.getTextValue(R.string.alias_global_payments_cancelbutton_txt),
                    1);

            // The cancel button follows the same pattern as edit, and its default listener shows
            // deleteDialog for a single-payment cancel.
            ActionItem.ActionButtonBuilder cancelPayment = new ActionItem.ActionButtonBuilder();
            cancelPayment.setType(ActionItem.ActionType.DELETE);
            cancelPayment.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MibeRaReviewPaymentActivity.this.deleteDialog.show(getSupportFragmentManager());
                }
            };

            // Approved payments also get the option to cancel the whole series
            if(this.payment.approved) {
                // Here, approval alone decides the split. The first builder is added as "cancel
                // once", then replaced by a "cancel series" builder that shows cancelSeriesDialog,
                // and that replacement is added below.
                cancelPayment.setLabel(R.string.alias_io_form_dialog_cancel_once_button_txt);
                addAction(cancelPayment.build());

                cancelPayment = new ActionItem.ActionButtonBuilder();
                cancelPayment.setType(ActionItem.ActionType.DELETE);
                cancelPayment.setLabel(R.string.alias_io_form_dialog_cancel_series_button_txt);
                cancelPayment.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MibeRaReviewPaymentActivity.this.cancelSeriesDialog.show(getSupportFragmentManager());
                    }
                };
            }

            addAction(cancelPayment.build());

        }
    }

    /**
     * The user has hit the edit payment button. Launch the edit payment flow.
     */
    private void editPayment() {

        Intent intent = new Intent(MibeRaReviewPaymentActivity.this, MibeRaCreatePaymentActivity.class);
        // The edit-payment screen reads the payment from "extra.PAYMENT", and its result returns
        // under request code 1.
        intent.putExtra("extra.PAYMENT", this.payment);
        startActivityForResult(intent, 1);
    }

    /**
     * The user has hit the edit recurrence button. This means they want to just keep editing the
     * transfer associated with this payment.
     */
    private void editRecurrence() {

        Intent intent = new Intent(MibeRaReviewPaymentActivity.this, MibeRaCreateRuleActivity.class);
        // The rule screen is given the payment's transfer under "extra.PAYEE" and always opened in
        // EDIT_RECURRENCE mode under request code 2.
        intent.putExtra("extra.PAYEE", this.payment.transfer);

        intent.putExtra("extra.RULE_TYPE", MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE);
        startActivityForResult(intent, 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCallStartedExtras(int requestCode, int responseCode, Bundle extras) {

        super.onCallStartedExtras(requestCode, responseCode, extras);

        // In this activity we dismiss the progress dialogs

        dismissProgressDialogs();
        // Progress dialogs are dismissed for every callback before the request code is checked.
        // Codes 4 and 10 share the same handling.
        switch (requestCode) {

            // We are dealing with cancelling the payment here
            case 4:
            case 10:

                switch (responseCode) {

                    case 200:

                        // On 200 the shared cached data is flagged stale, the snackbar text is
                        // forwarded with result code 1, and the screen finishes.
                        App.instance.appConfig.locations.stale = true;

                        // Pass back the snackbar text to the activity that called us
                        Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", extras.getString("com.dortevik.extra.SNACKBAR_TEXT"));
                        setResult(1, intent);
                        finish();

                        break;

                    case 201:

                        // On 201 the server message is shown in an error dialog with the flag set
                        // to true, and other response codes are ignored.
                        showErrorDialog(extras.getString(android.content.Intent.EXTRA_TEXT), true);

                        break;
                }

            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterCreate(Bundle savedInstanceState) {

        // Dialog for cancelling this payment
        this.deleteDialog = ConfirmDialog.show(getSupportFragmentManager(), "confirm_delete_payment", UiHelper.createCancelPaymentDialog());

        // Create dialog for the series cancellation
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The single-payment dialog's contents come from UiHelper.createCancelPaymentDialog. The
        // series dialog is built here as cancelable, with confirm and cancel buttons, under the
        // tag "confirm_delete_recurring".
        ConfirmDialogBuilder seriesBuilder = new ConfirmDialogBuilder();
        seriesBuilder.cancelable = true;
        DialogHelper.configure(seriesBuilder, R.string.alias_io_form_cancel_payment_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);

        this.cancelSeriesDialog = ConfirmDialog.show(fragmentManager, "confirm_delete_recurring", seriesBuilder);

        // Both listeners are raw Action1 types, so each casts its argument to DialogResult and
        // treats ordinal 0 as confirm. Any other result leaves the payment untouched.
        rx.functions.Action1 cancelPaymentListener = new rx.functions.Action1() {
            @Override
            public void call(Object result) {

                if (((ConfirmDialog.DialogResult) result).ordinal() == 0) {

                    cancelPayment();
                }
            }
        };

        rx.functions.Action1 cancelSeriesListener = new rx.functions.Action1() {
            @Override
            public void call(Object result) {

                if (((ConfirmDialog.DialogResult) result).ordinal() == 0) {

                    cancelRecurringSeries();
                }
            }
        };

        // Each dialog is attached to this activity and given its own listener. deleteDialog leads
        // to cancelPayment and cancelSeriesDialog leads to cancelRecurringSeries.
        this.deleteDialog.attach(this).setResultListener(cancelPaymentListener);
        this.cancelSeriesDialog.attach(this).setResultListener(cancelSeriesListener);
    }

    /**
     * Send a request to the server to cancel the payment that we are reviewing
     */
    private void cancelPayment() {

        // Cancel the payment
        UiHelper.getInstanceOrDefault().dpToPx(2158);

        // Send request
        callManager.send(false, new CancelPaymentRequest2(this.payment), false);
    }

    /**
     * Send a request to the server to cancel the transfer associated to the recurring series.
     */
    private void cancelRecurringSeries(){

        // Cancel the series
        UiHelper.getInstanceOrDefault().dpToPx(2158);

        // Send request for the transfer associated with this payment
        callManager.send(false, new CancelRecurrenceRequest(this.payment.transfer), false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results from both child screens are handled alike. An intent carrying snackbar text
        // finishes this screen with result 500 and forwards the data. Case 1 returns early, while
        // case 2 still reaches super.onActivityResult.
        switch (requestCode) {

            // We returned from editing the payment
            case 1:

                if (data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                    setResult(500, data);
                    finish();
                }

                return;

            case 2:

                // Check if any action was taken in the create recurring reminder activity that
                // would cause this payment to be refreshed.
                if (data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                    setResult(500, data);
                    finish();
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
