/*
 * Builds a card entry form for a payment to one merchant. A header shows the merchant, followed by
 * rows for holder name, card number, expiration, security code and card type, each with its own
 * validator. When the done button is pressed and the form check passes, buildPayment adds the
 * entered card to the invoice carried in from the previous step. The finished payment then goes to
 * the confirmation screen. That screen's result is passed back to the caller, and only a
 * successful result closes this form.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.calronex.spinner.NamedSpinnerItem;
import app.core.widgets.form.validation.FieldValidator;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import calronex.widget.EditTextWidget;
import e.f.f.j.payments.Payment.InvoiceBuilder;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.Transaction;

/**
 * Collects the card of a card payment to the merchant passed in EXTRA_MERCHANT (number, expiration
 * MM/YY, security code and whether it is a credit or debit card), continuing the invoice started
 * by RalroVelCreatePayment (extra INCOMPLETE_PAYMENT_EXTRA). The card goes on the invoice as its
 * Transaction (id = number, date = expiration, memo = code, amount = card type), which PaymentSubmit
 * tokenizes with the merchant's gateway; the built payment is confirmed on RalroVelSubmitPayment.
 */
public class RalroVelCreateCreditCard extends FormActivity {

    /**
     * Set by buildRows and read by buildPayment, so buildPayment only works once the rows exist.
     */
    public EditTextWidget cardHolderName;
    public EditTextWidget cardNumber;
    public EditTextWidget expiration;
    public EditTextWidget securityCode;
    public SpinnerComponent<Transaction.TransactionType> cardType;

