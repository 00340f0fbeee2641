/*
 * Collects a new customer-to-customer payee: a name, an optional account type, an account number
 * and its confirmation. buildForm creates the rows and loads accountTypes from storage, and
 * setInitialLoad then fills the type spinner from that list, so it relies on buildForm having run.
 * Done copies the fields into a PayeeInfo.Builder and, when scrollToFirstError returns true, opens
 * CustomerToCustomerSubmitPayee with request code 8. A result of 1 from that screen is passed to
 * this screen's caller with the same data, and this screen finishes.
 */
package com.dortevik.app.c2c.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.c2c.ui.support.PayeeAccountNumberValidator;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.calronex.spinner.NamedSpinnerItem;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import calronex.widget.EditTextWidget;
import mobile.banking.model.data.c2c.AccountInfo;
import core.mobile.model.data.transfers.PayeeInfo;

import java.util.List;

/**
 * The Customer To Customer Create Payee.
 */
public class CustomerToCustomerCreatePayee extends FormActivity {
    public EditTextWidget payeeName;
    public EditTextWidget accountNumber;
    public EditTextWidget confirmAccountNumber;
    public SpinnerComponent<AccountInfo> accountTypeSpinner;

    /**
     * Read from app storage in buildForm; an empty list hides the account-type row in
     * setInitialLoad.
     */
    public List<AccountInfo> accountTypes;

    @Override
    public void buildForm() {
        // Setup the background drawable and ActionBar.
        UiHelper.applyGlobalBackground(findViewById(android.R.id.content));
        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlec2c_createpayee_txt), false);
        accountTypes = App.sharedInstance.appConfig.storage.getAccounts();

        payeeName = addEditableRow(ResourceResolver.instance.getTextValue(R.string
                .alias_c2c_create_payee_name_txt), "payee", RowType.PAYEE);
        // The message shown when the required name is left blank; the account-number row gets its
        // own message below.
        payeeName.requiredError = ResourceResolver.instance.getTextValue(R.string.alias_c2c_error_payee_name_required_txt);
        accountTypeSpinner = addSpinner(ResourceResolver.instance.getTextValue(R.string
                .alias_c2c_create_payee_account_type_txt), "acct_type", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        accountNumber = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_c2c_create_payee_account_number_hint_txt),
                "acct_num", RowType.NUMBER_GENERIC);
        accountNumber.requiredError = ResourceResolver.instance.getTextValue(R.string.alias_c2c_error_account_number_required_txt);
        confirmAccountNumber = addEditableRow(ResourceResolver.instance.getTextValue(R.string
                .alias_c2c_create_payee_account_number_confirm_hint_txt), "confirm_acct_num", RowType.NUMBER_GENERIC);
        PayeeAccountNumberValidator validator = new PayeeAccountNumberValidator(this);
        // Only the confirmation row gets a PayeeAccountNumberValidator; no required-error text is
        // set on it here.
        confirmAccountNumber.validators.add(validator);
    }

    @Override
    public void setInitialLoad(boolean isInitalLoad) {
        accountTypeSpinner.setItems(accountTypes);
        // With no account types the row is hidden; setNullable is still applied, so the spinner
        // can hold no selection.
        if (accountTypes.size() == 0) {
            accountTypeSpinner.setRowVisibility(View.GONE);
        }
        accountTypeSpinner.setNullable(true);
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        // Logs event 1853 on every tap, before validation decides whether to continue.
        doneButton.setOnClickListener(v -> {
            UiHelper.getLogSink().logEvent(1853);
            PayeeInfo.Builder builder = new PayeeInfo.Builder();
            builder.name = payeeName.getText();
            builder.accountType = accountTypeSpinner.getValue();
            builder.accountNumber = accountNumber.getText();
            builder.confirmAccountNumber = confirmAccountNumber.getText();

            // The submit screen opens only when scrollToFirstError returns true.
            if (scrollToFirstError()) {
                Intent intent = new Intent(this, CustomerToCustomerSubmitPayee.class);
                // The builder itself is passed as the Parcelable payee extra.
                intent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) builder);
                startActivityForResult(intent, 8);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8 with result 1 passes the submit screen's data up the chain; any other
        // result for code 8 leaves this form open, and other request codes go to the base class.
        if (requestCode == 8) {
            if (resultCode == 1) {
                setResult(1, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
