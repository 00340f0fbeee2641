/*
 * Shows a confirmation summary of a loan transfer passed in the launching Intent and submits it to
 * the server. setupDetails reads the transfer and an edit flag, then builds the detail rows and a
 * confirm button. Both that button and onSetupComplete call submitTransfer, which sends an update
 * request when editing and a create request otherwise. handleResult then either shows an error or
 * returns RESULT_OK with the response extras and finishes.
 */
package com.dortevik.app.loans.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.firstunited.R;

import app.requests.LoanTransferCreateRequest;
import app.requests.LoanTransferUpdateRequest;
import app.resources.ResourceResolver;
import app.loans.model.PaymentSetup;
import app.loans.model.ScheduledBill;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.RecurringSchedule;
import app.core.util.format.DateFormatter;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.main.ui.template.model.ActionItem.ActionButtonBuilder;

import java.math.BigDecimal;

/**
 * Loan Transfer Submission Confirmation Screen.
 */
public class LoansSubmitActivity
		extends DetailsActivity {

	/**
	 * The Loan Transfer to submit.
	 */
	public ScheduledBill loanTransfer;

	/**
	 * True if editing an existing load transfer
	 */
	public boolean isEditing;

	@Override
	public String getScreenTitle() {
		return ResourceResolver.instance
													 .getTextValue( R.string.alias_dashboard_screentitlesubmitloantransfer_txt );
	}

	@Override
	public void setupDetails() {
		// Retrieve required information from the Intent
		loanTransfer = (ScheduledBill) this.getIntent().getSerializableExtra( "com.dortevik.intent.extra.LOAN_OBJECT" );
		// Defaults to false, so a missing flag submits a new transfer rather than an update.
		isEditing = this.getIntent().getBooleanExtra( "com.dortevik.intent.extra.LOAN_EDIT", false );
		final ResourceResolver rr = ResourceResolver.instance;

		// Percent-of-balance transfers show the balance as a percentage; otherwise the amount is
		// shown only when it is above zero, so a null or zero amount gets no amount row.
		if ( loanTransfer.paymentType != null
				&& loanTransfer.paymentType.paymentType == PaymentSetup.PaymentType.percent_of_balance
				&& loanTransfer.balance != null ) {
			addPercentageRow( rr.getTextValue( R.string.alias_loans_createtransfer_percentagedisplay_txt ),
												loanTransfer.balance );
		}
		else if ( loanTransfer.amount != null && loanTransfer.amount.compareTo( BigDecimal.ZERO ) > 0 ) {
			addRow( rr.getTextValue( R.string.alias_loans_createtransfer_amountdisplay_txt ),
											 loanTransfer.amount );
		}

		addRow( rr.getTextValue( R.string.alias_loans_createtransfer_fromaccountdisplay_txt ),
										 UiHelper.describeAccount( loanTransfer.account, loanTransfer.description ) );
		addRow( rr.getTextValue( R.string.alias_loans_createtransfer_toaccountdisplay_txt ),
										 UiHelper.describeAccount( loanTransfer.payee, loanTransfer.note ) );

		addRow( rr.getTextValue( R.string.alias_loans_createtransfer_senddatedisplay_txt ),
										DateFormatter.format( loanTransfer.nextDate ) );

		final RecurringSchedule recurrringSchedule = loanTransfer.statusInfo;
		// Unlike the review screen, any non-null schedule gets a recurrence row here, even one
		// without a frequency.
		if ( recurrringSchedule != null ) {
			addRecurringRow( recurrringSchedule );
		}

		if ( loanTransfer.paymentType != null ) {
			addRow( rr.getTextValue( R.string.alias_loans_createtransfer_typedisplay_txt ),
											 loanTransfer.paymentType.getName() );
		}

		// The note row is added even when reference is null.
		addRow( rr.getTextValue( R.string.alias_loans_createtransfer_notedisplay_txt ), loanTransfer.reference );

		final ActionButtonBuilder submitBtn = new ActionButtonBuilder();
		submitBtn.setType( ActionItem.ActionType.CONFIRM );
		submitBtn.onClickListener = new View.OnClickListener() {
			@Override
			public void onClick( final View v ) {
				UiHelper.getLogSink().logEvent( 2257 );

				submitTransfer();
			}
		};
		addActionItem( submitBtn.build() );
	}

	/**
	 * Submits the transfer
	 */
	public final void submitTransfer() {
		if ( isEditing ) {
			// The same loanTransfer object is sent in both branches; only the request type depends
			// on isEditing.
			callManager.executeCall( false, new LoanTransferUpdateRequest( loanTransfer ), false );
		}
		else {
			callManager.executeCall( false, new LoanTransferCreateRequest( loanTransfer ), false );
		}
	}

	@Override
	public void handleResult( final int callType, final int resultCode, final Bundle data ) {
		// After the base class runs, only call types 2 and 3 are handled: 201 shows the error text
		// from the data bundle, 200 finishes with RESULT_OK and the response extras, and other
		// codes are ignored.
		super.handleResult( callType, resultCode, data );

		// Handle the result of the create or update call
		if ( ( callType == 2 ) || ( callType == 3 ) ) {
			switch ( resultCode ) {
				case 201:
					// Show error dialog
					showErrorDialog( data.getString( Intent.EXTRA_TEXT ), false );
					break;
				case 200:
					setResult( Activity.RESULT_OK, new Intent().putExtras( data ) );
					finish();
					break;
			}
		}
	}

	@Override
	public void onSetupComplete( final Bundle data ) {
		// Submits as soon as the base class reports setup complete, without waiting for the
		// confirm button.
		submitTransfer();
	}
}
