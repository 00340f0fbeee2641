/*
 * Shows a form for ACH account details, including the account holder, the account number with a
 * confirmation field, the routing number, the bank name and the account type, for the merchant
 * passed in EXTRA_MERCHANT. Entering a routing number that passes the checksum triggers a
 * bank-name lookup, and the response fills a read-only row. buildPayment adds these fields to the
 * InvoiceStartStep from the previous screen. The done button sends the built payment to
 * RalroVelSubmitPayment, and onDestroy stores the unfinished builder in the shared App status
 * store. setInitialLoad reads that builder back to prefill the form when an earlier ACH invoice
 * exists.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.f.j.payments.AccountKind;
import e.f.f.j.payments.PaymentMethod;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementPreferences;
import e.f.f.j.payments.Payment.InvoiceBuilder;
import e.f.f.j.payments.Payment.InvoiceOptions;
import e.f.f.j.payments.Payment.InvoiceStartStep;
import app.ui.util.UiHelper;
import app.requests.BankNameLookupRequest;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.calronex.row.FormActivity;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;
import io.form.widget.TextWidget;
import app.calronex.spinner.NamedSpinnerItem;
import calronex.widget.EditTextWidget;
import app.core.widgets.form.validation.FieldValidator;
import app.util.DialogHelper;

import java.util.Arrays;

/**
 * Collects ACH account details for a payment to the merchant passed in EXTRA_MERCHANT, continuing
 * an invoice started by RalroVelCreatePayment.
 */
public class RalroVelCreateAch extends FormActivity {
    /**
     * Form fields are assigned in buildRows and read by buildPayment and setInitialLoad.
     */
    public EditTextWidget accountHolderName;
    public EditTextWidget accountNumber;
    public EditTextWidget routingNumber;
    public TextWidget<String> bankName;
    public SpinnerComponent<AccountKind> accountType;
    /** The container the rows go into (FormActivity's rowContainer). */
    public ViewGroup mRowContainer;

    @Override
    public void buildRows() {
        setContentView(R.layout.ralrovel_v2_default_form);
        mRowContainer = findViewById(R.id.entry_rows);
        // The add*Row helpers below need the base class's container set first.
        rowContainer = mRowContainer;

        String headerTxt = ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_create_payment_header_txt);
        UiHelper.setupActionBar(this, headerTxt, false);