    @Override
    public void buildRows() {
        setContentView(R.layout.ralrovel_v2_default_form);
        rowContainer = findViewById(R.id.entry_rows);

        UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_create_payment_header_txt), false);

        // The merchant may be absent; then the header keeps its layout defaults and the favorite
        // icon stays hidden.
        Statement merchant = (Statement) getIntent().getSerializableExtra(RalroVelMerchantFragment.EXTRA_MERCHANT);
        ViewGroup header = findViewById(R.id.header);
        header.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt));
        if (merchant != null) {
            ((TextView) findViewById(R.id.merchant_name)).setText(merchant.name != null ? merchant.name : merchant.id);
            ((TextView) findViewById(R.id.merchant_description)).setText(merchant.accountId);
            UiHelper.loadProfileImage((ImageView) findViewById(R.id.merchant_image), merchant.period);
        }
        ImageView favorite = findViewById(R.id.favorite_icon);
        new ImageLoader().loadImage(favorite, R.string.alias_ralrovel_favorite_icon_img);
        // The icon shows only when the merchant's closed flag is set.
        favorite.setVisibility(merchant != null && merchant.closed ? View.VISIBLE : View.GONE);

        cardHolderName = addEditableRow(text(R.string.alias_ralrovel_createpayment_card_holder_label_txt), "card_holder", RowType.PAYEE);
        cardNumber = addEditableRow(text(R.string.alias_ralrovel_createpayment_card_number_label_txt), "card_number", RowType.NUMBER_GENERIC);
        // Each validator reports bad input by returning true from isInvalid; showError casts the
        // row's view to a TextInputLayout to put the message on it.
        cardNumber.validators.add(new FieldValidator<String>() {
            @Override
            public boolean isInvalid(String value) {
                return !isValidCardNumber(value);
            }

            @Override
            public void showError(View view) {
                ((TextInputLayout) view).setError(text(R.string.alias_ralrovel_createpayment_card_number_error_txt));
            }
        });
        expiration = addEditableRow(text(R.string.alias_ralrovel_createpayment_card_expiration_label_txt), "card_expiration", RowType.BLANK);
        expiration.validators.add(new FieldValidator<String>() {
            @Override
            public boolean isInvalid(String value) {
                // Expiration is valid exactly when parseExpiration gives a date, so a wrong format
                // and a past month both fail.
                return parseExpiration(value) == null;
            }

            @Override
            public void showError(View view) {
                ((TextInputLayout) view).setError(text(R.string.alias_ralrovel_createpayment_card_expiration_error_txt));
            }
        });
        securityCode = addEditableRow(text(R.string.alias_ralrovel_createpayment_card_cvv_label_txt), "card_cvv", RowType.NUMBER_GENERIC);
        securityCode.validators.add(new FieldValidator<String>() {
            @Override
            public boolean isInvalid(String value) {
                // Accepts three or four digits after trimming surrounding spaces; null fails.
                return value == null || !value.trim().matches("\\d{3,4}");
            }

            @Override
            public void showError(View view) {
                ((TextInputLayout) view).setError(text(R.string.alias_ralrovel_createpayment_card_cvv_error_txt));
            }
        });
        cardType = addSpinner(text(R.string.alias_ralrovel_createpayment_card_type_label_txt), "card_type",
                new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        // Every TransactionType value is offered; buildPayment stores the chosen one as the card's
        // amount.
        cardType.setItems(Arrays.asList(Transaction.TransactionType.values()));
    }

    private static String text(int id) {
        return ResourceResolver.instance.getTextValue(id);
    }

    /** Luhn check of 12 to 19 digits (spaces and dashes ignored). */
    public static boolean isValidCardNumber(String value) {
        if (value == null) {
            return false;
        }
        // Spaces and dashes are dropped first, so grouped input like "1234 5678" is judged by its
        // digits alone.
        String digits = value.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        // Walking from the last digit, every second digit is doubled and 9 is taken off results
        // above 9; for example, a doubled 7 gives 14, counted as 5.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        // The number passes when the digit sum is a multiple of ten.
        return sum % 10 == 0;
    }

    /** The last day of the MM/YY month, or null for text in another form or a past month. */
    public static Date parseExpiration(String value) {
        // The slash is optional, so both MMYY and MM/YY pass; the month must be 01 to 12.
        if (value == null || !value.trim().matches("(0[1-9]|1[0-2])/?\\d{2}")) {
            return null;
        }
        // With the slash gone the text is four digits: the month first, then the two-digit year,
        // read as a year from 2000 to 2099.
        String text = value.trim().replace("/", "");
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and day, so the result is midnight and the last-day
        // lookup uses only the year and month set here.
        calendar.clear();
        calendar.set(Calendar.YEAR, 2000 + Integer.parseInt(text.substring(2, 4)));
        calendar.set(Calendar.MONTH, Integer.parseInt(text.substring(0, 2)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar today = Calendar.getInstance();
        // The date is the month's last day at midnight, which is already past on that day itself,
        // so a month and year equal to today's still count as unexpired.
        return calendar.before(today) && (calendar.get(Calendar.MONTH) != today.get(Calendar.MONTH)
                || calendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)) ? null : calendar.getTime();
    }

    public final InvoiceBuilder buildPayment() {
        InvoiceBuilder invoice = (InvoiceBuilder) getIntent().getSerializableExtra(RalroVelCreatePayment.INCOMPLETE_PAYMENT_EXTRA);
        Transaction.TransactionBuilder card = (Transaction.TransactionBuilder) Transaction.newBuilder();
        // The number is stored with spaces and dashes removed, the same digits the validator
        // checked; a null value stays null.
        card.id = cardNumber.getValue() == null ? null : cardNumber.getValue().replaceAll("[\\s-]", "");
        card.date = parseExpiration(expiration.getValue());
        card.memo = securityCode.getValue();
        card.amount = cardType.getValue();
        card.reference = cardHolderName.getValue();
        // The holder name goes both on the card as its reference and on the invoice.
        invoice.accountHolderName = cardHolderName.getValue();
        invoice.withTransaction(card.build());
        return invoice;
    }

    @Override
    public void setInitialLoad(boolean isInitialLoad) {
        // The card is typed again on every visit; nothing is restored.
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
    public void bindDoneButton(MaterialButton button) {
        button.setOnClickListener(view -> {
            if (scrollToFirstError()) {
                Intent confirmation = new Intent(RalroVelCreateCreditCard.this, RalroVelSubmitPayment.class);
                // The finished invoice goes to confirmation; its result comes back under request
                // code 1.
                confirmation.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", buildPayment().build());
                startActivityForResult(confirmation, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            setResult(resultCode, data);
            // The caller gets every confirmation outcome, but this form closes only on RESULT_OK,
            // leaving it open after a cancel.
            if (resultCode == RESULT_OK) {
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
