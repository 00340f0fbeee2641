/*
 * Collects the settings of a payee's reminder or recurring payment rule in a form, for creating or
 * editing it, depending on the rule type passed in the launching intent. The payee Transfer from
 * the intent is the shared model: buildRows creates the rows and dialogs, setInitialLoad fills
 * them from app configuration and the Transfer, and updatePayee copies the row values back into
 * the Transfer's first installment. Picking a date for a recurrence may first dispatch a request
 * for calendar data, and the response reopens the calendar. Done hands the Transfer to a
 * confirmation screen, delete dispatches a cancel request, and both success paths finish with
 * result 500 and snackbar text.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.f.j.account.AccountSummary;
import e.f.f.j.transfers.Account;
import e.f.f.j.transfers.Installment;
import e.f.f.j.transfers.Label;
import e.f.f.j.transfers.Transfer;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.CalendarData;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.ui.util.UiHelper;
import app.requests.CancelRecurrenceRequest;
import app.requests.PaymentRequest;
import app.resources.ResourceResolver;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import calronex.widget.CurrencyWidget;
import app.schedule.recurrence.RecurrenceEntryFragment;
import io.form.widget.TextWidget;
import app.core.widgets.form.validation.DateFieldValidator;
import app.core.widgets.form.validation.FieldValidator;
import app.core.ioform.common.SpinnerOptions;
import app.util.DialogHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class MibeRaCreateRuleActivity extends FormActivity {

    public TextWidget<Transfer> payeeField;
    public SpinnerComponent<AccountSummary> accountSpinner;
    public CurrencyWidget amountField;
    public DateComponent dateField;
    public RecurrenceEntryFragment recurrenceField;
    public ConfirmDialog deleteDialog;
    /**
     * Read once from the intent in buildRows and branched on by every later method; the create and
     * edit variants of each kind share all rows and differ in title and in whether delete is
     * offered.
     */
    public RuleType ruleType;

    @Override
    public void buildRows() {
        boolean isReminderRecurrence;
        setContentView(R.layout.activity_payee_billpay_create_rule);
        this.rowContainer = (ViewGroup) findViewById(R.id.entry_rows);
        UiHelper.applyBackground(findViewById(android.R.id.content));
        // A missing payee extra starts from an empty Transfer; the next block makes sure
        // installments has an element at index 0 with a label, which every later
        // installments.get(0) and label access relies on.
        Transfer transfer = getIntent().hasExtra("extra.PAYEE") ? (Transfer) getIntent().getSerializableExtra("extra.PAYEE") : new Transfer();
        if (!transfer.hasInstallments()) {
            transfer.installments.add(new Installment());
            transfer.installments.get(0).label = new Label();
        }
        this.ruleType = (RuleType) getIntent().getSerializableExtra("extra.RULE_TYPE");
        // Both reminder types get the reminder-cancel message, and both recurrence types get the
        // cancel-entire-series message.
        String text = this.ruleType != RuleType.CREATE_REMINDER ? this.ruleType != RuleType.EDIT_REMINDER ? ResourceResolver.instance.getTextValue(R.string.alias_io_form_cancel_entire_series_dialog_message_txt) : ResourceResolver.instance.getTextValue(R.string.alias_io_form_cancel_reminder_dialog_message_txt) : ResourceResolver.instance.getTextValue(R.string.alias_io_form_cancel_reminder_dialog_message_txt);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder();
        confirmDialogBuilder.cancelable = false;
        confirmDialogBuilder.message = text;
        confirmDialogBuilder.setNegativeButtonText(R.string.alias_global_usermsgbuttoncancel_txt);
        confirmDialogBuilder.setPositiveButtonText(R.string.alias_global_usermsgbuttonconfirm_txt);
        // Created once per screen under the tag delete_rule; canShowDelete shows it, and the
        // subscription at the end of this method handles its result.
        this.deleteDialog = ConfirmDialog.create(supportFragmentManager, "delete_rule", confirmDialogBuilder);
        switch (this.ruleType) {
            case CREATE_REMINDER:
                UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_create_reminder_title_txt), false);
                // Reminders tag the first installment's label with Manual, while the recurrence
                // cases below use Recurring.
                transfer.installments.get(0).label.code = "Manual";
                break;
            case EDIT_REMINDER:
                UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_edit_reminder_title_txt), false);
                transfer.installments.get(0).label.code = "Manual";
                break;
            case CREATE_RECURRENCE:
                UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_create_recurrence_title_txt), false);
                transfer.installments.get(0).label.code = "Recurring";
                break;
            case EDIT_RECURRENCE:
                UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_edit_recurrence_title_txt), false);
                transfer.installments.get(0).label.code = "Recurring";
                break;
        }
        this.payeeField = addFieldRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt), "payee_non_edit", RowType.PAYEE);
        // Other methods read and change the payee Transfer through payeeField.getData().
        this.payeeField.getArguments().putSerializable("payload", transfer);
        this.accountSpinner = addFromAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_from_label_txt), "account", SpinnerOptions.ButtonStyle.PRIMARY);
        // Accounts are the same item when their ids match
        this.accountSpinner.itemMatcher = (first, second) -> first != null && second != null
                && ((Account) first).id.equals(((Account) second).id);
        this.amountField = addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_amount_label_txt), "amount");
        // isReminderRecurrence is true only for a recurrence type whose config settings flag is
        // on; reminders always get false.
        if (this.ruleType == RuleType.CREATE_RECURRENCE || this.ruleType == RuleType.EDIT_RECURRENCE) {
            isReminderRecurrence = App.sharedInstance.appConfig.locations.value.settings.enabled;
        } else {
            isReminderRecurrence = false;
        }
        // For example, EDIT_RECURRENCE with the flag on gets the delivery-date label, with it off
        // the send-date label, and either reminder type gets the generic date label.
        this.dateField = addDateRow(this.ruleType == RuleType.CREATE_RECURRENCE || this.ruleType == RuleType.EDIT_RECURRENCE ? !isReminderRecurrence ? ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_send_date_label_txt) : ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_date_label_txt) : ResourceResolver.instance.getTextValue(R.string.alias_io_form_date_label_txt), "date_entry");
        View.OnClickListener listener = view -> {
            // A recurrence without calendar data requests it before the calendar opens
            if (transfer.receipt == null
                    && (this.ruleType == RuleType.EDIT_RECURRENCE || this.ruleType == RuleType.CREATE_RECURRENCE)) {
                updatePayee();
                // updatePayee runs first so the request carries the form's current account,
                // amount, date and schedule; the tap then returns without a calendar, which
                // onCallStartedExtras opens once the calendar data comes back.
                requestDispatcher.dispatch(false, new PaymentRequest(this.payeeField.getData(), this.payeeField.getData().payeeName, 2), false);
                return;
            }
            // Reminders, and recurrences that already hold calendar data, open the calendar
            // straight away.
            showDeliveryCalendar();
        };
        this.dateField.clickListeners.add(listener);
        this.dateField.validators.add(new FieldValidator() {
            @Override
            public boolean isInvalid(Object obj) {
                // The date row is invalid only while it has no date; any non-null date passes.
                return ((Date) obj) == null;
            }

            @Override
            public void showError(View view) {
                TextInputLayout layout = (TextInputLayout) view;
                MibeRaCreateRuleActivity.this.showErrorMessage(ResourceResolver.instance.getTextValue(R.string.alias_io_form_start_date_error_message_txt));
            }
        });
        this.recurrenceField = addRecurrenceRow("recurrence");
        // The recurrence row is optional, so an empty schedule does not block Done on its own.
        this.recurrenceField.required = false;
        this.recurrenceField.validators.add(new DateFieldValidator(this.dateField));
        TextView textView = (TextView) findViewById(R.id.disclaimer);
        // The disclaimer text and colour appear only for reminders; recurrence types hide the
        // view.
        if (this.ruleType == RuleType.EDIT_REMINDER || this.ruleType == RuleType.CREATE_REMINDER) {
            DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_payee_billpay_reminder_disclaimer_color_txt, textView);
            textView.setText(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_reminder_disclaimer_txt));
        } else {
            textView.setVisibility(View.GONE);
        }
        // compose(bindToLifecycle()) ties the subscription to the activity lifecycle, so dialog
        // results are not handled after the activity ends.
        this.deleteDialog.results(this).compose(bindToLifecycle()).subscribe(result -> {
            // Deletion confirmed
            if (result.ordinal() == 0) {
                // Only the edit types log an event here; the dialog is reachable only from them,
                // because canShowDelete offers delete just for EDIT_RECURRENCE and EDIT_REMINDER.
                if (this.ruleType == RuleType.EDIT_REMINDER) {
                    UiHelper.getLogSink().log(2160);
                } else if (this.ruleType == RuleType.EDIT_RECURRENCE) {
                    UiHelper.getLogSink().log(2161);
                }
                // The cancel request sends the whole payee Transfer; its outcome is handled in
                // onCallStartedExtras as request code 10.
                requestDispatcher.dispatch(false, new CancelRecurrenceRequest(this.payeeField.getData()), false);
            }
        });
    }

    /**
     * Opens the delivery date picker, seeded from the current date row, the Transfer's stored
     * delivery option and, when present, its calendar data.
     */
    public final void showDeliveryCalendar() {
        Transfer transfer = this.payeeField.getData();
        CalendarArgs calendarArgs = new CalendarArgs();
        if (this.dateField.getData() != null) {
            calendarArgs.setSelectedDate(this.dateField.getData());
        }
        if (transfer.attachment != null) {
            calendarArgs.deliveryOption = transfer.attachment;
        }
        // With calendar data the picker takes its available dates and start date from it; without
        // it, the start is simply today.
        if (transfer.receipt != null) {
            calendarArgs.availableDates = transfer.receipt.availableDates;
            calendarArgs.startDate = transfer.receipt.startDate;
        } else {
            calendarArgs.setStartDate(Calendar.getInstance().getTime());
        }
        DeliveryCalendarDialog deliveryCalendarDialog = new DeliveryCalendarDialog();
        deliveryCalendarDialog.setArguments(calendarArgs.toBundle());
        // The chosen date fills the date row and becomes the recurrence row's start date, and the
        // chosen delivery option is saved on the Transfer so the next opening passes it back in.
        deliveryCalendarDialog.dateListener = (date, deliveryOption) -> {
            this.dateField.setDate(date);
            transfer.attachment = deliveryOption;
            this.recurrenceField.setStartDate(date);
        };
        deliveryCalendarDialog.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
    }

    /**
     * Writes the form into the Transfer's first installment; it is called before the calendar-data
     * request and before leaving for confirmation, so the Transfer matches the screen.
     */
    public final void updatePayee() {
        Transfer transfer = this.payeeField.getData();
        if (this.ruleType == RuleType.CREATE_RECURRENCE || this.ruleType == RuleType.EDIT_RECURRENCE) {
            transfer.installments.get(0).account = (Account) this.accountSpinner.getValue();
            Installment installment = transfer.installments.get(0);
            // For recurrences the chosen account's id is also stored in status; setInitialLoad
            // reads status back through findAccount to reselect that account when editing.
            installment.status = ((Account) this.accountSpinner.getValue()).id;
        } else {
            // Reminders carry no account, so both fields are cleared even if the incoming Transfer
            // had them.
            transfer.installments.get(0).account = null;
            transfer.installments.get(0).status = null;
        }
        transfer.installments.get(0).amount = this.amountField.getAmount();
        transfer.installments.get(0).date = this.dateField.getData();
        transfer.installments.get(0).schedule = this.recurrenceField.getValue();
    }

    @Override
    public boolean canShowDelete(MaterialButton materialButton) {
        // Only the edit types get a delete button; for them the button is styled as the negative
        // footer action, wired to the confirm dialog, and true is returned.
        if (this.ruleType != RuleType.EDIT_RECURRENCE && this.ruleType != RuleType.EDIT_REMINDER) {
            return false;
        }
        UiHelper.setNegativeFooterButton(materialButton, ResourceResolver.instance.getTextValue(R.string.alias_global_delete_button_label_txt));
        materialButton.setOnClickListener(view -> this.deleteDialog.show(getSupportFragmentManager()));
        return true;
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle bundle) {
        super.onCallStartedExtras(requestCode, resultCode, bundle);
        // 10: delete request, 11: delivery calendar request
        switch (requestCode) {
            case 10:
                switch (resultCode) {
                    case 200:
                        // After a successful cancel the cached config data is flagged stale, then
                        // the returned message goes back as snackbar text with result 500 and the
                        // screen closes.
                        App.sharedInstance.appConfig.locations.stale = true;
                        Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", bundle.getString("android.intent.extra.TEXT"));
                        setResult(500, intent);
                        finish();
                        return;
                    case 201:
                        // A failed cancel passes false as the second argument to showRequestError,
                        // while a failed calendar request below passes true; the two error paths
                        // differ only in that flag.
                        showRequestError(bundle.getString("android.intent.extra.TEXT"), false);
                        return;
                    default:
                        return;
                }
            case 11:
                switch (resultCode) {
                    case 200:
                        // Saving the calendar data on the Transfer and reopening the picker
                        // completes the tap that started the request; later taps find receipt set
                        // and skip the request.
                        this.payeeField.getData().receipt = (CalendarData) bundle.getSerializable("EXTRA_CALENDAR_BUNDLE");
                        showDeliveryCalendar();
                        return;
                    case 201:
                        showRequestError(bundle.getString("android.intent.extra.TEXT"), true);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    @Override
    public void setInitialLoad(boolean initialLoad) {
        boolean showRoutingNumber = true;
        DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, this.payeeField);
        // The spinners are refilled from the app config on every call; only the initialLoad block
        // copies the Transfer's values into the rows.
        this.accountSpinner.setItems(App.sharedInstance.appConfig.locations.value.accounts);
        this.recurrenceField.frequencySpinner.setItems(App.sharedInstance.appConfig.locations.value.recurrences);
        if (this.ruleType == RuleType.CREATE_REMINDER || this.ruleType == RuleType.EDIT_REMINDER) {
            // Reminders offer only the NONE termination type, so a reminder schedule cannot be
            // given an end.
            this.recurrenceField.terminationTypeSpinner.setItems(Collections.singletonList(NavigationPolicy.TerminationType.NONE));
        } else {
            this.recurrenceField.terminationTypeSpinner.setItems(App.sharedInstance.appConfig.locations.value.terminationTypes);
        }
        if (initialLoad) {
            Transfer transfer = this.payeeField.getData();
            if (this.ruleType == RuleType.CREATE_RECURRENCE || this.ruleType == RuleType.EDIT_RECURRENCE) {
                Account account;
                // Reselects the account whose id was saved in status; an empty or missing status
                // falls back to the primary account, and if neither lookup finds one the spinner
                // keeps its current value.
                if (transfer.hasInstallments() && transfer.installments.get(0).status != null && !transfer.installments.get(0).status.equals("")) {
                    account = App.sharedInstance.appConfig.locations.value.findAccount(transfer.installments.get(0).status);
                } else {
                    account = App.sharedInstance.appConfig.locations.value.getPrimaryAccount();
                }
                if (account != null) {
                    this.accountSpinner.setValue(account);
                }
            } else {
                // Reminders have no source account, matching updatePayee, which clears it for
                // them.
                this.accountSpinner.setRowVisibility(View.GONE);
            }
            this.payeeField.setText(transfer.bankName);
            // A routing number is shown after the bank name unless it is null, empty, the text
            // "null", or equal to the bank name ignoring case; for example, bank "Bank A" with
            // routing "bank a" gets no secondary text.
            if (!(transfer.routingNumber == null || transfer.routingNumber.isEmpty() || transfer.routingNumber.equalsIgnoreCase("null"))) {
                if (transfer.routingNumber.equalsIgnoreCase(transfer.bankName)) {
                    showRoutingNumber = false;
                }
                if (showRoutingNumber) {
                    this.payeeField.setSecondaryText(DialogHelper.newBuilder(" - ").append(transfer.routingNumber).toString());
                }
            }
            // Without a saved schedule the row defaults to the first configured recurrence with no
            // termination, so the config's recurrences list must not be empty here.
            RecurringSchedule recurringSchedule = transfer.installments.get(0).schedule != null ? transfer.installments.get(0).schedule : new RecurringSchedule(App.sharedInstance.appConfig.locations.value.recurrences.get(0), new NavigationPolicy(NavigationPolicy.TerminationType.NONE, null));
            this.dateField.setDate(transfer.installments.get(0).date);
            this.recurrenceField.setValue(recurringSchedule);
            // With no saved date the recurrence start falls back to now, while the date row itself
            // stays empty, so the date validator still reports it.
            this.recurrenceField.setStartDate(this.dateField.getData() == null ? new Date() : this.dateField.getData());
            this.amountField.setAmount(transfer.installments.get(0).amount);
        }
    }

    @Override
    public MaterialButton getDeleteButton() {
        return (MaterialButton) findViewById(R.id.delete_button);
    }

    @Override
    public MaterialButton getDoneButton() {
        return (MaterialButton) findViewById(R.id.button_done);
    }

    @Override
    public void bindDoneButton(MaterialButton materialButton) {
        // updatePayee runs before the check and again after it, so the Transfer sent on holds the
        // row values as they stand after scrollToFirstError; only a true result opens the
        // confirmation screen, with request code 1 handled in onActivityResult.
        materialButton.setOnClickListener(view -> {
            updatePayee();
            if (scrollToFirstError()) {
                updatePayee();
                Intent intent = new Intent(this, MibeRaConfirmRuleActivity.class);
                intent.putExtra("extra.PAYEE", this.payeeField.getData());
                intent.putExtra("extra.RULE_TYPE", this.ruleType);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * The kind, reminder or recurrence, decides label code, account use, termination choices and
     * disclaimer, while create versus edit decides title and delete.
     */
    public enum RuleType {
        CREATE_RECURRENCE,
        EDIT_RECURRENCE,
        CREATE_REMINDER,
        EDIT_REMINDER
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result 500 carrying snackbar text from the confirmation screen is passed straight up,
        // so the caller sees the same result as after a successful delete; any other result keeps
        // this form open.
        switch (requestCode) {
            case 1:
                if (resultCode == 500 && data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                    setResult(500, data);
                    finish();
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }
}
