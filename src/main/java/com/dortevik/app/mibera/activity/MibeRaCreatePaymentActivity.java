/*
 * Builds and runs a form for creating or editing a bill payment, with one Payment object as the
 * state every handler shares. onAfterCreate chooses that Payment from saved state, an intent extra
 * or a new instance and sets editMode. buildForm then lays out the rows, and setInitialLoad fills
 * the spinners and, when its flag is true, copies the Payment into the widgets. Tapping the date
 * row requests calendar data through callManager; onCallStartedExtras stores the reply in
 * payment.receipt and opens the delivery calendar, and the choice made there updates the delivery
 * rows. The done button and onSaveInstanceState copy widget values back into the Payment, and the
 * done button passes it to the confirmation screen.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.f.j.account.AccountSummary;
import e.f.f.j.transfers.Account;
import e.f.f.j.transfers.Payment;
import e.f.f.j.transfers.Transfer;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.CalendarData;
import app.ui.util.UiHelper;
import app.core.features.payees.views.spinner.SpinnerItemRenderer;
import app.requests.PaymentRequest;
import app.resources.ResourceResolver;
import app.core.util.format.DateFormatter;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import io.form.widget.TextWidget;
import app.core.widgets.form.validation.FieldValidator;
import app.core.ioform.common.SpinnerOptions;
import app.util.DialogHelper;
import rx.functions.Action1;

import java.util.Date;

/**
 * buildForm and setInitialLoad both read payment and editMode, so they depend on onAfterCreate
 * having set them first; in edit mode buildForm dereferences payment.attachment directly.
 */
public class MibeRaCreatePaymentActivity extends FormActivity
{
    /* form components */
    public TextWidget                       deliveryOptionWidget;
    /**
     * Read-only row. updateDeliveryFields uses it for the delivery option's own date, and
     * setInitialLoad uses it for the stored due or created date when editing.
     */
    public TextWidget                       deliveryDateWidget;
    public SpinnerComponent<AccountSummary> fromAccountSpinner;
    public SpinnerComponent<Transfer>       payeeSpinner;
    /**
     * Read-only payee row used in edit mode; its payload carries the Transfer that
     * collectPaymentFields and the calendar request read.
     */
    public TextWidget<Transfer>             payeeNonEditWidget;
    /**
     * Shows payment.memo in edit mode and is hidden when creating.
     */
    public TextWidget                       statusNonEditWidget;
    public CurrencyWidget                   amountWidget;
    /**
     * Date picked in the delivery calendar; collectPaymentFields stores it as dueDate or
     * createdDate depending on the settings flag.
     */
    public DateComponent                    dateComponent;
    public EditTextWidget                   noteWidget;

    /* temporary data */
    public int                              calendarPromptId;
    /**
     * Single state object for the form: set from the intent or saved state, written by
     * collectPaymentFields and the calendar listener, and handed on to the confirmation screen.
     */
    public Payment                          payment;
    /**
     * True only when the intent carries a Payment to edit; it decides which payee row shows and
     * whether payee changes reset delivery data.
     */
    public boolean                          editMode;

