/*
 * Builds a form of account, frequency, amount, date and memo rows, prefills it when an existing
 * payment is edited, and gets the delivery calendar through callManager, either directly for the
 * payee or as the reply to a submitted bill picture. calendarData, deliveryOption, pictureId and
 * imagePath are shared between the call callbacks, the calendar dialog and the Done handler, and
 * survive recreation through onSaveInstanceState and onCreate. Done checks the inputs, fills a
 * Payment (the edited one or a new one) and opens the confirm screen, whose result 500 ends this
 * screen with the same data.
 */
package com.dortevik.app.torvavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormActivity;
import app.calronex.row.RowType;
import app.calronex.spinner.NamedSpinnerItem;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.CalendarData;
import app.core.data.model.calendar.DeliveryOption;
import app.core.ioform.common.SpinnerOptions;
import app.model.payee.FeatureFlags;
import app.model.payee.Payee;
import app.model.payee.Payment;
import app.requests.PpCalendarInfoRequest;
import app.requests.SubmitPicturePayment;
import app.resources.ResourceResolver;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.RecurringSchedule;

/**
 * Creates or edits a picture-pay payment: to a payee ("extra.PAYEE"), as an edit of an existing
 * payment ("extra.PAYMENT"), or for a bill photographed first ("extra.FROM_IMAGE"). The delivery
 * calendar comes from ppcalendarinfo, or from submitpicturepayment with the picture. Done opens the
 * confirm screen; its result 500 with the snackbar text is passed back.
 */
public class TorvaVikCreatePaymentActivity extends FormActivity {

    /**
     * Request codes that onActivityResult uses to tell the camera result from the confirm-screen
     * result.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_CONFIRM = 2;

    public Payee payee;
    public Payment payment;
    public boolean editPayment;
    public boolean fromImage;
    /**
     * File name under the app's files directory; it is set by takePicture, sent with
     * SubmitPicturePayment and passed to the confirm screen.
     */
    public String imagePath;
    /**
     * Set from the edited payment or from a successful call 13; while it is null in the from-image
     * flow, the camera is opened, and at Done it decides usePicture.
     */
    public String pictureId;
    /**
     * Stays null until a call reply or restored state fills it; until then the date row opens no
     * calendar.
     */
    public CalendarData calendarData;
    /**
     * Picked together with a date in the calendar, or copied from the edited payment; Done refuses
     * to continue while it is null.
     */
    public DeliveryOption deliveryOption;

