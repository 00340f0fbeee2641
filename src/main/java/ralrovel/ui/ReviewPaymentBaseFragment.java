/*
 * Builds the read-only rows of a payment review screen from the Payment passed in the launching
 * intent. populateDetails reads the payment, its statement and payer, and the personal flag from
 * the app status, then appends rows in a fixed order: amount, invoice, payer, customer or business
 * name, date, schedule, note, email, status, contact, then check and bill images. Optional rows
 * are skipped when their value is empty, and subclasses are told through onDetailsBound once all
 * rows exist.
 */
package ralrovel.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.payments.Payer;
import e.f.f.j.payments.Payment;
import e.f.f.j.payments.PaymentMethod;
import e.f.f.j.payments.Statement;
import app.resources.ResourceResolver;
import app.core.util.format.DateFormatter;
import app.template.DetailsActivity;
import app.main.ui.template.model.DetailRow;

public abstract class ReviewPaymentBaseFragment extends DetailsActivity {
    /**
     * Returns null when the extra is absent; populateDetails expects it to be present.
     */
    public final Payment getPayment() {
        Intent intent = this.getIntent();
        return (Payment)
                intent.getSerializableExtra("com.dortevik.intent.extra.EXTRA_PAYMENT");
    }

    @Override
    public final void populateDetails() {
        final Payment payment = getPayment();

        Statement statement = payment.statement;
        Payer payer = payment.payer;

        // The personal flag decides which name, email and contact rows are added below.
        boolean personal = App.sharedInstance.appConfig.statusHolder.value.personal;

        // Amount
        addRow(ResourceResolver.instance.getTextValue(
                (R.string.alias_ralrovel_confirm_pay_amount_txt)), payment.amount);
        if (!payment.invoiceNumber.isEmpty()) {
            addRow(ResourceResolver.instance.getTextValue(
                    R.string.alias_ralrovel_makepaymentinvoicelabel_txt), (CharSequence) payment.invoiceNumber);
        }

        // Payer
        String payerLabel = null;
        // Chooses how to describe the funding source; methods not listed here, and RDC payments
        // that have a check image, add no payer row.
        switch (payment.method) {
            case RECURRING_ACH:
            case ACH:
                // For example, bank name X and account 1234 give "X <account label> 1234"; without
                // a bank name only the account number is shown.
                payerLabel = (payment.bankName != null && !payment.bankName.isEmpty()) ?
                        String.format("%s %s %s",
                                payment.bankName,
                                ResourceResolver.instance.getTextValue(
                                        R.string.alias_ralrovel_confirm_account_txt),
                                payment.accountNumber)
                        : String.format("%s", payment.accountNumber);
                break;

            case RDC:
                // A literal "null" string counts as no image, the same as null or empty; only then
                // is the check payment label used.
                if (payment.checkImage == null || payment.checkImage.isEmpty() || payment.checkImage.equalsIgnoreCase("null"))
                    payerLabel = ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_confirm_check_payment_txt);
                break;

            case CC:
            case RECURRING_CC:
                String cardDescription = payment.transaction.description;
                // Mask all but the last four digits; a number with other characters is shown as is
                String cardNumber = payment.transaction.id.replace("-", "");
                if (cardNumber.length() >= 4) {
                    StringBuilder masked = new StringBuilder();
                    int i = 0;
                    // Stars replace leading digits until four characters remain, so
                    // 4111-1111-1111-1234 becomes ************1234; the loop stops early at the
                    // first non-digit.
                    while (i < cardNumber.length() - 4 && Character.isDigit(cardNumber.charAt(i))) {
                        masked.append("*");
                        i++;
                    }
                    // The masked form is used only when the loop reached the last four; a number
                    // of exactly four characters passes with no stars and is kept whole.
                    if (i >= cardNumber.length() - 4) {
                        cardNumber = masked.append(cardNumber.substring(cardNumber.length() - 4)).toString();
                    }
                }
                // The label reads "<description> Card ************1234".
                payerLabel = String.format("%s Card %s", cardDescription, cardNumber);
                break;
        }

