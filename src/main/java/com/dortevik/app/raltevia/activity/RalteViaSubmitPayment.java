/*
 * Shows a confirmation summary of a bill payment built from intent extras and sends it either as a
 * new payment or as a change to an existing one. populateSummary copies each extra into a field,
 * then adds the summary rows and one confirm button. When the RESUBMIT extra is set, the button
 * sends a ModifyPaymentRequest. Otherwise it calls submitPayment, which builds a
 * SubmitPaymentRequest from the same fields and is also called from onRequestDataReceived. Results
 * for call codes 100 and 101 arrive in onCallStartedExtras, where success returns the server text
 * with result code 1 and closes the screen.
 */
package com.dortevik.app.raltevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.ui.util.UiHelper;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.bills.Account;
import e.f.f.j.bills.BillPayInfo;
import e.f.f.j.bills.Payee;
import app.core.data.model.calendar.DeliveryOption;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.requests.ModifyPaymentRequest;
import app.requests.SubmitPaymentRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Date;

public class RalteViaSubmitPayment extends DetailsActivity {

    /*
     * Instance Members
     */

    // Intent extra data
    public boolean               resubmit;

    /**
     * Set from the NEXT_ONLY extra; it is passed to the modify request and not used by
     * submitPayment.
     */
    public boolean               nextOnly;

    public Account               account;

    public Payee                 payee;

    /**
     * Passed to both requests. It also supplies the optional delivery date row and, when the
     * standard delivery setting is on, its name and details rows.
     */
    public DeliveryOption        deliveryOption;

    public Date                  startDate;

    public Date                  endDate;

    public BigDecimal            amount;

    /**
     * Built from whatever Number the extra held and sent to the server as its decimal string.
     */
    public BigInteger            numberOfPayments;

    public String                memo;

    public Frequency             frequency;

    /**
     * Only its type label is displayed; it is not passed to either request.
     */
    public NavigationPolicy     recurrence;

    public final DateFormat      dateFormat = DateFormatter.getDateFormat();

    /*
     * Events
     */

    @Override public void onRequestDataReceived(final Bundle savedInstanceState ) {

        // Submits a new payment with the current fields as soon as the base class reports request
        // data, independent of the confirm button and of the resubmit flag.
        this.submitPayment();
    }

    @Override public void onCallStartedExtras(final int callCode,
            final int statusCode,
            final Bundle bundle ) {

        super.onCallStartedExtras( callCode, statusCode, bundle );

        switch( callCode ) {

            // Both call codes share one handling path; any other call code gets only the base
            // handling.
            case 100:
            case 101: {

                switch( statusCode ) {

                    // Payment sent successfully
                    case 200: {

                        // Success copies the server text from EXTRA_TEXT into RESULT_TEXT and
                        // returns result code 1, which is the code the review screen forwards
                        // after an edit.
                        final Intent intent = new Intent();
                        intent.putExtra( "com.dortevik.extra.RESULT_TEXT",
                                bundle.getString( Intent.EXTRA_TEXT ) );
                        this.setResult( 1, intent );
                        this.finish();

                    }
                    break;
                    case 201: {

                        // Status 201 shows the server text as an error, passing true where the
                        // review screen passes false; the screen stays open.
                        this.showErrorMessage( bundle.getString( Intent.EXTRA_TEXT ), true );
                    }
                    break;
                    default:
                    break;
                }
            }
            break;
        }
    }

