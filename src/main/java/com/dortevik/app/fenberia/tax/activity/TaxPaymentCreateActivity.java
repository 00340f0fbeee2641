/*
 * Builds an entry form for a tax payment and starts TaxPaymentSubmitActivity with the entered
 * values packed into a Bill. buildForm adds the jurisdiction and form type spinners to the top
 * rows. It then points rowContainer at a hidden dependent section, which receives every later row
 * and only appears once a form type is selected. The form type choice decides which sub-type and
 * sub-amount fields show. onCreate starts the init call only on a fresh start. A successful result
 * with handle 16 stores calendarInfo, which the date picker needs, and saved state restores it
 * after recreation. setInitialLoad fills the spinners from app configuration, and a RESULT_OK from
 * the submit screen is passed on to this screen's caller.
 */
package com.dortevik.app.fenberia.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.app.data.config.ClientConfig;
import e.f.f.j.account.AccountSummary;
import core.app.data.model.account.FundingAccount;
import app.model.bill.Bill;
import app.model.bill.BillDetails;
import e.f.f.j.billpay.Named;
import app.core.data.model.calendar.CalendarArgs;
import core.app.domain.model.calendar.CalendarInfo;
import payments.model.OriginatingAccount;
import payments.model.PaymentData;
import payments.model.PaymentOptions;
import app.ui.util.UiHelper;
import app.requests.InitTaxPaymentRequest;
import app.resources.ResourceResolver;
import app.fenberia.tax.display.DateComponentBinder;
import core.app.widgets.input.AccountSelector;
import app.calronex.row.FormActivity;
import app.calronex.spinner.NamedSpinnerItem;
import calronex.widget.CurrencyWidget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TaxPaymentCreateActivity extends FormActivity {

    public SpinnerComponent<Named> jurisdictionSpinner;
    public SpinnerComponent<BillDetails> formTypeSpinner;
    public SpinnerComponent<Named> subTypeSpinner;
    public CurrencyWidget amountEntry;
    /**
     * Always holds exactly three widgets, added in buildForm as amount_0 to amount_2. Index i
     * pairs with label i from the selected form type's getAmounts().
     */
    public final List<CurrencyWidget> subAmountFields = new LinkedList<>();
    public SpinnerComponent<Named> originatingIdSpinner;
    public SpinnerComponent<AccountSummary> offsetAccountSpinner;
    public SpinnerComponent<Integer> taxPeriodMonthSpinner;
    public SpinnerComponent<Integer> taxPeriodYearSpinner;
    public DateComponent dateField;
    /**
     * Null until a successful init result or a state restore sets it; while it is null the date
     * picker does not open.
     */
    public CalendarInfo calendarInfo;
    /**
     * Set to "true" when the picked date equals calendarInfo.initDate and to null for any other
     * date. It is passed on as bill.memo.
     */
    public String selectedDateFlag;

    @Override
    public void buildForm() {

        final ResourceResolver resolver = ResourceResolver.instance;
        // One binder instance is shared by all four spinners of Named items.
        final NamedSpinnerItem namedSpinner = new NamedSpinnerItem();

        setContentView(R.layout.taxes_create_payment_activity);
        // The first two spinners are added to entry_rows; rowContainer is switched to the
        // dependent section further down.
        rowContainer = findViewById(R.id.entry_rows);
        final ViewGroup dependentUi = findViewById(R.id.form_dependent_ui);

        jurisdictionSpinner = addSpinner(
                resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_tax_authority_label_txt),
                "jurisdictionEntry", namedSpinner, null);
        formTypeSpinner = addSpinner(
                resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_form_type_label_txt),
                "formTypeEntry", namedSpinner, null);
        // Runs on every form type selection. It uses subTypeSpinner, taxPeriodMonthSpinner and
        // subAmountFields, which this method creates after the subscription.
        formTypeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                final BillDetails value = (BillDetails) o;
                // Clearing the selection hides the whole dependent section but leaves the values
                // already entered in it.
                if (value == null) { // no selection
                    dependentUi.setVisibility(View.GONE);
                    return;
                }
                dependentUi.setVisibility(View.VISIBLE);

                // populate months field with valid months for this form type
                taxPeriodMonthSpinner.setItems(value.getValidMonths());
                // handle sub types list
                final List<Named> subTypes = value.getSublist();
                // All show and hide changes for this selection go into one fragment transaction,
                // which is committed at the end.
                final FragmentManager fm =  getSupportFragmentManager();
                final FragmentTransaction trans = fm.beginTransaction();

                // With a null sublist the sub-type spinner is hidden; otherwise it is shown and
                // its items are replaced.
                if (subTypes == null) {
                    trans.hide(subTypeSpinner);
                } else {
                    trans.show(subTypeSpinner);
                    subTypeSpinner.setItems(subTypes);
                }

                // handle sub amount fields
                final List<String> subAmountLabels = value.getAmounts();

                if (subAmountLabels != null) {
                    // Labels are matched to widgets by position, so getAmounts() must have an
                    // entry, possibly null, for each of the three widgets. For labels [A, B, null]
                    // the first two fields get hints A and B, and the third is zeroed and hidden.
                    for (int i = 0; i < subAmountFields.size(); i++) {
                        final String label = subAmountLabels.get(i);
                        final CurrencyWidget widget = subAmountFields.get(i);

                        if (label != null) {                    // add the widget to the ui
                            widget.getArguments().putString("widget_label", label);
                            widget.inputLayout.setHint(label);
                            trans.show(widget);
                        } else {        // remove the widget from the ui
                            // A hidden field is reset to zero so it adds nothing to the sum
                            // checked by the amount validator.
                            widget.setAmount(BigDecimal.ZERO);
                            trans.hide(widget);
                        }
                    }
                } else {
                    // A form type with no amount labels zeroes and hides all three sub-amount
                    // fields.
                    for (final CurrencyWidget widget : subAmountFields) {
                        widget.setAmount(BigDecimal.ZERO);
                        trans.hide(widget);
                    }
                }
                // apply the changes
                trans.commit();
            }
        });

        // Every row added from here on goes into the dependent section, which stays hidden until a
        // form type is chosen.
        rowContainer = dependentUi;
        dependentUi.setVisibility(View.GONE);

        subTypeSpinner = addSpinner(
                resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_form_sub_type_label_txt),
                "subTypeEntry", namedSpinner, null);
        amountEntry = addCurrencyRow(
                resolver.getTextValue(R.string.alias_io_form_amount_label_txt),
                "amountEntry");
        // add a custom validator to the amount entry
        amountEntry.validators.add(new CurrencyWidget.CurrencyValidator() {
            @Override
            public boolean isInvalid(Object o) {
                BigDecimal value = (BigDecimal) o;
                if (hasNoSubTypes()) {
                    return amountEntry.validator.isInvalid(value);
                } else {
                    BigDecimal subAmountSum = BigDecimal.ZERO;
                    for (CurrencyWidget widget : subAmountFields) {
                        subAmountSum = widget.getAmount().add(subAmountSum);
                    }
                    BigDecimal total = amountEntry.getAmount();
                    BigDecimal actualDiff = subAmountSum.subtract(total).abs();
                    BigDecimal allowedDiff = BigDecimal.valueOf(0.01);
                    return actualDiff.compareTo(allowedDiff) >= 0;
                }
            }

            // Checks getAmounts(), not getSublist(), so it is true when the selected form type has
            // no sub-amount labels.
            public final boolean hasNoSubTypes() {
                return formTypeSpinner.getValue().getAmounts() == null;
            }

            @Override
            public void showErrorOn(View view) {
                // The generic errorMessage is shown for a plain amount error. When sub-amounts
                // apply, the text explains the sum mismatch instead.
                TextInputLayout layout = (TextInputLayout) view;
                if (hasNoSubTypes()) {
                    layout.setError(errorMessage);
                } else {
                    layout.setError("sub-amounts must add to total");
                }
            }

            @Override
            public void showError(TextInputLayout layout) {
                if (hasNoSubTypes()) {
                    layout.setError(errorMessage);
                } else {
                    layout.setError("sub-amounts must add to total");
                }
            }
        });
        // add the subtype amount fields
        for (int i = 0; i < 3; i++) {
            // The rows start with empty labels; the form type listener fills in their hints or
            // hides them.
            final CurrencyWidget widget = addCurrencyRow("", "amount_" + i);
            subAmountFields.add(widget);
        }

        originatingIdSpinner = addSpinner(
                resolver.getTextValue(R.string.alias_retail_plus_create_payment_originating_id_display_txt),
                "nameEntry", namedSpinner, null);
        offsetAccountSpinner = addFromAccountSpinner(
                resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_from_account_label_txt),
                "offsetAccountEntry", (AccountSelector.Listener) null);

        taxPeriodMonthSpinner = addSpinner(
                resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_period_end_month_label_txt),
                "taxPeriodMonthEntry", new DateComponentBinder(Calendar.MONTH), null);
        taxPeriodYearSpinner = addSpinner(
                resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_period_end_year_label_txt),
                "taxPeriodYearEntry", new DateComponentBinder(Calendar.YEAR), null);

        dateField = addDateRow(
                resolver.getTextValue(R.string.alias_io_form_date_label_txt),
                "dateEntry");
        // set the date click listener
        final View.OnClickListener onClickListener = v -> {
            // calendarInfo is set only by the init call result or by state restore. Until either
            // has happened, the click does nothing.
            @SuppressWarnings("UnnecessaryLocalVariable")
            final CalendarInfo calInfo = calendarInfo;
            if (calInfo == null) {
                return;
            }

            // All bounds come from calendarInfo as last received or restored.
            final Date initDate = calInfo.initDate;
            final Date minDate = calInfo.minDate;
            final Date maxDate = calInfo.maxDate;

            final Date newMinDate = calInfo.newMinDate;
            final Date todayWithException = calInfo.todayWithException;

            final PaymentOptions pmtOptions = App.sharedInstance.appConfig.sessions.value.options;
            final boolean isDebitSameDay = pmtOptions.sameDayDebitEnabled;
            final boolean isCreditSameDay = pmtOptions.sameDayCreditEnabled;
            final Date todaysDate = newMinDate;

            // The picker's lower bound is the later of minDate and newMinDate. When same-day debit
            // or same-day credit is enabled, initDate is used instead.
            final Date adjustedMinDate = (minDate.after(todaysDate)) ? minDate : todaysDate;
            final Date returnDate = (isDebitSameDay || isCreditSameDay)
                    ? initDate
                    : adjustedMinDate;
            // The upper bound is the earlier of maxDate and todayWithException.
            final Date returnMaxDate = (maxDate.before(todayWithException)) ? maxDate : todayWithException;

            final CalendarArgs args = new CalendarArgs();
            args.holidays = calInfo.holidays;
            args.nonBusinessDays = calInfo.nonBusinessDays;
            args.extras = calInfo.extras;

            // A previously chosen date is reselected; otherwise the picker opens on the adjusted
            // minimum.
            if (dateField.getSelectedDate() != null) {
                args.setSelectedDate(dateField.getSelectedDate());
            } else {
                args.setSelectedDate(adjustedMinDate);
            }
            args.setMinDate(returnDate);
            args.setMaxDate(returnMaxDate);

            dateField.showDatePicker(args, returnResult -> {
                // Picking exactly initDate marks the same-day flag and shows sameDayMessage when
                // it is non-empty. Any other date clears the flag. The field is updated in both
                // cases.
                if (returnResult.equals(initDate)) {
                    final String memo = calendarInfo.sameDayMessage != null
                            ? calendarInfo.sameDayMessage
                            : "";
                    selectedDateFlag = "true";

                    if (!memo.isEmpty()) {
                        showMessageDialog("", memo);
                    }
                } else {
                    selectedDateFlag = null;
                }
                dateField.setDate(returnResult);
            });
        };
        dateField.clickListeners.add(onClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity skips the init call because onRestoreInstanceState brings back
        // calendarInfo.
        if (savedInstanceState == null) {
            callManager.startCall(false, new InitTaxPaymentRequest(), false);
        }
        UiHelper.applyBackground(findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, ResourceResolver.instance
                .getTextValue(R.string.alias_retail_plus_screen_title_create_tax_payment_txt), false);
    }

    /**
     * Receives the result of a call and updates the screen from its data.
     *
     * @param handle     the call that finished
     * @param result     result from the action called
     * @param resultData bundle containing the result
     */
    @Override
    public void onCallStartedExtras(final int handle, final int result, final Bundle resultData) {
        super.onCallStartedExtras(handle, result, resultData);
        // Progress dialogs are dismissed for every finished call, before the handle is checked.
        dismissProgressDialogs();
        switch (handle) {
            case 16:
                switch (result) {
                    case 201:
                        showErrorDialog(resultData.getString("android.intent.extra.TEXT"), true);
                        break;
                    case 200:
                        // A successful result stores the calendar bounds, which enables the date
                        // picker. A 201 shows an error dialog, and other results are ignored.
                        calendarInfo = (CalendarInfo) resultData.getSerializable(
                                "com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_CALENDAR_INFO");
                        break;
                    default:
                        break;
                }
        }
    }

    @Override
    public void setInitialLoad(boolean isFirstLoad) {
        // The cast requires the client config to be a TaxSettings instance, or it throws
        // ClassCastException.
        final ClientConfig.TaxSettings session = (ClientConfig.TaxSettings) App.sharedInstance.appConfig.clientConfig;
        jurisdictionSpinner.setItems(session.jurisdictions);
        formTypeSpinner.setItems(session.formTypes);

        // populate originating Id spinner
        final PaymentData paymentData = App.sharedInstance.appConfig.sessions.value;
        // Only originating accounts returned for "ACH" are offered, and auto-select is turned on.
        final List<OriginatingAccount> originatingAccounts = paymentData.originatingFilter.originatingFor("ACH");
        originatingIdSpinner.setItems(originatingAccounts);
        originatingIdSpinner.setAutoSelect(true);
        // populate from account spinner
        final App psm = App.sharedInstance;
        final List<FundingAccount> fromAccounts = psm.appConfig.getFundingAccounts();
        offsetAccountSpinner.setItems(fromAccounts);

        // use most recent 4 years for year spinner
        final Calendar calendar = Calendar.getInstance(UiHelper.getLocale());
        calendar.setTime(new Date());
        final int nowYear = calendar.get(Calendar.YEAR);
        // If the current year is N, the items are N-3, N-2, N-1 and N, oldest first.
        final List<Integer> years = Arrays.asList(
                nowYear - 3, nowYear - 2, nowYear - 1, nowYear);
        taxPeriodYearSpinner.setItems(years);
    }

    @Override
    public MaterialButton getDoneButton() {
        return findViewById(R.id.btn_submit);
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Bill is built and the next screen started only when scrollToFirstError()
                // returns true.
                if (scrollToFirstError()) {
                    final Bill.BasicBill bill = new Bill.BasicBill();
                    bill.type = jurisdictionSpinner.getValue();
                    bill.details = formTypeSpinner.getValue();
                    bill.subType = subTypeSpinner.getValue();
                    bill.amount = amountEntry.getAmount();

                    // amountList stays null when the form type has no sub-amounts. Otherwise it
                    // holds all three widget amounts in order, including the zeroed hidden ones.
                    ArrayList<BigDecimal> amounts = null;
                    if (bill.details.getAmounts() != null) {
                        amounts = new ArrayList<>(subAmountFields.size());
                        for (CurrencyWidget widget : subAmountFields) {
                            amounts.add(widget.getAmount());
                        }
                    }
                    bill.amountList = amounts;
                    bill.primaryType = originatingIdSpinner.getValue();
                    bill.sourceAccount = offsetAccountSpinner.getValue();
                    // The period month goes into priority and the year into retryCount, and memo
                    // carries the same-day flag.
                    bill.priority = taxPeriodMonthSpinner.getValue();
                    bill.retryCount = taxPeriodYearSpinner.getValue();
                    bill.date = dateField.getSelectedDate();
                    bill.memo = selectedDateFlag;
                    final Intent intent = TaxPaymentSubmitActivity.createIntent(bill);
                    // Request code 0 is the one onActivityResult handles.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Only RESULT_OK forwards the result and data and closes this form. Any other
                // result code leaves the form open for edits.
                if (resultCode == RESULT_OK) { // success
                    setResult(resultCode, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Reads the same keys that onSaveInstanceState writes, restoring the calendar bounds and
        // the selected date.
        calendarInfo = (CalendarInfo) inState.getSerializable("com.dortevik.extra.PAYMENT_CAL_INFO");
        Date date = (Date) inState.getSerializable("com.dortevik.extra.PAYMENT");
        dateField.setValue(date);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The selected date is saved under the PAYMENT key along with the calendar info.
        outState.putSerializable("com.dortevik.extra.PAYMENT_CAL_INFO", calendarInfo);
        outState.putSerializable("com.dortevik.extra.PAYMENT",
                dateField.getSelectedValue());
    }
}