    @Override
    public void buildForm()
    {
        UiHelper.applyBackground(findViewById(android.R.id.content));

        /* setup header */
        final String headerText;
        if (editMode)
        {
            headerText = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_edit_payment_title_txt);
        }
        else
        {
            headerText = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_create_payment_title_txt);
        }

        UiHelper.setupActionBar(this, headerText, false);

        /* Pay to Widgets */
        payeeNonEditWidget = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt), "payee_non_edit");
        // Both payee rows are always added; setInitialLoad hides the one that does not match
        // editMode.
        payeeSpinner = addSequenceSpinner(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt), "payee", new SpinnerItemRenderer(), RowType.BUSINESS);

        // Only in create mode can the payee change, so the reset subscription is attached only
        // then.
        if (!editMode)
        {
            /* changing the payee clears the delivery data that belonged to the previous one */
            payeeSpinner.getSelectionObservable().subscribe(new Action1()
            {
                // Remembers the last selection, so the first selection seen leaves delivery data
                // untouched and only later ones reset it.
                public Transfer previousPayee;

                @Override public void call (Object selection)
                {
                    Transfer payee = (Transfer) selection;

                    if (previousPayee != null)
                    {
                        // Clearing receipt makes the next date tap fetch calendar data for the new
                        // payee instead of reusing the old payee's dates.
                        payment.attachment = null;
                        payment.receipt = null;

                        // The cleared date makes the date validator report the field as invalid
                        // until a new date is picked.
                        dateComponent.setDate(null);
                        dateComponent.setVisibility(View.VISIBLE);
                        deliveryDateWidget.setVisibility(View.GONE);
                        deliveryOptionWidget.setVisibility(View.GONE);
                    }

                    previousPayee = payee;
                }
            });
        }

        /* Pay From Spinner */
        fromAccountSpinner = addFromAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_from_label_txt), "from_account", SpinnerOptions.ButtonStyle.PRIMARY);

        /* Status Label Widget */
        statusNonEditWidget = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_status_label_txt), "status_non_edit");

        /* Amount Widget */
        amountWidget = addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_amount_label_txt), "amount");

        /* Date Picker */
        final String labelText;
        // The settings flag picks this row's label; the delivery-date row further down uses the
        // opposite label for the same flag value.
        if (!App.sharedInstance.appConfig.locations.value.settings.enabled)
        {
            labelText = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_send_date_label_txt);
        }
        else
        {
            labelText = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_date_label_txt);
        }

        dateComponent = addDateRow(labelText, "date_entry");
        dateComponent.clickListeners.add((View.OnClickListener) v ->
        {
            // A value of 1 tells onCallStartedExtras to open the dialog once the calendar reply
            // arrives; the value is saved and restored with instance state.
            calendarPromptId = 1;

            /* the calendar data is requested first; the dialog opens once it has arrived */
            if (payment.receipt == null)
            {
                // In edit mode the payee name comes from the read-only row's payload, and the last
                // argument is 0 for a processed payment and 2 otherwise. Create mode uses the
                // spinner's payee and 3.
                if (editMode)
                {
                    callManager.executeCall(false,
                        new PaymentRequest(
                            null, payeeNonEditWidget.getPayload().payeeName, payment.processed ? 0 : 2), false);
                }
                else
                {
                    callManager.executeCall(false,
                        new PaymentRequest(
                            null, payeeSpinner.getValue().payeeName, 3), false);
                }

            }
            else
            {
                // Calendar data already held in payment.receipt is reused, so no request is made.
                showCalendarDialog();
            }
        });

        // A missing date counts as invalid and is reported in a snackbar rather than on the field
        // itself.
        dateComponent.validators.add(new FieldValidator()
        {
            @Override public boolean isInvalid (Object fieldValue)
            {
                Date dateValue = (Date) fieldValue;
                return dateValue == null;
            }

            @Override public void onInvalid (View v)
            {
                TextInputLayout valueView = (TextInputLayout) v;
                showMessageSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_io_form_date_error_message_txt));
            }
        });

        /* Delivery Date */
        final String deliveryDateLabelText;
        if (!App.sharedInstance.appConfig.locations.value.settings.enabled)
        {
            deliveryDateLabelText = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_date_label_txt);
        }
        else
        {
            deliveryDateLabelText = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_send_date_label_txt);
        }

        deliveryDateWidget = addBlankRow(deliveryDateLabelText, "delivery_date");

        /* Delivery Option */
        if (editMode)
        {
            deliveryOptionWidget = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_method_label_txt), "delivery_option");

            // Edit mode expects payment.attachment to be present, since its label and amount are
            // read here without a null check.
            deliveryOptionWidget.setText(payment.attachment.label);

            // Only the first character is dropped before comparing with "0.00"; a zero
            // charge shows no second value.
            if (!payment.attachment.getFormattedAmount().substring(1).equalsIgnoreCase("0.00"))
            {
                deliveryOptionWidget.setValueTwo(payment.attachment.getFormattedAmount());
            }
            else
            {
                deliveryOptionWidget.setValueTwo("");
            }
        }
        else
        {
            deliveryOptionWidget = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_method_label_txt), "delivery_option");
        }

        // The option row is styled as non-editable in both modes; the user changes it through the
        // calendar dialog.
        DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryOptionWidget);

        /* Memo Widget */
        noteWidget = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_memo_label_txt), "note", RowType.NOTE);
        // The memo is optional, so it is excluded from validation.
        noteWidget.setDoValidation(false);
    }

    /**
     * Needs payment.receipt to be set, and both callers make sure of that: the date click calls
     * this only when receipt is non-null, and the call reply sets receipt just before calling it.
     * The current date and delivery option preselect the dialog when present, and the receipt
     * supplies the selectable dates, the options and the default date.
     */
    public final void showCalendarDialog()
    {
        CalendarArgs builder = new CalendarArgs();

        if (dateComponent.getPayload() != null)
        {
            builder.setSelectedDate(dateComponent.getPayload());
        }
        if (payment.attachment != null)
        {
            builder.deliveryOption = payment.attachment;
        }
        builder.dates = payment.receipt.availableDates;
        builder.deliveryOptions = payment.receipt.deliveryOptions;
        builder.defaultDate = payment.receipt.defaultDate;

        DeliveryCalendarDialog deliveryCalendarDialog = new DeliveryCalendarDialog();
        deliveryCalendarDialog.setArguments(builder.build());
        // A pick updates the date, the option and the dependent rows together, so
        // payment.attachment and the date row stay in step.
        deliveryCalendarDialog.deliveryOptionListener = (day, deliveryOption) ->
        {
            dateComponent.setDate(day);
            payment.attachment = deliveryOption;
            updateDeliveryFields();
        };

        deliveryCalendarDialog.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
    }

    /**
     * Does nothing when no delivery option is chosen, which leaves the rows as they were.
     * Otherwise it shows the option row with its label and fee, and shows the date row only when
     * the option's date falls on a different day from the picked date.
     */
    public final void updateDeliveryFields()
    {
        if (payment.attachment != null)
        {
            /* show the delivery options and the additional date if necessary */
            deliveryDateWidget.setVisibility(View.VISIBLE);
            deliveryOptionWidget.setVisibility(View.VISIBLE);


            /* Populate data */
            deliveryOptionWidget.setText(payment.attachment.label);

            if (!payment.attachment.getFormattedAmount().substring(1).equalsIgnoreCase("0.00"))
            {
                deliveryOptionWidget.setValueTwo(payment.attachment.getFormattedAmount());
            }
            else
            {
                deliveryOptionWidget.setValueTwo("");
            }

            DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryOptionWidget);

            /* show the additional date if the selected date does not match the attachment date */
            final boolean showDate;

            // If either date is missing, the extra date row is hidden. Example: with Monday picked
            // and an option date of Wednesday, isSameDay is false and the row shows Wednesday's
            // formatted date; if both are Monday, the row is hidden.
            if (payment.attachment.date != null && dateComponent.getValue() != null)
            {
                showDate = !DateFormatter.isSameDay(dateComponent.getValue(), payment.attachment.date);
            }
            else
            {
                showDate = false;
            }

            if (showDate)
            {
                deliveryDateWidget.setVisibility(View.VISIBLE);
                final boolean deliveryDateEnabled = App.sharedInstance.appConfig.locations.value.settings.enabled;

                deliveryDateWidget.setText(DateFormatter.formatDate(payment.attachment.date));

                DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateWidget);
            }
            else
            {
                deliveryDateWidget.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies widget values into payment. It runs before and after validation on done and when
     * instance state is saved, so payment matches the screen at each of those points.
     */
    public final void collectPaymentFields()
    {
        // In edit mode the spinner is hidden, so the payee comes from the read-only row's payload.
        Transfer selectedPayee = !editMode ? payeeSpinner.getValue() : payeeNonEditWidget.getPayload();
        Account selectedAccount = (Account) fromAccountSpinner.getValue();

        payment.transfer = selectedPayee;
        payment.account = selectedAccount;

        // A null payee or account leaves the earlier payerName or checkNumber in place rather than
        // clearing it.
        if (selectedPayee != null)
        {
            payment.payerName = selectedPayee.payeeName;
        }

        if (selectedAccount != null)
        {
            // The account id is stored in checkNumber; setInitialLoad looks the account up again
            // by this value.
            payment.checkNumber = selectedAccount.id;
        }

        payment.amount = amountWidget.getAmount();

        // The same settings flag as in setInitialLoad decides which date field holds the pick, so
        // a restored date reappears in the date row.
        if (App.sharedInstance.appConfig.locations.value.settings.enabled)
        {
            payment.dueDate = dateComponent.getPayload();
        }
        else
        {
            payment.createdDate = dateComponent.getPayload();
        }

        // Memo text is stored in invoiceNumber, which setInitialLoad writes back into the memo
        // row.
        payment.invoiceNumber = noteWidget.getValue();
    }

    /**
     * The sources apply in order, and each later one replaces payment: a new Payment, a payee
     * preset from extra.PAYEE, an edited Payment from extra.PAYMENT, and then saved state. A
     * payment being edited therefore discards the preset payee, and after recreation editMode
     * still comes from the intent.
     */
    @Override public void onAfterCreate (Bundle savedInstanceState)
    {
        payment = new Payment();

        if (getIntent().hasExtra("extra.PAYEE"))
        {
            // Expects the extra to be a non-null Transfer, because payee.payeeName is read without
            // a check.
            Transfer payee = (Transfer) getIntent().getSerializableExtra("extra.PAYEE");
            payment.transfer = payee;
            payment.payerName = payee.payeeName;
        }

        if (getIntent().hasExtra("extra.PAYMENT"))
        {
            editMode = true;
            payment = (Payment) getIntent().getSerializableExtra("extra.PAYMENT");
        }

        if (savedInstanceState != null)
        {
            // Saved state takes priority over the intent so that on-screen edits survive
            // recreation; onSaveInstanceState writes under the same key.
            payment = (Payment) savedInstanceState.getSerializable("extra.PAYMENT");
        }
    }

    /**
     * Only request id 11 is handled. Action 200 stores the calendar data, 201 shows the EXTRA_TEXT
     * message in an error dialog, and other actions are ignored.
     */
    @Override public void onCallStartedExtras (int requestId, int action, Bundle extras)
    {
        super.onCallStartedExtras(requestId, action, extras);

        if (requestId == 11)
        {
            String message;
            switch (action)
            {
                case 200:
                    payment.receipt = (CalendarData) extras.getSerializable("EXTRA_CALENDAR_BUNDLE");

                    // The dialog opens only when calendarPromptId is 1, which a date-row tap sets;
                    // the id is not reset here.
                    if (calendarPromptId == 1)
                    {
                        showCalendarDialog();
                    }

                    break;
                case 201:
                    message = extras.getString(Intent.EXTRA_TEXT);
                    showErrorDialog(message, true);
                    break;
                default:
            }
        }
    }

    /**
     * Fills the spinners and chooses which payee row to show on every call, but returns before
     * restoring selections and values unless isOrientationChanged is true.
     */
    @Override public void setInitialLoad (boolean isOrientationChanged)
    {
        /* spinner data */
        fromAccountSpinner.setItems(App.sharedInstance.appConfig.locations.value.accounts);

        /* non edit fields */
        DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, payeeNonEditWidget);
        DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, statusNonEditWidget);

        payeeSpinner.setItems(App.sharedInstance.appConfig.locations.value.transfers);
        if (editMode)
        {
            payeeSpinner.setVisibility(View.GONE);
        }
        else
        {
            payeeNonEditWidget.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("extra.PAYEE"))
        {
            // A payee preset by the intent cannot be changed in the spinner.
            payeeSpinner.setViewEnabled(payeeSpinner.spinnerView, false);
        }

        if (!isOrientationChanged)
        {
            return;
        }

        /* selections */
        Account account;
        // A stored account id is looked up first, and the primary account is used when the id is
        // empty. A lookup that returns null leaves the spinner as it is.
        if (payment.checkNumber != null && !payment.checkNumber.equals(""))
        {
            account = App.sharedInstance.appConfig.locations.value.findAccount(payment.checkNumber);
        }
        else
        {
            account = App.sharedInstance.appConfig.locations.value.getPrimaryAccount();
        }

        if (account != null)
        {
            fromAccountSpinner.setValue(account);
        }

        Transfer payee = null;
        if (payment.payerName != null && !payment.payerName.equals(""))
        {
            payee = App.sharedInstance.appConfig.locations.value.findTransfer(payment.payerName);
        }

        // Falls back to the first transfer when no name is stored or none matches;
        // transfers.get(0) expects the list to be non-empty.
        if (payee == null)
        {
            payee = App.sharedInstance.appConfig.locations.value.transfers.get(0);
        }

        if (editMode)
        {
            // Edit mode shows payment.payeeName and keeps the Transfer as the payload that
            // collectPaymentFields and the calendar request read.
            payeeNonEditWidget.setText(payment.payeeName);
            payeeNonEditWidget.setPayload(payment.transfer);

            // The account number is added, after a " - " separator from startWithSeparator, only
            // when it is non-empty and not the literal text null.
            if (payment.accountNumber != null && !payment.accountNumber.isEmpty() && !payment.accountNumber.equalsIgnoreCase("null"))
            {
                payeeNonEditWidget.setValueOne(DialogHelper.startWithSeparator(" - ").append(payment.accountNumber).toString());
            }
        }
        else if (payee != null)
        {
            payeeSpinner.setValue(payee);
        }

        // deliveryFound ends false when creating, or when editing without the date field for the
        // current flag: dueDate when the flag is off, createdDate when it is on. Either case hides
        // the delivery date row.
        boolean deliveryFound = true;

        if (!App.sharedInstance.appConfig.locations.value.settings.enabled)
        {
            if (!editMode)
            {
                DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateWidget);
                deliveryFound = false;
            }
            else if (payment.dueDate != null)
            {
                deliveryDateWidget.setText(DateFormatter.formatDate(payment.dueDate));
                DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateWidget);
            }
            else
            {
                DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateWidget);
                deliveryFound = false;
            }
        }
        else
        {
            if (!editMode)
            {
                DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateWidget);
                deliveryFound = false;
            }
            else if (payment.createdDate != null)
            {
                deliveryDateWidget.setText(DateFormatter.formatDate(payment.createdDate));
                DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateWidget);
            }
            else
            {
                DialogHelper.applyNonEditableColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateWidget);
                deliveryFound = false;
            }
        }

        if (payment.attachment == null || !deliveryFound)
        {
            deliveryDateWidget.setVisibility(View.GONE);
        }
        else
        {
            deliveryDateWidget.setVisibility(View.VISIBLE);
        }

        // The delivery rows are rebuilt from the attachment only when calendar data is also
        // present; updateDeliveryFields may then show or hide the date row again.
        if ((payment.attachment != null) && (payment.receipt != null))
        {
            updateDeliveryFields();
        }

        if (payment.attachment == null)
        {
            deliveryOptionWidget.setVisibility(View.GONE);
        }

        if (editMode)
        {
            statusNonEditWidget.setText(payment.memo);
        }
        else
        {
            statusNonEditWidget.setVisibility(View.GONE);
        }

        // The amount, date and memo are written back; the date field used follows the same flag as
        // in collectPaymentFields.
        amountWidget.setAmount(payment.amount);

        if (App.sharedInstance.appConfig.locations.value.settings.enabled)
        {
            dateComponent.setDate(payment.dueDate);
        }
        else
        {
            dateComponent.setDate(payment.createdDate);
        }

        noteWidget.setText(payment.invoiceNumber);
    }

    /**
     * Collects the fields, continues only when scrollToFirstError returns true, collects them
     * again, then sends the payment and edit flag to the confirmation screen under request code 1.
     */
    @Override public void bindDoneButton (MaterialButton doneButton)
    {
        doneButton.setOnClickListener(view ->
        {
            collectPaymentFields();

            if (scrollToFirstError())
            {
                collectPaymentFields();

                Intent intent = new Intent(this, MibeRaConfirmPaymentActivity.class);
                intent.putExtra("extra.PAYMENT", payment);
                intent.putExtra("extra.EDIT_MODE", editMode);

                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * A result of 500 that carries snackbar text is passed up to this screen's caller and the form
     * closes; any other result for request 1 keeps the form open.
     */
    @Override public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                if (resultCode == 500 && data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null)
                {
                    setResult(500, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * calendarPromptId is restored here, while payment is restored in onAfterCreate from the same
     * bundle.
     */
    @Override public void onRestoreInstanceState (Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        calendarPromptId = savedInstanceState.getInt("extra.CALENDAR_PROMPT_ID");
    }

    @Override public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Collecting first makes the saved Payment hold what is on screen, including edits not yet
        // submitted.
        collectPaymentFields();

        outState.putSerializable("extra.PAYMENT", payment);
        outState.putInt("extra.CALENDAR_PROMPT_ID", calendarPromptId);
    }
}