    @Override public void populateSummary() {

        // Get data from the intent
        this.resubmit = this.getIntent().getBooleanExtra(
                "com.dortevik.extra.RESUBMIT", false );

        // Both flags default to false, so a screen started without them behaves as a new
        // submission.
        this.nextOnly = this.getIntent().getBooleanExtra(
                "com.dortevik.extra.NEXT_ONLY", false );

        this.startDate = (Date) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.DATE" );

        this.amount = (BigDecimal) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.AMOUNT" );

        this.frequency = (Frequency) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.FREQUENCY" );

        this.recurrence = (NavigationPolicy) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.RECURRENCE" );

        final Number numberOfPaymentsExtra = (Number) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.NUMBER_OF_PAYMENTS" );
        // The extra may be any Number, and its long value becomes a BigInteger: an Integer 12
        // becomes 12. A missing extra leaves the field null, so the count row is skipped and both
        // requests receive null.
        this.numberOfPayments = numberOfPaymentsExtra == null ? null : BigInteger
                .valueOf( numberOfPaymentsExtra.longValue() );

        this.endDate = (Date) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.END_DATE" );

        this.memo = this.getIntent().getStringExtra( "com.dortevik.extra.MEMO" );

        this.account = (Account) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.ACCOUNT" );

        this.payee = (Payee) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.PAYEE" );

        this.deliveryOption = (DeliveryOption) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.DELIVERY_OPTION" );

        // Amount
        this.addAmountRow( ResourceResolver.instance
                .getTextValue( R.string.alias_scheduletransfer_amountdisplay_txt ),
                this.amount );

        // From
        this.addAccountRow( ResourceResolver.instance
                .getTextValue( R.string.alias_raltevia_create_payment_label_from_txt ),
                this.account );

        // to
        this.addPayeeRow( ResourceResolver.instance
                .getTextValue( R.string.alias_raltevia_create_payment_label_to_txt ),
                this.payee );

        // Frequency
        this.addSummaryRow( ResourceResolver.instance
                .getTextValue( R.string.alias_raltevia_create_payment_label_frequency_txt ),
                this.frequency.label );

        // Termination, if it's not null

        if ( this.recurrence != null ) {
            // The termination label appears whenever a recurrence extra is present, even for a
            // one-time frequency, unlike the review screen.
            this.addSummaryRow( ResourceResolver.instance
                    .getTextValue( R.string.alias_raltevia_create_payment_label_recurrence_txt ),
                    this.recurrence.type.label );
        }

        // Number of payments
        if ( this.numberOfPayments != null ) {
            this.addSummaryRow( ResourceResolver.instance
                    .getTextValue(
                            R.string.alias_raltevia_create_payment_label_number_of_payments_txt ),
                    this.numberOfPayments.toString() );
        }

        // Send or delivery date label, depending on the bill pay options
        this.addSummaryRow( App.sharedInstance.appConfig.settings.value.options.useDeliverByDate ? ResourceResolver.instance
                .getTextValue(
                        R.string.alias_raltevia_create_payment_label_delivered_by_date_txt )
                : ResourceResolver.instance
                        .getTextValue( R.string.alias_raltevia_create_payment_label_start_date_txt ),

        this.dateFormat.format( this.startDate ) );

        // Estimated delivery date, if we have one

        if ( this.deliveryOption.date != null ) {
            // The labels swap with useDeliverByDate. When it is true, the start date reads as the
            // delivered-by date and this date as the estimated send date. When it is false, they
            // read as start date and delivery date.
            this.addSummaryRow( App.sharedInstance.appConfig.settings.value.options.useDeliverByDate ? ResourceResolver.instance
                    .getTextValue(
                            R.string.alias_raltevia_create_payment_label_estimated_send_date_txt )
                    : ResourceResolver.instance
                            .getTextValue(
                                    R.string.alias_raltevia_create_payment_label_delivery_date_txt ),
                    this.dateFormat.format( this.deliveryOption.date ) );
        }

        // End date
        if ( this.endDate != null ) {
            this.addSummaryRow( ResourceResolver.instance
                    .getTextValue( R.string.alias_raltevia_create_payment_label_end_date_txt ),
                    this.dateFormat.format( this.endDate ) );
        }

        // Memo
        if ( this.memo != null ) {
            // Unlike the review screen, an empty memo string still gets a row here; only null is
            // skipped.
            this.addSummaryRow( ResourceResolver.instance
                    .getTextValue( R.string.alias_raltevia_create_payment_label_memo_txt ),
                    this.memo );
        }

        // Both rows use an empty label and the same setting, so the delivery option's name and
        // details appear together or not at all.
        if ( App.sharedInstance.appConfig.settings.value.options.standardDeliveryOption ) {

            this.addSummaryRow( "", this.deliveryOption.name );
        }

        if ( App.sharedInstance.appConfig.settings.value.options.standardDeliveryOption ) {

            this.addSummaryRow( "", this.deliveryOption.getDetails() );
        }

        // Confirm button

        final ActionItem b = new ActionItem();
        // This confirm button is the only action on the screen.
        b.setType( ActionItem.CONFIRM );

        b.onClickListener = new View.OnClickListener() {

            @Override public void onClick( final View v ) {

                // The event is tracked on every click, before the choice between modifying and
                // submitting.
                UiHelper.instanceOrDefault().trackEvent( 1885 );

                if ( RalteViaSubmitPayment.this.resubmit ) {

                    // The payment to change is named by the PAYMENT_ID extra, read at click time.
                    // The amount goes through MoneyParser, the payment count is sent as a string
                    // or null, and nextOnly is passed last.
                    RalteViaSubmitPayment.this.callManager.execute(
                            false,
                            new ModifyPaymentRequest(
                                    RalteViaSubmitPayment.this
                                            .getIntent()
                                            .getStringExtra(
                                                    "com.dortevik.extra.PAYMENT_ID" ),
                                    RalteViaSubmitPayment.this.account,
                                    MoneyParser
                                            .toRequestAmount( RalteViaSubmitPayment.this.amount ),
                                    RalteViaSubmitPayment.this.deliveryOption,
                                    RalteViaSubmitPayment.this.startDate,
                                    RalteViaSubmitPayment.this.frequency,
                                    RalteViaSubmitPayment.this.numberOfPayments != null
                                    && !RalteViaSubmitPayment.this.numberOfPayments.toString()
                                    .equals( "" ) ? RalteViaSubmitPayment.this.numberOfPayments
                                            .toString() : null,
                                    RalteViaSubmitPayment.this.endDate,
                                    RalteViaSubmitPayment.this.memo,
                                    RalteViaSubmitPayment.this.nextOnly ), false );
                } else {
                    // Resubmitting is false submit the payment the originial way
                    RalteViaSubmitPayment.this.submitPayment();
                }
            }

        };

        this.addAction( b.build() );
    }

    @Override public String getScreenTitle() {

        return ResourceResolver.instance
                .getTextValue( R.string.alias_dashboard_screentitlesubmitbillpayment_txt );
    }

    /*
     * Helpers
     */

    public final void submitPayment() {

        // Sends the fields as a new payment: the amount goes through MoneyParser.toRequestAmount,
        // a count of 12 becomes "12" and a null count becomes null. The end date and memo are
        // passed unchanged.
        this.callManager.execute( false, new SubmitPaymentRequest( this.account,
                this.payee,
                MoneyParser.toRequestAmount( this.amount ),
                this.deliveryOption,
                this.startDate,
                this.frequency,
                this.numberOfPayments != null && !this.numberOfPayments.toString().equals( "" ) ? this.numberOfPayments
                        .toString() : null,
                this.endDate,
                this.memo ), false );

    }

}
