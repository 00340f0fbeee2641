/*
 * Shows a read-only confirmation of a bill payment and sends it when the user confirms.
 * populateDetails reads the payment from intent extras into the fields paymentInfo, deliveryOption
 * and recurringParams, then adds detail rows and a confirm action. The click listener and
 * onRequestDataReceived read those fields, so populateDetails must run first; both send an update
 * request for a resubmit and a new-payment request otherwise. onCallStartedExtras handles the
 * replies for request codes 8 and 9. On 201 it shows an error, and on 200 it marks the profile
 * stale, returns the reply text and finishes.
 */
package com.dortevik.app.billpayipay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.requests.PaymentSubmitRequest;
import app.requests.UpdateBillPaymentRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import mobile.banking.model.request.RequestParamsConverter;
import app.util.DialogHelper;
import app.core.api.model.option.NamedOption;
import app.core.api.model.billpay.Account;
import app.core.api.model.billpay.BillPayIpayFrequency;
import app.core.api.model.billpay.BillPayIpayPayee;
import app.core.api.model.billpay.BillPayment;
import app.core.api.model.billpay.Frequency;
import app.core.data.model.calendar.DeliveryOption;
import app.core.util.format.DateFormatter;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillPayIpaySubmitPayment extends DetailsActivity {

    /**
     * Read from an intent extra that defaults to false; it decides between
     * UpdateBillPaymentRequest and PaymentSubmitRequest on confirm and after authentication.
     */
    public boolean isResubmit;
    /**
     * Only the update request receives this flag; the new-payment path ignores it.
     */
    public boolean isNextOnly;
    /**
     * Built in populateDetails; a resubmit fills id, while a new payment fills payeeId, and the
     * other field stays unset.
     */
    public BillPayment paymentInfo;
    public DeliveryOption deliveryOption;
    /**
     * Converted with RequestParamsConverter for either request; the entry with id "boa" is shown
     * as its own delivery-day row rather than in the frequency text.
     */
    public List<BillPayIpayFrequency> recurringParams;
    public final DateFormat dateFormat = DateFormatter.create();

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlesubmitbillpayment_txt);
    }

    /**
     * Reads the payment details from the intent that launched this Activity and
     * builds the confirmation rows.
     */
    @Override
    public void populateDetails() {
        isResubmit = getIntent().getBooleanExtra("com.dortevik.extra.RESUBMIT", false);
        isNextOnly = getIntent().getBooleanExtra("com.dortevik.extra.NEXT_ONLY", false);
        // The frequency, payee and account extras are dereferenced below without checks, so the
        // launching screen must supply them; recurrence is only read for payments that are not
        // "Once".
        NamedOption recurrence = (NamedOption) getIntent().getSerializableExtra("com.dortevik.extra.RECURRENCE");
        Frequency frequency = (Frequency) getIntent().getSerializableExtra("com.dortevik.extra.FREQUENCY");
        BillPayIpayPayee payee = (BillPayIpayPayee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        Account account = (Account) getIntent().getSerializableExtra("com.dortevik.extra.ACCOUNT");

        paymentInfo = new BillPayment();
        paymentInfo.recurringStartDate = (Date) getIntent().getSerializableExtra("com.dortevik.extra.DATE");
        paymentInfo.amount = (BigDecimal) getIntent().getSerializableExtra("com.dortevik.extra.AMOUNT");
        paymentInfo.recurringFrequency = frequency.code;
        // The extra is stored as its string form, so an Integer 12 becomes "12"; an absent extra
        // leaves the count null, which later hides the count in the frequency row.
        paymentInfo.recurringCount = getIntent().getSerializableExtra("com.dortevik.extra.NUMBER_OF_PAYMENTS") == null ? null : getIntent().getSerializableExtra("com.dortevik.extra.NUMBER_OF_PAYMENTS").toString();
        paymentInfo.recurringEndDate = (Date) getIntent().getSerializableExtra("com.dortevik.extra.END_DATE");
        paymentInfo.memo = getIntent().getStringExtra("com.dortevik.extra.MEMO");
        paymentInfo.accountNumber = account.accountNumber;
        // An existing payment is addressed by its id, and a new one by the payee it goes to.
        if (isResubmit) {
            paymentInfo.id = getIntent().getStringExtra("com.dortevik.extra.PAYMENT_ID");
        } else {
            paymentInfo.payeeId = payee.id;
        }
        deliveryOption = (DeliveryOption) getIntent().getSerializableExtra("com.dortevik.extra.DELIVERY_OPTION");
        // The loop below iterates this list without a null check, so the extra must be present,
        // even if empty.
        recurringParams = (ArrayList) getIntent().getSerializableExtra("com.dortevik.extra.RECURRING_PARAMS");

        // If several entries have id "boa" (any case), the last one wins. payIpayParams collects
        // every other entry as text.
        BillPayIpayFrequency boaPayParamsDay = null;
        String payIpayParams = "";

        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), paymentInfo.amount);
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_from_txt), (CharSequence) (account.nickname + " " + account.accountIdFormatted));
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_to_txt), (CharSequence) (payee.getName() + " " + payee.accountNumber));

        // Build the recurring parameter text, keeping the "boa" entry aside for the delivery day row.
        for (BillPayIpayFrequency item : recurringParams) {
            if (item.id.equalsIgnoreCase("boa")) {
                boaPayParamsDay = item;
                continue;
            }
            // Each remaining entry adds "label: " plus the string form of its first option and a
            // newline; two entries give two lines ending in "\n", which then sit between the
            // frequency label and the recurrence label.
            payIpayParams = DialogHelper.newBuilder(payIpayParams).append(item.label).append(": ").append(item.options.get(0)).append("\n").toString();
        }

        // For a recurring payment the row reads frequency label, newline, parameter lines, then
        // recurrence label, e.g. "Monthly\nDay: 15\n" followed by the recurrence label; ": 12" is
        // added only for the UntilTotalPaymentsMade recurrence with a non-empty count.
        if (!paymentInfo.recurringFrequency.equals("Once")) {
            // When the recurrence ends after a number of payments, that number is shown as well
            if (!TextUtils.isEmpty(paymentInfo.recurringCount) && recurrence.getId().value.equals("UntilTotalPaymentsMade")) {
                addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_frequency_txt), (CharSequence) new StringBuilder().append(frequency.label).append("\n").append(payIpayParams).append(recurrence.label).append(": ").append(paymentInfo.recurringCount).toString());
            } else {
                addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_frequency_txt), (CharSequence) new StringBuilder().append(frequency.label).append("\n").append(payIpayParams).append(recurrence.label).toString());
            }
        } else {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_frequency_txt), (CharSequence) frequency.label);
        }

        // The delivery-day row appears only when a "boa" entry was found, showing the label of its
        // first option.
        if (boaPayParamsDay != null) {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_payment_label_delivery_day_txt), (CharSequence) boaPayParamsDay.options.get(0).label);
        }

        String dateBillDelivery = null;
        String sendDate = null;

        // The delivery info flag decides which date labels are shown
        if (!App.sharedInstance.appConfig.profile.value.deliveryInfo.deliverByDateModel) {
            // Delivery info is off
            StringBuilder startBuilder = new StringBuilder();
            // Both branches format the same two dates and differ only in their labels;
            // deliveryOption itself must be non-null, and only its date is optional.
            DialogHelper.appendText(ResourceResolver.instance, R.string.alias_billpayipay_create_payment_label_start_date_txt, startBuilder, ": ");
            dateBillDelivery = startBuilder.append(dateFormat.format(paymentInfo.recurringStartDate)).toString();

            if (deliveryOption.date != null) {
                StringBuilder sendBuilder = new StringBuilder();
                DialogHelper.appendText(ResourceResolver.instance, R.string.alias_billpayipay_create_payment_label_delivery_date_txt, sendBuilder, ": ");
                sendDate = sendBuilder.append(dateFormat.format(deliveryOption.date)).toString();
            }
        } else {
            // Delivery info is on
            StringBuilder startBuilder = new StringBuilder();
            DialogHelper.appendText(ResourceResolver.instance, R.string.alias_billpayipay_create_payment_label_delivered_by_date_txt, startBuilder, ": ");
            dateBillDelivery = startBuilder.append(dateFormat.format(paymentInfo.recurringStartDate)).toString();

            if (deliveryOption.date != null) {
                StringBuilder sendBuilder = new StringBuilder();
                DialogHelper.appendText(ResourceResolver.instance, R.string.alias_billpayipay_create_payment_label_estimated_send_date_txt, sendBuilder, ": ");
                sendDate = sendBuilder.append(dateFormat.format(deliveryOption.date)).toString();
            }
        }
        // dateBillDelivery is set in both branches, so the row is either the start line alone or
        // the start and send lines joined by a newline.
        CharSequence dateRow = dateBillDelivery != null && sendDate != null ? DialogHelper.join(dateBillDelivery, "\n", sendDate) : dateBillDelivery != null ? dateBillDelivery : sendDate;
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_billpay_payment_date_label_txt), dateRow);

        // The memo row is skipped for a null or empty memo.
        if (paymentInfo.memo != null && !paymentInfo.memo.isEmpty()) {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_memo_txt), (CharSequence) paymentInfo.memo);
        }

        ActionItem.ActionButtonBuilder actionBuilder = new ActionItem.ActionButtonBuilder();
        actionBuilder.setActionType(ActionItem.ActionType.CONFIRM);
        actionBuilder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs event 2108, then makes the same update-or-submit choice as
                // onRequestDataReceived.
                UiHelper.getInstanceOrDefault().trackEvent(2108);
                if (isResubmit) {
                    requestSender.send(false, new UpdateBillPaymentRequest(isNextOnly, RequestParamsConverter.convert(recurringParams), paymentInfo), false);
                } else {
                    submitPayment();
                }
            }
        };
        addActionItem(actionBuilder.build());
    }

    public final void submitPayment() {
        // Only the new-payment request carries deliveryOption; the update request takes isNextOnly
        // instead.
        requestSender.send(false, new PaymentSubmitRequest(deliveryOption, RequestParamsConverter.convert(recurringParams), paymentInfo), false);
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle data) {
        // The base class handles the reply first; this override then acts only on request codes 8
        // and 9.
        super.onCallStartedExtras(requestCode, resultCode, data);
        if (requestCode == 8 || requestCode == 9) {
            if (resultCode == 201) {
                // A 201 result shows the EXTRA_TEXT message in an error dialog; results other than
                // 200 and 201 do nothing here.
                showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
            } else if (resultCode == 200) {
                // Marking the profile stale lets code that checks this flag reload it; the server
                // text goes back under RESULT_TEXT with result code 1.
                App.sharedInstance.appConfig.profile.stale = true;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("com.dortevik.extra.RESULT_TEXT", data.getString(Intent.EXTRA_TEXT));
                setResult(1, resultIntent);
                finish();
            }
        }
    }

    @Override
    public void onRequestDataReceived(Bundle authBundle) {
        // After authentication the update request is sent for a resubmit, and the new-payment request otherwise.
        if (isResubmit) {
            requestSender.send(false, new UpdateBillPaymentRequest(isNextOnly, RequestParamsConverter.convert(recurringParams), paymentInfo), false);
        } else {
            submitPayment();
        }
    }
}