    public SpinnerComponent<AccountDetails2> fromAccountSpinner;
    public SpinnerComponent<Frequency> frequencySpinner;
    public CurrencyWidget amountField;
    public DateComponent dateField;
    public EditTextWidget memoField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An edit is recognised only by a PAYMENT extra, and then the payee comes from that
        // payment rather than from the PAYEE extra.
        payment = (Payment) getIntent().getSerializableExtra("extra.PAYMENT");
        editPayment = payment != null;
        payee = editPayment ? payment.payee : (Payee) getIntent().getSerializableExtra("extra.PAYEE");
        fromImage = getIntent().getBooleanExtra("extra.FROM_IMAGE", false);
        // These four values are read before super.onCreate, under the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("extra.IMAGE");
            pictureId = savedInstanceState.getString("extra.PICTURE_ID");
            calendarData = (CalendarData) savedInstanceState.getSerializable("EXTRA_CALENDAR_BUNDLE");
            deliveryOption = (DeliveryOption) savedInstanceState.getSerializable("extra.DELIVERY_OPTION");
        }
        super.onCreate(savedInstanceState);
        setTitle(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_screentitle_txt));
    }

    @Override
    public void buildRows() {
        fromAccountSpinner = addSpinner(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_pay_from_label_txt),
                "from_entry", SpinnerOptions.ButtonStyle.NONE);
        frequencySpinner = addSpinnerRow(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_payment_frequency_label_txt),
                "frequency_entry", new NamedSpinnerItem(), RowType.RECURRENCE);
        amountField = addCurrencyRow(ResourceResolver.instance.getTextValue(R.string.alias_io_form_amount_label_txt), "amount_entry");
        dateField = addDateRow(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_payment_send_date_label_txt), "date_entry");
        dateField.clickListeners.add(v -> showCalendar());
        memoField = addEditableRow(ResourceResolver.instance.getTextValue(R.string.alias_allied_billpay_payment_memo_label_txt),
                "memo_entry", RowType.NOTE);
    }

    @Override
    public void setInitialLoad(boolean initialLoad) {
        // The option lists are reset on every load, but the rows are prefilled only on the first
        // one.
        fromAccountSpinner.setItems(App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.PICTURE_PAYMENT));
        frequencySpinner.setItems(flags().schedule.frequencies);
        // A bill of a picture is paid one time.
        frequencySpinner.setRowVisibility(fromImage ? android.view.View.GONE : android.view.View.VISIBLE);
        // On a later load the user's entries and the already fetched calendar are kept, and no
        // call is made.
        if (!initialLoad) {
            return;
        }
        if (editPayment) {
            for (Frequency frequency : flags().schedule.frequencies) {
                // Frequencies are matched by identifier value rather than by object, so the
                // payment's own frequency object selects the equal entry in the flags list; for a
                // payment that does not recur nothing is set.
                if (payment.isRecurring() && frequency.identifier.value.equals(payment.recurrence.frequency.identifier.value)) {
                    frequencySpinner.setValue(frequency);
                }
            }
            fromAccountSpinner.setValue(payment.account);
            amountField.setAmount(payment.amount);
            dateField.setDate(payment.date);
            memoField.setValue(payment.memo);
            deliveryOption = payment.deliveryOption;
            // Taking the picture id from the edited payment keeps the check below from opening the
            // camera again.
            pictureId = payment.pictureId;
        }
        // A bill without a picture id is photographed first, and its calendar comes with the
        // submit reply; otherwise the calendar is requested for the payee, unless it is already
        // held.
        if (fromImage && pictureId == null) {
            takePicture();
        } else if (payee != null && calendarData == null) {
            callManager.executeCall(false, new PpCalendarInfoRequest(payee.id), false);
        }
    }

    /** Photographs the bill into a file of this app (imagePath is its name, as the image loaders read it), then submits it. */
    public final void takePicture() {
        // The fixed name means each new photo overwrites the file of the previous one.
        imagePath = "bill_picture.jpg";
        File file = getFileStreamPath(imagePath);
        // The camera app writes through this FileProvider content URI, which needs the write grant
        // added below.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /** The delivery calendar; picking a day also picks its delivery option. */
    public final void showCalendar() {
        // While no calendar is loaded, a tap on the date row does nothing.
        if (calendarData == null) {
            return;
        }
        CalendarArgs args = new CalendarArgs();
        // The dialog opens on the date already chosen, or else on the calendar's default date.
        args.setSelectedDate(dateField.getValue() != null ? dateField.getValue() : calendarData.defaultDate);
        args.availableDates = calendarData.availableDates;
        args.deliveryOptions = calendarData.deliveryOptions;
        args.deliveryOption = deliveryOption;
        DeliveryCalendarDialog dialog = new DeliveryCalendarDialog();
        dialog.setArguments(args.toBundle());
        // Date and delivery option are set in the same callback, so the pair that Done sends
        // always comes from one pick.
        dialog.deliveryOptionListener = (date, option) -> {
            dateField.setDate(date);
            deliveryOption = option;
        };
        dialog.show(getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener(v -> {
            // Continues only when scrollToFirstError returns true.
            if (!scrollToFirstError()) {
                return;
            }
            AccountDetails2 account = fromAccountSpinner.getValue();
            BigDecimal amount = amountField.getAmount();
            Date date = dateField.getValue();
            // The amount must be above zero: 0.00 or -5 shows the required-field error, and so
            // does a missing delivery option when no day was picked.
            if (account == null || amount == null || amount.signum() <= 0 || date == null || deliveryOption == null) {
                showErrorDialog(ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt), false);
                return;
            }
            // When editing, the payment received in the intent is changed in place rather than
            // copied.
            Payment result = editPayment ? payment : new Payment();
            result.payee = payee;
            result.account = account;
            result.accountNumber = account.getAccountNumber();
            result.amount = amount;
            result.date = date;
            result.deliveryOption = deliveryOption;
            // A null memo becomes an empty string.
            result.memo = memoField.getValue() == null ? "" : memoField.getValue().toString();
            result.pictureId = pictureId;
            // A payment that repeats is a schedule; one kept until cancelled unless it had its own end.
            Frequency frequency = frequencySpinner.getValue();
            if (frequency != null && !frequency.oneTime) {
                result.recurrence = new RecurringSchedule(frequency, result.recurrence != null
                        ? result.recurrence.terminationCondition : new NavigationPolicy(NavigationPolicy.TerminationType.NONE, null));
                // A new schedule takes the first non-business-day record as its default; an option
                // already set is kept.
                if (result.nonBusinessDayOption == null && !flags().nonBusinessRecords.isEmpty()) {
                    result.nonBusinessDayOption = flags().nonBusinessRecords.get(0);
                }
            } else {
                // A one-time frequency or no selection removes any schedule that an edited payment
                // had.
                result.recurrence = null;
            }
            result.usePicture = pictureId != null;
            Intent intent = new Intent(this, TorvaVikConfirmPaymentActivity.class);
            intent.putExtra("extra.PAYMENT", result.sync());
            intent.putExtra("extra.EDIT_PAYMENT", editPayment);
            intent.putExtra("extra.IMAGE", imagePath);
            startActivityForResult(intent, REQUEST_CONFIRM);
        });
    }

    private static FeatureFlags flags() {
        return App.sharedInstance.appConfig.contacts.value;
    }

    @Override
    public void onCallStartedExtras(int callId, int resultCode, Bundle extras) {
        super.onCallStartedExtras(callId, resultCode, extras);
        // Replies with other call ids are left to the superclass alone.
        if (callId != 12 && callId != 13) {
            return;
        }
        if (resultCode == 200) {
            calendarData = (CalendarData) extras.getSerializable("EXTRA_CALENDAR_BUNDLE");
            // Only call 13's success also carries the picture id, next to the calendar.
            if (callId == 13) {
                pictureId = extras.getString("com.dortevik.intent.extra.IMAGE_ID");
            }
        } else if (resultCode == 201) {
            // The error text comes from the reply, and the second argument is true only for call
            // 13.
            showErrorDialog(extras.getString(Intent.EXTRA_TEXT), callId == 13);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                callManager.executeCall(false, new SubmitPicturePayment(imagePath), false);
            } else {
                // Without a photo there is nothing to submit, so a cancelled camera ends the
                // screen.
                finish();
            }
        } else if (requestCode == REQUEST_CONFIRM && resultCode == 500) {
            // Any other confirm result, for example a back press, returns to this form.
            setResult(500, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values written here are the ones onCreate reads back.
        outState.putString("extra.IMAGE", imagePath);
        outState.putString("extra.PICTURE_ID", pictureId);
        outState.putSerializable("EXTRA_CALENDAR_BUNDLE", calendarData);
        outState.putSerializable("extra.DELIVERY_OPTION", deliveryOption);
    }
}