        if (payerLabel != null) {
            addRow(ResourceResolver.instance.getTextValue(
                    (R.string.alias_ralrovel_createpayment_payer_label_txt)), (CharSequence) payerLabel);
        }

        // Customer Name
        if (personal) {
            addRow(ResourceResolver.instance.getTextValue(
                    (R.string.alias_ralrovel_paymentdetails_customername_label_txt)),
                    (CharSequence) String.format("%s %s", payer.firstName, payer.lastName));
        }

        // Business Name
        if (!App.sharedInstance.appConfig.statusHolder.value.personal) {
            addRow(ResourceResolver.instance.getTextValue(
                    (R.string.alias_ralrovel_createpayment_businessname_label_txt)),
                    (CharSequence) statement.name);
        }

        // Date
        addRow(ResourceResolver.instance.getTextValue(
                (R.string.alias_ralrovel_makepaymentdatelabel_txt)),
                (CharSequence) DateFormatter.format(payment.date));

        // Schedule
        RecurringSchedule schedule = payment.schedule;
        // A schedule row is added only for recurring payments; one-time frequencies add nothing.
        if (!schedule.frequency.oneTime) {
            addScheduleRow(schedule);
        }

        // Note
        if (!TextUtils.isEmpty(payment.note)) {
            addRow(ResourceResolver.instance.getTextValue(
                    (R.string.alias_ralrovel_createpayment_note_label_txt)), (CharSequence) payment.note);
        }

        // Email
        if (!personal && !TextUtils.isEmpty(payer.email)) {
            addRow(ResourceResolver.instance.getTextValue(
                    R.string.alias_ralrovel_confirm_email_txt), (CharSequence) payer.email);
        }

        // Status
        if (payment.status != null && !TextUtils.isEmpty(payment.status)) {
            addRow(ResourceResolver.instance.getTextValue(
                    (R.string.alias_ralrovel_reviewpayment_status_label_txt)), (CharSequence) payment.status);
        }

        // Customer contact
        if (personal) {
            // The contact row is a multiline view with email, phone, street and a city line, plus
            // two lines set to null; it is appended to detailRows directly rather than through
            // addRow.
            DetailRow contactRow = new DetailRow();
            contactRow.type = DetailRow.Type.MULTILINE_VIEW;
            contactRow.label = ResourceResolver.instance.getTextValue(
                    R.string.alias_ralrovel_paymentdetails_customercontact_label_txt);
            contactRow.line1 = payer.email;
            contactRow.line2 = payer.phone;
            contactRow.line3 = payer.address.street;
            contactRow.line4 = String.format("%s, %s %s", payer.address.city, payer.address.state, payer.address.zipCode);
            contactRow.line5 = null;
            contactRow.line6 = null;
            this.detailRows.add(contactRow);
        }

        // Payment details
        if (payment.method == PaymentMethod.RDC) {
            // Check image
            if (payment.checkImage != null && !payment.checkImage.isEmpty() && !"null".equalsIgnoreCase(payment.checkImage)) {
                addImageRow(
                        ResourceResolver.instance.getTextValue(
                                R.string.alias_ralrovel_createpayment_check_image_label_txt),
                        (payment.checkImage));
            }

            // Bill image
            if (payment.billImage != null && !payment.billImage.isEmpty() && !"null".equalsIgnoreCase(payment.billImage)) {
                addImageRow(
                        ResourceResolver.instance.getTextValue(
                                R.string.alias_ralrovel_createpayment_bill_image_label_txt),
                        (payment.billImage));
            }
        }

        // Runs after the last row so subclasses can act on the complete list.
        onDetailsBound();
    }

    /**
     * Hook run at the end of populateDetails, once every row has been added.
     */
    public abstract void onDetailsBound();
}