        //Get merchant from previous activity and display merchant details
        Statement merchant = (Statement) getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT);

        //set background color of header
        ViewGroup header = findViewById(R.id.header);
        // Colors the merchant header with the form row background.
        header.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt));

        ((TextView) findViewById(R.id.merchant_name)).setText(merchant.name);
        ((TextView) findViewById(R.id.merchant_description)).setText(merchant.accountId);
        // Loads the merchant image from the merchant's period value.
        UiHelper.loadProfileImage((ImageView) findViewById(R.id.merchant_image), merchant.period);
        ImageView imageView = findViewById(R.id.favorite_icon);
        new ImageLoader().loadImage(imageView, R.string.alias_ralrovel_favorite_icon_img);
        // The favorite icon shows only for merchants whose closed flag is true.
        imageView.setVisibility(merchant.closed ? View.VISIBLE : View.GONE);


        // Account holder name
        accountHolderName = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpaymentaccountholderlabel_txt),
                "name", RowType.PAYEE);

        // Account number
        accountNumber = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpayment_account_number_label_txt),
                "number", RowType.NUMBER_GENERIC);

        // Confirm account number
        FormRowFragment confirmAccount  = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpayment_confirm_account_number_label_txt),
                "confirm", RowType.BLANK);

        // Routing number        
        routingNumber = addEditableRow(
                ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_createpayment_routing_number_label_txt),
                "routing", RowType.ROUTING);

        // A null value or a failed checksum marks the routing field invalid.
        routingNumber.validators.add(new FieldValidator() {
            @Override
            public boolean isInvalid(Object o) {
                String value = (String) o;
                return value == null || !isValidRoutingNumber(RalroVelCreateAch.this, value);
            }

            @Override
            public void showError(View view) {
                TextInputLayout input = (TextInputLayout) view;
                input.setError(ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_makepaymentroutingerrormessage_txt));
            }
        });

        //Bank name
        bankName = addBlankRow(
                ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_makepaymentbanknamelabel_txt),
                "bank_name");

        // Gives the bank name row the non-editable color, since only the lookup fills it.
        DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_io_form_non_editable_color_col, bankName);


        //set up to check validity of routing number
        TextWatcher routingWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Hides the bank name on every edit. It calls the lookup only when the text passes the
            // checksum and differs from bankName's value, which holds the routing number of the
            // last lookup. If it matches that value, the old name is shown again without a call.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // clear bank name to await new name
                bankName.setVisibility(View.GONE);

                // as soon as a valid routing number is entered, attempt to look up bank name via web services
                if(isValidRoutingNumber(RalroVelCreateAch.this, s) && (bankName.getValue() == null || !bankName.getValue().equals(s.toString()))) {
                    callManager.execute(false, new BankNameLookupRequest(s.toString()), false);
                }else if (isValidRoutingNumber(RalroVelCreateAch.this, s) && bankName.getValue().equals(s.toString())){
                    bankName.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // The watcher goes in the widget's list and on its EditText, when that exists.
        routingNumber.textWatchers.add(routingWatcher);
        EditText routingEditText = routingNumber.editText;
        if (routingEditText != null) {
            routingEditText.addTextChangedListener(routingWatcher);
        }

        accountType = addSpinner(
                ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_achpayment_accounttype_label_txt),
                "type", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        // A null account type is allowed and passes through as null in buildPayment.
        accountType.setNullable(true);
        // Choices are every AccountKind constant in declaration order.
        accountType.setItems(Arrays.asList(AccountKind.values()));

        // Fails when either field is null or the two strings differ.
        confirmAccount.validators.add(new FieldValidator() {
            @Override
            public boolean isInvalid(Object o) {
                String value = (String) o;
                return value == null || accountNumber.getValue() == null || !value.equals(accountNumber.getValue());
            }

            @Override
            public void showError(View view) {
                TextInputLayout input = (TextInputLayout) view;
                input.setError(ResourceResolver.instance.getTextValue(R.string.alias_c2c_error_account_numbers_must_match_txt));
            }
        });
    }

    // ABA routing number checksum: digits weighted 3, 7, 1 must sum to a non-zero multiple of 10
    public static boolean isValidRoutingNumber(RalroVelCreateAch ach, CharSequence s) {
        // Exactly 9 characters lets the loop read three groups of three, starting at 0, 3 and 6,
        // without going out of range.
        if(s.length() != 9) {
            return false;
        }

        int total = 0;
        // Example "123456780": 3+14+3=20, 12+35+6=53, 21+56+0=77, total 150, a multiple of 10, so
        // it is valid.
        for (int i = 0; i < s.length(); i += 3) {
            int d1 = Integer.valueOf(s.subSequence(i, i+1).toString()).intValue();
            int d2 = Integer.valueOf(s.subSequence(i+1, i+2).toString()).intValue();
            int d3 = Integer.valueOf(s.subSequence(i+2, i+3).toString()).intValue();
            total += (d1 * 3);
            total += (d2 * 7);
            total += (d3);
        }

        // All zeros sums to 0 and is rejected.
        return total != 0 && total % 10 == 0;
    }

    /**
     * Adds account details to the invoice started earlier; it is called for the done button and
     * again in onDestroy.
     */
    public final InvoiceBuilder buildPayment() {
        try {
            // Needs the InvoiceStartStep passed as INCOMPLETE_PAYMENT_EXTRA; its withAccountHolder
            // result must also be an InvoiceBuilder, else the cast fails below.
            InvoiceOptions options = ((InvoiceStartStep) getIntent().getSerializableExtra(RalroVelCreatePayment.INCOMPLETE_PAYMENT_EXTRA))
                    .withAccountHolder(accountHolderName.getValue());
            InvoiceBuilder invoice = (InvoiceBuilder) options;
            invoice.accountNumber = accountNumber.getValue();
            invoice.routingNumber = routingNumber.getValue();
            // Stores the kind's id string, the same string setInitialLoad matches when prefilling.
            invoice.accountType = this.accountType.getValue() == null ? null : this.accountType.getValue().id.value;
            return invoice;
        }catch(ClassCastException e) {
            // A missing extra throws NullPointerException instead, which is not caught here.
            throw new AssertionError("To complete an ACH transfer, you must complete the payment builder flow up to the payment type selection");
        }
    }

    @Override
    public void onDestroy() {
        // Saves the partly filled builder so setInitialLoad can prefill the form if it opens
        // again.
        App.instance.appConfig.statusHolder.value.invoiceBuilder = buildPayment();
        super.onDestroy();
    }

    @Override
    public void onCallStartedExtras(int callId, int statusCode, Bundle extras) {
        super.onCallStartedExtras(callId, statusCode, extras);

        switch(callId) {
            // On success the shared store holds the name and the routing number it belongs to; the
            // row shows the name and keeps the routing number as its value for the watcher's
            // comparison.
            case 10: {
                if (statusCode == 200) {
                    StatementPreferences spref = App.instance.appConfig.statusHolder.value;
                    String name = spref.bankName;
                    String routing = spref.abaNumber;

                    bankName.setText(name);
                    bankName.setValue(routing);

                    // A response for an older routing number stays hidden.
                    if (routingNumber.getValue().equals(routing)) {
                        bankName.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void setInitialLoad(boolean isInitialLoad) {
        // Prefills only from an ACH or recurring ACH builder; other payment methods leave the form
        // blank.
        if(isInitialLoad) {
            bankName.setVisibility(View.GONE);

            InvoiceBuilder oldInvoice = App.instance.appConfig.statusHolder.value.invoiceBuilder;
            if(oldInvoice != null && (oldInvoice.method == PaymentMethod.ACH || oldInvoice.method == PaymentMethod.RECURRING_ACH)) {
                String holderName = oldInvoice.accountHolderName;
                if(holderName != null) {
                    accountHolderName.setText(holderName);
                }
                String type = oldInvoice.accountType;
                if(type != null) {
                    boolean found = false;
                    for(AccountKind typeValue : AccountKind.values()) {
                        // Matches ignoring case against each AccountKind id.
                        if(typeValue.id.value.equalsIgnoreCase(type)) {
                            accountType.setValue(typeValue);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // A stored type that matches no AccountKind stops the prefill with an
                        // exception.
                        throw new IllegalArgumentException("Unknown account type requested " + type);
                    }
                }
                String number = oldInvoice.accountNumber;
                if(number != null) {
                    accountNumber.setText(number);
                }
                String routing = oldInvoice.routingNumber;
                if(routing != null) {
                    // Setting the routing text fires the watcher, which may start a new bank-name
                    // lookup.
                    routingNumber.setText(routing);
                }
            }
        }
    }

    @Override
    public ScrollView getScrollView() {
        return findViewById(R.id.scroll_view);
    }

    @Override
    public MaterialButton getDoneButton() {
        return findViewById(R.id.btn_next);
    }

    @Override
    public void onCallStarted(int callId, int statusCode) {
        switch(callId) {
            case 10: {
                //the bank name lookup skips the default call handling
            } break;

            default:
                super.onCallStarted(callId, statusCode);
        }
    }

    @Override
    public void bindDoneButton(MaterialButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves on only when scrollToFirstError returns true.
                if (scrollToFirstError()) {
                    Intent confirmation = new Intent(RalroVelCreateAch.this, RalroVelSubmitPayment.class);

                    //build and pass the payment
                    confirmation.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", buildPayment().build());

                    // Request code 1 matches the case in onActivityResult.
                    startActivityForResult(confirmation, 1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
                // Passes the result back to the caller. Only RESULT_OK closes this screen; other
                // results leave the form open.
                setResult(resultCode, data);
                switch (resultCode) {
                    case RESULT_OK:
                        finish();
                        break;
                }
                break;
            default:
                //we don't care about this request
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
