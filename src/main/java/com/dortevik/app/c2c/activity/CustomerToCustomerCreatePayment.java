/*
 * Collects a customer-to-customer payment, with two layouts chosen by the isPayeesEnabled resource
 * flag. When the flag is set, a payee spinner lists PayeeDirectory entries behind an EmptyPayee
 * placeholder at index 0, and choosing the placeholder opens the create-payee screen (request 9).
 * Otherwise name, account-number and account-type fields are used. buildPaymentParams gathers the
 * form into a Payment; done and onAuthenticated pass it to CustomerToCustomerSubmitPayment
 * (request 8), and it is also saved and restored with the instance state. onAfterCreate starts
 * account and payee loads, and onCallStartedExtras refreshes the form when they succeed or shows
 * an error.
 */
package com.dortevik.app.c2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.c2c.ui.support.PaymentAccountNumberValidator;
import app.c2c.ui.support.PaymentIdConverter;
import app.c2c.ui.support.SufficientFundsValidator;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.calronex.spinner.NamedSpinnerItem;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.requests.AccountListRequest;
import app.requests.LoadPayeesRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import mobile.banking.model.data.c2c.AccountInfo;
import mobile.banking.model.data.c2c.PayeeDirectory;
import core.mobile.model.data.transfers.PayeeInfo;
import core.mobile.model.data.transfers.Payment;
import app.bank.client.model.identity.AccountId;
import app.core.ioform.common.SpinnerOptions;

import java.util.ArrayList;
import java.util.List;

public class CustomerToCustomerCreatePayment extends FormActivity {

    public EditTextWidget payeeNameField;
    public EditTextWidget payeeAccountNumberField;
    public EditTextWidget confirmAccountNumberField;
    public SpinnerComponent<AccountInfo> accountTypeSpinner;
    public SpinnerComponent<AccountSummary> fromAccountSpinner;

    public CurrencyWidget amountField;
    public EditTextWidget memoField;

    public SpinnerComponent<PayeeInfo> payeeSpinner;
    /**
     * Skips the first selection emission, so loading the spinner does not open the create-payee
     * screen; it becomes false after any emission.
     */
    public boolean isFirstSelection = true;

    /**
     * The same storage object serves as the payee directory and the source of account types.
     */
    public static PayeeDirectory getPayeeDirectory() {
        return App.sharedInstance.appConfig.storage;
    }

    /**
     * The initial payee is read back in setInitialLoad on the initial load only.
     */
    public static Intent newIntent(PayeeInfo payeeInfo) {
        return new Intent(App.sharedInstance.getApplicationContext(), CustomerToCustomerCreatePayment.class)
                .putExtra("com.dortevik.intent.extra.INITIAL_SELECTED_PAYEE", (Parcelable) payeeInfo);
    }

    @SuppressLint("ParcelCreator")
    public class EmptyPayee implements PayeeInfo {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getName() {
            return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlec2c_createpayee_txt);
        }

        @Override
        public String getAccountNumber() {
            return null;
        }

        @Override
        public String getConfirmAccountNumber() {
            return null;
        }

        @Override
        public AccountId getId() {
            return null;
        }

        @Override
        public void setId(final AccountId id) {
            // Do nothing
        }

        @Override
        public AccountInfo getAccountInfo() {
            return null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Do nothing
        }

