/*
 * Shows a read-only summary of a bill payment passed in through the intent, then sends one of four
 * create or update requests when the user confirms. setupContent reads the payment and the edit
 * flag from extras and adds rows in a fixed order: optional image, amount, source account,
 * optional payee, dates, optional frequency, delivery method, optional non-business choice, and
 * optional memo. The request is chosen from the edit flag and payment.isScheduled().
 * onCallStartedExtras handles the replies for request codes 2 to 5. Success returns the server
 * text to the caller under result 500 and finishes. Failure shows a snackbar and keeps the screen
 * open.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.requests.OneTimePaymentRequest;
import app.requests.CreateScheduledPaymentRequest;
import app.requests.UpdateOneTimeBillPaymentRequest;
import app.requests.UpdateScheduledBillPaymentRequest;
import app.resources.ResourceResolver;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.model.payee.Payment;
import app.ui.util.UiHelper;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.math.BigDecimal;
import java.util.Date;

public class TorvaVikConfirmPaymentActivity extends DetailsActivity {

	/**
	 * Read from the extras under the short keys extra.EDIT_PAYMENT and extra.PAYMENT, which differ
	 * from the com.dortevik.extra keys used by the payee screens.
	 */
	public boolean editPayment;
	public Payment payment;

	@Override
	public String getScreenTitle() {
		return ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_screentitle_confirmpayment_txt );
	}

	@Override
	public void setupContent() {

		payment = ( Payment ) getIntent( ).getSerializableExtra( "extra.PAYMENT" );
		editPayment = getIntent( ).getBooleanExtra( "extra.EDIT_PAYMENT", false );

		String imagePath;
		// The submitted-image row appears only for a new payment that has an image. While editing,
		// it is skipped even if imageSubmitted is true.
		if ( !editPayment && payment.imageSubmitted ) {
			imagePath = getIntent( ).getStringExtra( "extra.IMAGE" );
			addImageRow( ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_submitted_image_label_txt ), imagePath );
		}

		addAmountRow( ResourceResolver.instance.getTextValue( R.string.alias_io_form_amount_label_txt ), payment.amount );

		final String fromLabel = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_pay_from_label_txt );
		// When fromAccount is null, the plain fromAccountName string is shown instead of an
		// account row.
		if ( payment.fromAccount != null ) {
			addAccountRow( fromLabel, payment.fromAccount );
		} else {
			addRow( fromLabel, payment.fromAccountName );
		}

		// This is the complement of the image condition, so a new payment with an image shows the
		// image row in place of the pay-to row. For example, with a payee named A, account label 1
		// and nickname N, the text is "A 1" on one line and N on the next.
		if ( editPayment || !payment.imageSubmitted ) {
			final String toLabel = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_pay_to_label_txt );
			String toText;
			if ( payment.payee.nickname == null ) {
				toText =  payment.payee.name + " " + payment.payee.accountLabel;
			} else {
				toText =  payment.payee.name + " " + payment.payee.accountLabel + "\n" + payment.payee.nickname;
			}
			addRow( toLabel, toText );
		}

		final String dateLabel = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_date_label_txt );
		String dateLine1;
		String dateLine2;
		String dateText;

		// Both date lines always appear; the flag only swaps which line comes first.
		// The send label always shows sendDate and the delivered-by label always shows
		// deliveryDate; with sendFirst the send line is first, without it the delivered-by line is.
		if ( App.sharedInstance.appConfig.contacts.value.sendFirst ) {
			dateLine1 = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_send_date_label_txt ) + ": "
					+ DateFormatter.format( payment.sendDate.getTime( ) );
			dateLine2 = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_delivered_by_date_label_txt )
					+ ": "
					+ DateFormatter.format( payment.deliveryOption.deliveryDate );
		} else {
			dateLine1 = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_delivered_by_date_label_txt ) + ": "
					+ DateFormatter.format( payment.deliveryOption.deliveryDate );
			dateLine2 = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_send_date_label_txt )
					+ ": "
					+ DateFormatter.format( payment.sendDate.getTime( ) );
		}

		dateText = dateLine1 + "\n" + dateLine2;
		addRow( dateLabel, dateText );

		// A frequency row is added only when a schedule exists. With a termination condition, the
		// text gets a second line built from the termination type label.
		if ( payment.recurringSchedule != null && payment.recurringSchedule.terminationCondition != null ) {
			final String frequencyLabel = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_frequency_label_txt );
			final RecurringSchedule tmpRecurringSchedule = payment.recurringSchedule;
			final NavigationPolicy.TerminationType type = tmpRecurringSchedule.terminationCondition.type;
			final Object value = tmpRecurringSchedule.terminationCondition.value;
			NamedId frequency = tmpRecurringSchedule.frequency;
			// The termination type with ordinal 2 carries an end date as its value
			switch ( type.ordinal( ) ) {
				case 2:
					if ( value != null ) {
						addRow(frequencyLabel, frequency.label + "\n" + type.label + ": " + DateFormatter.format( ( Date ) value ));
					}
					break;
				// Ordinal 1 appends its value through string concatenation, as is. For ordinals 1
				// and 2, a null value leaves out the frequency row entirely.
				case 1:
					if ( value != null ) {
						addRow(frequencyLabel, frequency.label + "\n" + type.label + ": " + value);
					}
					break;
				// Every other termination type shows only its label, with no value, on the second
				// line.
				default:
					addRow(frequencyLabel, frequency.label + "\n" + type.label);
					break;
			}
		} else if ( payment.recurringSchedule != null ) {
			final String frequencyLabel = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_frequency_label_txt );
			addRow(frequencyLabel, payment.recurringSchedule.frequency.label);
		}

		final String deliveryLabel = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_delivery_method_label_txt );
		String deliveryText;
		// The fee string is compared case-insensitively with the formatted zero amount, and is
		// appended only when it differs. For example, a label of Standard with fee 1.99 reads
		// "Standard (1.99)".
		if ( !payment.deliveryOption.getFee( ).equalsIgnoreCase( MoneyParser.format( BigDecimal.ZERO ) ) ) {
			deliveryText = payment.deliveryOption.label + " (" + payment.deliveryOption.getFee( ) + ")";
		} else {
			deliveryText = payment.deliveryOption.label;
		}

		addRow( deliveryLabel, deliveryText );

		// The non-business row needs both a scheduled payment and a non-null choice. A null or
		// empty memo likewise adds no memo row.
		if ( payment.isScheduled( ) && payment.nonBusiness != null ) {
			final String nonBusinessLabel = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_non_business_label_txt );
			addRow( nonBusinessLabel, payment.nonBusiness.label );
		}

		if ( payment.memo != null && !payment.memo.isEmpty( ) ) {
			final String memoLabel = ResourceResolver.instance.getTextValue( R.string.alias_allied_billpay_payment_memo_label_txt );
			addRow( memoLabel, payment.memo );
		}

		ActionItem.ActionButtonBuilder nextButtonBuilder = new ActionItem.ActionButtonBuilder( );
		nextButtonBuilder.setType( ActionItem.ActionType.CONFIRM );
		nextButtonBuilder.listener = new View.OnClickListener( ) {
			@Override
			public void onClick( View v ) {
				// Edits log the same event number whether scheduled or not. For new payments, the
				// request type follows isScheduled(), and a one-time payment with an image logs a
				// separate event number.
				if ( editPayment ) {
					if ( payment.isScheduled( ) ) {
						UiHelper.getInstanceOrDefault().logEvent(2175);
						callManager.send( false, new UpdateScheduledBillPaymentRequest( payment ), false );
					} else {
						UiHelper.getInstanceOrDefault().logEvent(2175);
						callManager.send( false, new UpdateOneTimeBillPaymentRequest( payment ), false );
					}
				} else {
					if ( payment.isScheduled( ) ) {//scheduled
						UiHelper.getInstanceOrDefault().logEvent(2179);
						callManager.send( false, new CreateScheduledPaymentRequest( payment ), false );
					} else {//one-time
						if ( payment.imageSubmitted ) {
							UiHelper.getInstanceOrDefault().logEvent(1391);
						} else {
							UiHelper.getInstanceOrDefault().logEvent(2179);
						}
						callManager.send( false, new OneTimePaymentRequest( payment ), false );
					}
				}
			}
		};
		addAction( nextButtonBuilder.build( ) );
	}

	@Override
	public void onCallStartedExtras(int requestCode, int result, Bundle bundle) {
        super.onCallStartedExtras(requestCode, result, bundle);

        Intent info;
		// Codes 2 and 3 share a handler, as do 4 and 5. Results other than 200 and 201 do nothing.
		// Unlike the payee screen, progress dialogs are not dismissed here.
		switch ( requestCode ) {
			case 2: //Passthrough
			case 3:
				switch ( result ) {
					case 200:
						App.sharedInstance.appConfig.contacts.stale = true;
						// The extra image event is logged only for codes 2 and 3, and only when
						// the payment carried an image.
						if(payment.imageSubmitted)
							UiHelper.getInstanceOrDefault().logEvent(1393);
						info = new Intent( );
						info.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", bundle.getString( Intent.EXTRA_TEXT ) );
						setResult( 500, info );
						finish( );
						break;
					case 201:
						final String errorMessage = bundle.getString( Intent.EXTRA_TEXT );
						// On failure, the second showResultSnackbar argument is false for codes 2
						// and 3 and true for codes 4 and 5.
						showResultSnackbar( errorMessage, false );
						break;
				}
				break;
			case 4: //Passthrough
			case 5:
				switch ( result ) {
					case 200:
						App.sharedInstance.appConfig.contacts.stale = true;
						info = new Intent( );
						info.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", bundle.getString( Intent.EXTRA_TEXT ) );
						setResult( 500, info );
						finish( );
						break;
					case 201:
						final String errorMessage = bundle.getString( Intent.EXTRA_TEXT );
						showResultSnackbar( errorMessage, true );
						break;
				}
				break;
		}
	}
}
