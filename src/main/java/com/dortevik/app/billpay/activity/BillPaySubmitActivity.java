package com.dortevik.app.billpay.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.ui.util.UiHelper;
import e.f.f.j.bills.Account;
import e.f.f.j.bills.Payee;
import app.core.data.model.calendar.DeliveryOption;
import app.requests.SubmitBillPayRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Confirmation screen for a bill payment. All input arrives as intent extras. The request is sent
 * on each confirm tap, and again when the login dialog hands it back after the session ended.
 */
public class BillPaySubmitActivity extends DetailsActivity
{
    public BigDecimal amount;

    public Date date;

    public DeliveryOption deliveryOption;

    public Payee payee;

    public Account account;

    private final static int UPDATE_REQUEST_ID = 2;


    @Override
    public String getScreenTitle()
    {
        return ResourceResolver.instance.getString(
                R.string.alias_dashboard_screentitlesubmitbillpayment_txt);
    }

    @Override
    public void populateScreen()
    {
        // Each extra is read by its key and cast. DELIVERY_OPTION must be present, because its
        // name and description are read below without a null check.
        date = (Date) getIntent().getSerializableExtra("com.dortevik.extra.DATE");
        amount = (BigDecimal) getIntent().getSerializableExtra("com.dortevik.extra.AMOUNT");
        account = (Account) getIntent().getSerializableExtra("com.dortevik.extra.ACCOUNT");
        payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        deliveryOption = (DeliveryOption) getIntent()
                .getSerializableExtra("com.dortevik.extra.DELIVERY_OPTION");

        addDetail(ResourceResolver.instance.getString(
                R.string.alias_scheduletransfer_amountdisplay_txt), amount);
        addDetail(ResourceResolver.instance.getString(
                R.string.alias_scheduletransfer_fromaccountdisplay_txt), account);
        addDetail(ResourceResolver.instance.getString(
                R.string.alias_billpay_selectpayeedisplay_txt), payee);
        addDetail(ResourceResolver.instance.getString(R.string.alias_billpay_senddate_label_txt),
                DateFormatter.formatDate(date));
        addDetail(ResourceResolver.instance.getTextValue(R.string.alias_billpay_delivery_method_label_txt),
                deliveryOption.name + " (" + deliveryOption.getDescription() + ")");
        // If the option has no delivery date, deliveryDate stays null and no delivery-date row is
        // added.
        String deliveryDate = deliveryOption.deliveryDate != null
                ? DateFormatter.formatDate(deliveryOption.deliveryDate) : null;
        // Only show the delivery date when it differs from the send date
        if (deliveryDate != null && (date == null || !DateFormatter.isSameDay(deliveryOption.deliveryDate,
                date)))
        {
            addDetail(ResourceResolver.instance.getTextValue(R.string.alias_billpay_delivery_date_label_txt), deliveryDate);
        }

        ActionItem.ActionButtonBuilder submitButton = new ActionItem.ActionButtonBuilder();
        submitButton.setType(ActionItem.ActionType.CONFIRM);
        submitButton.onClick = (v) -> {
            // The event is tracked before every submit from the button, but not for the submit after
            // a login.
            UiHelper.getInstanceOrDefault().trackEvent(1052);
            submitPayment();
        };
        addAction(submitButton.build());
    }

    /**
     * Invoked when the user taps the confirm button, or after the login dialog returns.
     * Takes the user input parameters and submits the bill payment request.
     */
    public final void submitPayment()
    {
        // The amount is sent as BigDecimal text, e.g. 12.50 is sent as "12.50".
        callManager.execute(false,
                new SubmitBillPayRequest(account, payee, String.valueOf(amount),
                        deliveryOption, date), false);
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, final Bundle data)
    {
        super.onCallStartedExtras(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Results for other request codes are handled only by the superclass call above.
            case UPDATE_REQUEST_ID:
                switch (resultCode)
                {
                    case 200:
                        // Marks the bill pay data as needing a refresh after a successful payment.
                        App.sharedInstance.appConfig.settings.stale = true;

                        Intent upgrade = new Intent();
                        // Set the intent extras info to the received data
                        upgrade.putExtra("com.dortevik.extra.RESULT_TEXT",
                                data.getString(Intent.EXTRA_TEXT));
                        // Set the result of this activity to the request intent
                        setResult(1, upgrade);
                        // close this activity
                        finish();
                        break;
                    case 201:
                        showError(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestDataReceived(final Bundle savedInstanceState)
    {
        // The login dialog hands the request back after the session ended; it is sent again.
        submitPayment();
    }
}
