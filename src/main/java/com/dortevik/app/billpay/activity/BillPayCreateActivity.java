/*
 * Builds a bill payment form with from-account, payee, amount, send date and two read-only
 * delivery rows, and passes the validated values to BillPaySubmitActivity. The payee list comes
 * from cached bill pay settings or, when those are stale, from a BillPaymentsRequest answered as
 * call id 1. Choosing a send date needs the payee's delivery calendar. It is fetched on the first
 * tap (call id 1006), kept in the calendar field, saved across recreation and dropped when a
 * different payee is picked. A success result from the submit screen is passed back to this
 * activity's caller.
 */
package com.dortevik.app.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.core.widgets.form.validation.FieldValidator;
import app.core.ioform.common.SpinnerOptions;
import app.core.data.model.BillPayState;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.bills.Account;
import e.f.f.j.bills.BillPayInfo;
import e.f.f.j.bills.Payee;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.CalendarData;
import app.core.data.model.calendar.DeliveryOption;
import app.requests.BillPaymentsRequest;
import app.requests.PayeeCalendarRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.core.util.format.DateFormatter;
import app.util.DialogHelper;
import io.form.widget.TextWidget;
import calronex.widget.CurrencyWidget;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillPayCreateActivity extends FormActivity {
    private static final String AMOUNT_ENTRY = "amount_entry";
    private static final String DATE_ENTRY = "date_entry";
    private static final String DELIVERY_DATE_NON_EDIT = "delivery_date_non_edit";
    private static final String DELIVERY_OPTION_NON_EDIT = "delivery_option_non_edit";
    /**
     * This key serves twice: call 1006 delivers the calendar under it, and the saved-state bundle
     * stores the calendar field under it.
     */
    private static final String EXTRA_CALENDAR_BUNDLE = "EXTRA_CALENDAR_BUNDLE";
    private static final String FROM_ACCOUNT_ENTRY = "from_account_entry";
    private static final String PAYEE_ENTRY = "payee_entry";
    public SpinnerComponent<AccountSummary> accountSpinner;
    public DateComponent dateField;
    public SpinnerComponent<AccountSummary> payeeSpinner;
    public CurrencyWidget amountField = null;
    /**
     * Null means no calendar is loaded for the current payee, so a date tap fetches one instead of
     * opening the dialog.
     */
    public CalendarData calendar = null;
    public final DateFormat dateFormat = DateFormatter.createDateFormat();
    public TextWidget deliveryDateField = null;
    public TextWidget<DeliveryOption> deliveryMethodField = null;

    @Override
    public void buildForm() {
        UiHelper.styleContentView(findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlecreatebillpayment_txt), false);
        BillPayInfo settings = App.instance.appConfig.settings.value;
        // Only accounts left after BillPayInfo.excludeAccounts are offered as from-accounts.
        List<Account> validAccounts = settings.excludeAccounts((List) App.instance.appConfig.getAll().value);
        this.accountSpinner = addFromAccountSpinner(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt), FROM_ACCOUNT_ENTRY, SpinnerOptions.ButtonStyle.NONE);
        this.accountSpinner.setItems(validAccounts);
        this.accountSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object result) {
                UiHelper.getInstanceOrDefault().trackEvent(1305);
            }
        });
        BillPayState settingsState = App.instance.appConfig.settings;
        // Payees are fetched again when the cached list is stale
        List<Payee> payees = settingsState.stale ? new ArrayList<>(0) : ((BillPayInfo) settingsState.value).payees;
        // When the cache is stale, the payee spinner starts empty and is filled when call id 1
        // finishes.
        if (settingsState.stale) {
            this.serviceManager.callService(false, new BillPaymentsRequest(), false);
        }
        this.payeeSpinner = addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_billpay_selectpayeedisplay_txt), PAYEE_ENTRY, SpinnerOptions.ButtonStyle.NONE, RowType.PAYEE);
        this.payeeSpinner.setItems(payees);
        this.payeeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
            // This field is kept per listener, so the first selection never counts as a change and
            // resets nothing.
            public AccountSummary previousSelection;

            @Override
            public void call(Object o) {
                AccountSummary result = (AccountSummary) o;
                UiHelper.getInstanceOrDefault().trackEvent(1306);
                // setRowVisibility takes the View constants 0 (VISIBLE) and 8 (GONE); any payee
                // selection reveals the date row.
                BillPayCreateActivity.this.dateField.setRowVisibility(0);
                // Only a switch to a payee with a different payeeId clears the date, the delivery
                // option and the cached calendar, which all belong to the previous payee. Example:
                // picking X and then X again keeps everything, while X then Y hides both delivery
                // rows and forces a new calendar fetch on the next date tap.
                if (this.previousSelection != null && !((Payee) this.previousSelection).payeeId.equals(((Payee) result).payeeId)) {
                    BillPayCreateActivity.this.dateField.setDate(null);
                    BillPayCreateActivity.this.deliveryMethodField.setPayload(null);
                    BillPayCreateActivity.this.deliveryMethodField.setRowVisibility(8);
                    BillPayCreateActivity.this.deliveryDateField.setRowVisibility(8);
                    BillPayCreateActivity.this.calendar = null;
                }
                this.previousSelection = result;
            }
        });
        this.amountField = addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), AMOUNT_ENTRY);
        this.dateField = addDateRow(ResourceResolver.instance.getTextValue(R.string.alias_billpay_senddate_label_txt), DATE_ENTRY);
        this.dateField.clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.getInstanceOrDefault().trackEvent(1302);
                // The payee spinner must hold a Payee here, because its payeeId is sent with
                // "BILLPAY" in the calendar request. The dialog then opens from
                // onCallStartedExtras.
                if (BillPayCreateActivity.this.calendar == null) {
                    BillPayCreateActivity.this.callManager.executeCall(false, new PayeeCalendarRequest("BILLPAY", ((Payee) BillPayCreateActivity.this.payeeSpinner.getValue()).payeeId), false);
                } else {
                    BillPayCreateActivity.this.showCalendarDialog();
                }
            }
        });
        this.dateField.validators.add(new FieldValidator() {
            @Override
            public void onInvalid(View view) {
                TextInputLayout layout = (TextInputLayout) view;
                BillPayCreateActivity.this.showValidationError(308);
            }

            @Override
            public boolean isInvalid(Object value) {
                // Only a null date is invalid, so the form cannot pass validation without a send
                // date.
                return (Date) value == null;
            }
        });
        this.deliveryDateField = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_billpay_delivery_date_label_txt), DELIVERY_DATE_NON_EDIT);
        // Both delivery rows are tinted with the non-editable colour because they are filled only
        // from the calendar dialog.
        DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, this.deliveryDateField);
        this.deliveryMethodField = addBlankRow(ResourceResolver.instance.getTextValue(R.string.alias_billpay_delivery_method_label_txt), DELIVERY_OPTION_NON_EDIT);
        DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, this.deliveryMethodField);
    }

    /**
     * This needs a loaded calendar. It preselects the current date, or the calendar's default date
     * when none is set, and passes the delivery options, the current option and the available-date
     * rules.
     */
    public final void showCalendarDialog() {
        CalendarArgs args = new CalendarArgs();
        args.setSelectedDate(this.dateField.getSelectedValue() != null ? this.dateField.getSelectedValue() : this.calendar.defaultDate);
        args.options = this.calendar.deliveryOptions;
        args.deliveryOption = this.deliveryMethodField.getSelectedValue();
        args.dateRules = this.calendar.availableDates;
        DeliveryCalendarDialog deliveryCalendarDialog = new DeliveryCalendarDialog();
        deliveryCalendarDialog.setArguments(args.toBundle());
        deliveryCalendarDialog.deliveryOptionListener = (selectedDate, delivery) -> {
            UiHelper.getInstanceOrDefault().trackEvent(1307);
            BillPayCreateActivity.this.dateField.setDate(selectedDate);
            // The chosen option goes under "payload" in the row's arguments, and its label reads
            // "name (description)". Example: "Standard" with description "3 days" shows "Standard
            // (3 days)".
            BillPayCreateActivity.this.deliveryMethodField.getArguments().putSerializable("payload", delivery);
            BillPayCreateActivity.this.deliveryMethodField.setText(String.format(UiHelper.getLocale(), "%s (%s)", delivery.name, delivery.getDescription()));
            Date deliveryDate = delivery.deliveryDate;
            // The delivery date row is only shown when it differs from the send date
            if (deliveryDate != null && !DateFormatter.isSameDay(selectedDate, deliveryDate)) {
                BillPayCreateActivity.this.deliveryDateField.setText(BillPayCreateActivity.this.dateFormat.format(deliveryDate));
                BillPayCreateActivity.this.deliveryDateField.setRowVisibility(0);
            } else {
                BillPayCreateActivity.this.deliveryDateField.setRowVisibility(8);
            }
            // The delivery method row appears only once an option has been chosen in the dialog.
            BillPayCreateActivity.this.deliveryMethodField.setRowVisibility(0);
        };
        deliveryCalendarDialog.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
    }

    @Override
    public void onCallStartedExtras(int id, int statusCode, Bundle extras) {
        super.onCallStartedExtras(id, statusCode, extras);
        switch (id) {
            // Payee list loaded
            case 1:
                // Call id 1 reloads the payee spinner from the settings cache without looking at
                // the status code.
                this.payeeSpinner.setItems(App.instance.appConfig.settings.value.payees);
                return;
            // Delivery calendar loaded
            case 1006:
                switch (statusCode) {
                    case 200:
                        // The calendar is kept for later taps and the dialog opens right away, so
                        // the tap that caused the fetch still ends in the dialog.
                        this.calendar = (CalendarData) extras.getSerializable(EXTRA_CALENDAR_BUNDLE);
                        showCalendarDialog();
                        return;
                    case 201:
                        showErrorDialog(extras.getString("android.intent.extra.TEXT"), true);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    @Override
    public void setInitialLoad(boolean isInitialized) {
        if (isInitialized) {
            // When the initial load completes, both spinners are enabled and the delivery rows are
            // hidden. If the caller passed a payee under "com.dortevik.extra.PAYEE", that payee is
            // preselected.
            this.accountSpinner.setSpinnerEnabled(this.accountSpinner.spinner, true);
            this.payeeSpinner.setSpinnerEnabled(this.payeeSpinner.spinner, true);
            this.payeeSpinner.setRowVisibility(0);
            this.deliveryDateField.setRowVisibility(8);
            this.deliveryMethodField.setRowVisibility(8);
            if (getIntent().hasExtra("com.dortevik.extra.PAYEE")) {
                Payee payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
                this.payeeSpinner.setValue(payee);
            }
        }
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.getInstanceOrDefault().trackEvent(1310);
                // Only a form that passes validateForm, including the date check, starts
                // BillPaySubmitActivity with request code 2.
                if (BillPayCreateActivity.this.validateForm()) {
                    Intent intent = new Intent(BillPayCreateActivity.this, BillPaySubmitActivity.class);
                    intent.putExtra("com.dortevik.extra.ACCOUNT", BillPayCreateActivity.this.accountSpinner.getValue());
                    intent.putExtra("com.dortevik.extra.PAYEE", BillPayCreateActivity.this.payeeSpinner.getValue());
                    intent.putExtra("com.dortevik.extra.AMOUNT", BillPayCreateActivity.this.amountField.getAmount());
                    intent.putExtra("com.dortevik.extra.DATE", BillPayCreateActivity.this.dateField.getSelectedValue());
                    intent.putExtra("com.dortevik.extra.DELIVERY_OPTION", BillPayCreateActivity.this.deliveryMethodField.getSelectedValue());
                    BillPayCreateActivity.this.startActivityForResult(intent, 2);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // Result code 1 from the submit screen is forwarded with its RESULT_TEXT and this
                // activity finishes; any other result leaves the form open for edits.
                if (resultCode == 1) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("com.dortevik.extra.RESULT_TEXT", data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                    setResult(1, resultIntent);
                    finish();
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is present only if onSaveInstanceState ran. Restoring the calendar lets a date
        // tap after recreation open the dialog without fetching again.
        if (savedInstanceState.containsKey(EXTRA_CALENDAR_BUNDLE)) {
            this.calendar = (CalendarData) savedInstanceState.getSerializable(EXTRA_CALENDAR_BUNDLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The calendar is saved even when null, so a restored instance keeps the same no-calendar
        // state.
        outState.putSerializable(EXTRA_CALENDAR_BUNDLE, this.calendar);
    }
}