        @Override
        public String getCategory() {
            return null;
        }

    }

    @Override
    public void buildForm() {
        // Setup the background drawable and ActionBar.
        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlec2c_txt), false);

        ResourceResolver resolver = ResourceResolver.instance;

        // Only one set of payee widgets is created; later methods check the same flag to pick
        // payeeSpinner or the manual fields, and the unused set stays null.
        if (isPayeesEnabled(resolver)) {
            payeeSpinner = addSpinner(resolver.getTextValue(R.string.alias_c2c_label_payee_txt), "to_account_entry", new NamedSpinnerItem(), RowType.TO_ACCOUNT);
            onEformChanged(getPayeeDirectory());
            payeeSpinner.getSelectionObservable().distinctUntilChanged().subscribe(next -> {
                // The selection is matched by its display name against the placeholder's text.
                // After launching the create screen, the spinner is set back to item 0, the
                // placeholder; a selection that repeats the row shown is dropped above.
                if (!isFirstSelection && next != null && next.getName().equals(ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlec2c_createpayee_txt))) {
                    UiHelper.getLogSink().logEvent(1856);
                    Intent payeeCreateIntent = new Intent(this, CustomerToCustomerCreatePayee.class);
                    startActivityForResult(payeeCreateIntent, 9);
                    payeeSpinner.setValue(payeeSpinner.getItem(0));
                }
                isFirstSelection = false;
            });
            // The spinner uses a PaymentIdConverter as its comparator, built with this activity.
            payeeSpinner.comparator = new PaymentIdConverter(this);

        } else {
            payeeNameField = addEditableRow(resolver.getTextValue(R.string.alias_c2c_create_payee_name_txt), "payee",
                    RowType.PAYEE);
            payeeNameField.requiredError = resolver.getTextValue(R.string.alias_c2c_error_payee_name_required_txt);
            payeeAccountNumberField = addEditableRow(resolver.getTextValue(R.string.alias_c2c_label_payee_account_number_txt),
                    "payee_number_entry", RowType.NUMBER_GENERIC);
            payeeAccountNumberField.requiredError = resolver.getTextValue(R.string.alias_c2c_error_account_number_required_txt);
            confirmAccountNumberField = addEditableRow(resolver.getTextValue(R.string
                    .alias_c2c_create_payee_account_number_confirm_txt), "payee_number_confirm", RowType.BLANK);
            PaymentAccountNumberValidator validator = new PaymentAccountNumberValidator(this);
            confirmAccountNumberField.validators.add(validator);
            accountTypeSpinner = addSpinner(resolver.getTextValue(R.string.alias_c2c_label_payee_account_type_txt), "to_account_type_" + "entry",
                    new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
            // The view id lets updateAccountTypes find the account-type group with findViewById.
            accountTypeSpinner.setViewId(R.id.grp_account_type);
            updateAccountTypes();
        }

        // No options callback is passed for the source-account spinner; its items come from
        // loadFromAccounts.
        fromAccountSpinner = addFromAccountSpinner(resolver.getTextValue(R.string.alias_c2c_from_account_display_txt), "from_account_entry", (SpinnerOptions.Callback) null);
        amountField = addCurrencyRow(resolver.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), "amount_display");
        SufficientFundsValidator validator = new SufficientFundsValidator(this);
        amountField.validators.add(validator);

        memoField = addEditableRow(resolver.getTextValue(R.string.alias_c2c_optional_note_display_txt), "memo_entry", RowType.NOTE);
        // The memo is optional, so validation is turned off for it.
        memoField.setDoValidation(false);

        loadFromAccounts();
    }

    public final void updateAccountTypes() {
        // With no account types, the group is hidden and the spinner keeps whatever items it had.
        boolean hasAccountTypes = !getPayeeDirectory().getAccounts().isEmpty();
        if (!hasAccountTypes) {
            findViewById(R.id.grp_account_type).setVisibility(View.GONE);
            return;
        }
        List<AccountInfo> accountTypes = getPayeeDirectory().getAccounts();
        findViewById(R.id.grp_account_type).setVisibility(View.VISIBLE);
        accountTypeSpinner.setItems(accountTypes);
        accountTypeSpinner.setNullable(true);
    }

    /**
     * Returns the Payment.Builder itself, which onSaveInstanceState relies on when it casts back
     * to clear the payee. In manual mode a fresh PayeeInfo.Builder stands as the payee.
     */
    public final Payment buildPaymentParams() {
        Payment.Builder paymentBuilder = new Payment.Builder();
        paymentBuilder.fromAccount = fromAccountSpinner.getValue();

        PayeeInfo payee;
        if (isPayeesEnabled(ResourceResolver.instance)) {
            payee = payeeSpinner.getValue();
        } else {
            PayeeInfo.Builder payeeBuilder = new PayeeInfo.Builder();
            payee = payeeBuilder;
            payeeBuilder.accountType = accountTypeSpinner.getValue();
            payeeBuilder.accountNumber = payeeAccountNumberField.getText();
            payeeBuilder.confirmAccountNumber = confirmAccountNumberField.getText();
            payeeBuilder.name = payeeNameField.getText();
        }

        paymentBuilder.payee = payee;
        paymentBuilder.amount = amountField.getAmount();
        paymentBuilder.memo = memoField.getText();

        return paymentBuilder;
    }

    public void loadFromAccounts() {
        // Only accounts with the CUSTOMER_TO_CUSTOMER feature are offered as sources.
        List<AccountDetails2> accounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.CUSTOMER_TO_CUSTOMER);
        fromAccountSpinner.setItems(accounts);
        fromAccountSpinner.setNullable(true);
    }

    /**
     * Spinner mode only selects the payee. Manual mode sets the account type only when the payee
     * has one, then fills both account-number fields.
     */
    public final void applyPayee(PayeeInfo payee) {
        if (isPayeesEnabled(ResourceResolver.instance)) {
            payeeSpinner.setValue(payee);
            return;
        }
        if (payee.getAccountInfo() != null) {
            accountTypeSpinner.setValue(payee.getAccountInfo());
        }
        payeeAccountNumberField.setText(payee.getAccountNumber());
        confirmAccountNumberField.setText(payee.getConfirmAccountNumber());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            if (resultCode == 1) {
                setResult(1, data);
                finish();
            }
        } else {
            // After a payee is created (code 9, result 1), the spinner is reloaded from the
            // directory. The last item is then selected when there is at least one payee besides
            // the placeholder. For example, the placeholder plus two payees gives 3 items, and
            // index 2 is selected. A payee matching the returned text is then selected, if any.
            if (requestCode == 9 && resultCode == 1) {
                final String payeeAccountNumber = data.getStringExtra(Intent.EXTRA_TEXT);
                onEformChanged(getPayeeDirectory());
                if (payeeSpinner.adapter.items.size() > 1) {
                    payeeSpinner.setValue(payeeSpinner.getItem(payeeSpinner.adapter.items.size() - 1));
                }
                selectPayeeByName(payeeAccountNumber);
            }
            // The base class also receives request code 9 results, after the payee list has been
            // refreshed.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Expects the Payment stored by onSaveInstanceState under this key; its payee may be null
        // when the placeholder was selected.
        Payment params = (Payment) state.getParcelable("com.dortevik.intent.extra.PAYMENT");
        fromAccountSpinner.setValue(params.getFromAccount());
        applyPayee(params.getPayee());
        amountField.setAmount(params.getAmount());
        memoField.setText(params.getMemo());
    }

    public final void onEformChanged(PayeeDirectory data) {
        // The directory's list is copied so that adding the placeholder at index 0 does not change
        // the stored list.
        List<PayeeInfo> raw = data.payees.items;
        List<PayeeInfo> payees = new ArrayList<>();
        for (PayeeInfo payee : raw) {
            payees.add(payee);
        }

        payees.add(0, new EmptyPayee());
        payeeSpinner.setItems(payees);

        payeeSpinner.setNullable(true);
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        // The account list is fetched only when entries are missing or stale, and payees only when
        // the directory marks them loadOnDemand.
        if (App.sharedInstance.appConfig.entries == null || App.sharedInstance.appConfig.entries.stale) {
            callManager.executeCall(false, new AccountListRequest(), false);
        }

        if (getPayeeDirectory().payees.loadOnDemand) {
            callManager.executeCall(false, new LoadPayeesRequest(), false);
        }
    }

    @Override
    public void onAuthenticated(Bundle data) {
        // Login action 1 continues to the submit screen with the current form, the same as the
        // done button.
        if (data.getInt("com.dortevik.extra.LOGIN_ACTION_ID") == 1) {
            startActivityForResult(CustomerToCustomerSubmitPayment.createIntent(buildPaymentParams()), 8);
        }
    }

    @Override
    public void onCallStartedExtras(int extraId, int resultCode, Bundle data) {
        super.onCallStartedExtras(extraId, resultCode, data);
        // For id 6, a 200 result refreshes the payee spinner or the account types, depending on
        // the flag, and for id 7601 it reloads the source accounts. A 201 for either id falls
        // through to the error dialog, and any other result or id returns.
        if (extraId == 6) {
            if (resultCode == 200) {
                if (isPayeesEnabled(ResourceResolver.instance)) {
                    onEformChanged(getPayeeDirectory());
                    return;
                }
                updateAccountTypes();
                return;
            } else if (resultCode != 201) {
                return;
            }
        } else if (extraId == 7601) {
            if (resultCode == 200) {
                loadFromAccounts();
                return;
            } else if (resultCode != 201) {
                return;
            }
        } else {
            return;
        }

        showErrorDialog(data.getString("android.intent.extra.TEXT"), true);
    }

    public static boolean isPayeesEnabled(ResourceResolver resolver) {
        // The flag is read from a resource on every call, so each check sees the current resource
        // value.
        return resolver.getBoolean(R.string.alias_is_c2c_payees_enabled);
    }

    @Override
    public void setInitialLoad(boolean isInitialLoad) {
        // The initial payee from newIntent is applied only on the initial load; when the extra is
        // absent, nothing is preset.
        if (isInitialLoad) {
            PayeeInfo initialPayee = (PayeeInfo) getIntent().getParcelableExtra("com.dortevik.intent.extra.INITIAL_SELECTED_PAYEE");
            if (initialPayee != null) {
                applyPayee(initialPayee);
            }
        }
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener(v -> {
            UiHelper.getLogSink().logEvent(1854);
            // Logs event 1854 first; the submit screen opens only when scrollToFirstError returns
            // true.
            if (scrollToFirstError()) {
                startActivityForResult(CustomerToCustomerSubmitPayment.createIntent(buildPaymentParams()), 8);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Payment params = buildPaymentParams();
        if (params.getPayee() instanceof EmptyPayee) {
            // The placeholder is not a real payee, so no payee is saved.
            ((Payment.Builder) params).payee = null;
        }
        savedInstanceState.putParcelable("com.dortevik.intent.extra.PAYMENT", params);
    }

    /**
     * Selects the spinner's payee whose name (or account number) is the given text; nothing
     * changes when none matches.
     */
    public final void selectPayeeByName(String name) {
        if (name == null || payeeSpinner == null || payeeSpinner.adapter.items == null) {
            return;
        }
        // The first item whose name or account number matches wins; items that are not PayeeInfo
        // are skipped, and the placeholder can match only by its title text.
        for (Object item : payeeSpinner.adapter.items) {
            if (item instanceof PayeeInfo && (name.equals(((PayeeInfo) item).getName())
                    || name.equals(((PayeeInfo) item).getAccountNumber()))) {
                payeeSpinner.setValue((PayeeInfo) item);
                return;
            }
        }
    }
}
