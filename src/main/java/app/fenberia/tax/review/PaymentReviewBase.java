package app.fenberia.tax.review;

import com.dortevik.firstunited.R;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.util.List;

import app.core.util.format.DateFormatter;
import app.main.ui.template.model.ActionItem;
import app.model.bill.Bill;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.Named;

/**
 * Details screen of a business tax payment (a {@link Bill} in extra
 * com.dortevik.intent.extra.payment): the tax authority, form, sub type, amount and sub amounts,
 * originating id, from account, tax period and date. Subclasses add their buttons in
 * {@link #bindPayment} (e.g. confirm, via {@link #showConfirmation}) or {@link #onPaymentAction}
 * (e.g. delete).
 */
public abstract class PaymentReviewBase<T extends Bill> extends DetailsActivity {

    public static final String EXTRA_PAYMENT = "com.dortevik.intent.extra.payment";

    public T payment;

    @Override
    @SuppressWarnings("unchecked")
    public void populateDetails() {
        payment = (T) getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (payment == null) {
            return;
        }
        ResourceResolver resolver = ResourceResolver.instance;
        addRow(resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_tax_authority_label_txt), name(payment.getType()));
        addRow(resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_form_type_label_txt), name(payment.getDetails()));
        if (payment.getSubType() != null) {
            addRow(resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_form_sub_type_label_txt), name(payment.getSubType()));
        }
        addAmountRow(resolver.getTextValue(R.string.alias_io_form_amount_label_txt), payment.getAmount());
        List<BigDecimal> subAmounts = payment.getAmountList();
        List<String> labels = payment.getDetails() == null ? null : payment.getDetails().getAmounts();
        for (int i = 0; subAmounts != null && labels != null && i < subAmounts.size() && i < labels.size(); i++) {
            addAmountRow(labels.get(i), subAmounts.get(i));
        }
        addRow(resolver.getTextValue(R.string.alias_retail_plus_create_payment_originating_id_display_txt), name(payment.getPrimaryType()));
        addAccountRow(resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_from_account_label_txt), payment.getSourceAccount());
        int month = payment.getPriority();
        String[] months = DateFormatSymbols.getInstance(UiHelper.getLocale()).getMonths();
        addRow(resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_period_end_month_label_txt),
                month >= 0 && month < 12 ? months[month] : null);
        addRow(resolver.getTextValue(R.string.alias_retail_plus_create_tax_payment_period_end_year_label_txt),
                payment.getRetryCount() > 0 ? String.valueOf(payment.getRetryCount()) : null);
        addRow(resolver.getTextValue(R.string.alias_io_form_date_label_txt),
                payment.getDate() == null ? null : DateFormatter.formatDate(payment.getDate()));
        bindPayment(payment);
        onPaymentAction(payment);
    }

    private static String name(Named named) {
        return named == null ? null : named.getName();
    }

    /** Called with the shown payment; adds the screen's buttons. */
    public void bindPayment(T payment) {
    }

    /** Called with the shown payment after {@link #bindPayment}; adds actions such as delete. */
    public void onPaymentAction(T payment) {
    }

    /** Adds the confirming button. */
    public void showConfirmation(ActionItem action) {
        addAction(action);
    }
}
