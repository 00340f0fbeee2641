/*
 * Shows a read-only summary of a scheduled loan transfer passed in the launching Intent, and
 * offers edit and cancel actions. setupDetails builds the rows and the action buttons. Those
 * buttons either open the edit flow or show one of three confirmation dialogs, which onStart
 * creates and subscribes to. A confirmed dialog calls sendCancelRequest, and its outcome arrives
 * in handleResult. A successful cancel or a completed edit returns RESULT_OK to the caller and
 * finishes the screen. The click handlers read the dialog fields, so those fields must have been
 * set by onStart before the user can tap.
 */
package com.dortevik.app.loans.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.requests.CancelTransferRequest;
import app.resources.ResourceResolver;
import app.loans.model.PaymentSetup;
import app.loans.model.ScheduledBill;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.RecurringSchedule;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.main.ui.template.model.ActionItem.ActionButtonBuilder;
import app.core.util.format.DateFormatter;
import app.util.DialogHelper;

import java.math.BigDecimal;
import java.text.DateFormat;

/**
 * Screen which displays details of a loan transfer.
 */
public class LoansReviewActivity
		extends DetailsActivity {

	/**
	 * Formatter for displaying the loan send date.
	 */
	public final DateFormat dateFormat = DateFormatter.getDateFormat();

	/**
	 * The loan to display.
	 */
	public ScheduledBill loanTransfer;

	/**
	 * Dialog to confirm/cancel deletion of an One Time instance.
	 */
	public ConfirmDialog deleteOneTimeDialog;

	/**
	 * Dialog to confirm/cancel deletion of an Instance.
	 */
	public ConfirmDialog deleteNextInstanceDialog;

	/**
	 * Dialog to confirm/cancel deletion of an Series.
	 */
	public ConfirmDialog deleteSeriesDialog;

	@Override
	public String getScreenTitle() {
		return ResourceResolver.instance.getTextValue( R.string.alias_dashboard_screentitledetailloantransfer_txt );
	}

	@Override
	public void setupDetails() {
		// Get the loan transfer from the Intent
		loanTransfer = (ScheduledBill) this.getIntent().getSerializableExtra( "com.dortevik.extra.LOAN" );

		final ResourceResolver rr = ResourceResolver.instance;

		// Percent-of-balance transfers show the balance as a percentage row instead of an amount;
		// for example, a percent type with a non-null balance yields only the percentage row, even
		// if an amount is also set.
		if ( loanTransfer.paymentType != null && loanTransfer.paymentType.paymentType
																		 .equals( PaymentSetup.PaymentType.percent_of_balance )
				&& loanTransfer.balance != null ) {
			addPercentageRow( rr.getTextValue( R.string.alias_loans_createtransfer_percentagedisplay_txt ),
												loanTransfer.balance );
		}
		else if ( loanTransfer.amount != null && loanTransfer.amount.compareTo( BigDecimal.ZERO ) > 0 ) {
			// This is reached only when the percentage row was skipped; a null, zero or negative
			// amount adds no amount row at all.
			addRow( rr.getTextValue( R.string.alias_loans_createtransfer_amountdisplay_txt ),
											 loanTransfer.amount );
		}

		addRow( rr.getTextValue( R.string.alias_loans_createtransfer_fromaccountdisplay_txt ),
										 UiHelper.describeAccount( loanTransfer.account, loanTransfer.description ) );
		addRow( rr.getTextValue( R.string.alias_loans_createtransfer_toaccountdisplay_txt ),
										 UiHelper.describeAccount( loanTransfer.payee, loanTransfer.note ) );

		// nextDate is passed straight to the shared formatter without a null check.
		addRow( rr.getTextValue( R.string.alias_loans_createtransfer_senddatedisplay_txt ),
										dateFormat.format( loanTransfer.nextDate ) );

		RecurringSchedule recurrringSchedule = loanTransfer.statusInfo;
		// A schedule without a frequency gets no recurrence row.
		if ( recurrringSchedule != null && recurrringSchedule.frequency != null ) {
			addRecurringRow( recurrringSchedule );
		}

		if ( loanTransfer.paymentType != null ) {
			addRow( rr.getTextValue( R.string.alias_loans_createtransfer_typedisplay_txt ),
											 loanTransfer.paymentType.getName() );
		}

		if ( loanTransfer.reference != null ) {
			addRow( rr.getTextValue( R.string.alias_loans_createtransfer_notedisplay_txt ),
											 loanTransfer.reference );
		}

		if ( loanTransfer.status != null ) {
			addRow( rr.getTextValue( R.string.alias_loans_createtransfer_statusdisplay_txt ),
											 loanTransfer.status );
		}

		// Editing is offered only when the paid flag is set.
		if ( loanTransfer.paid ) {
			final ActionButtonBuilder editBtn = new ActionButtonBuilder();
			editBtn.setType( ActionItem.ActionType.EDIT );
			editBtn.onClickListener = new View.OnClickListener() {
				@Override
				public void onClick( final View v ) {
					UiHelper.getLogSink().logEvent( 2249 );

					// Open the loan transfer edit flow
					final Intent intent = LoansCreateActivity.createIntent( loanTransfer );
					// Request code 2 must match the case in onActivityResult, which finishes this
					// screen when the edit returns RESULT_OK.
					startActivityForResult( intent, 2 );
				}
			};
			addActionItem( editBtn.build() );
		}

		// Cancel actions appear only for recurring transfers that are either inactive or have
		// next-occurrence or series cancellation enabled by the app config's weatherState value.
		if ( this.loanTransfer.recurring && ( !this.loanTransfer.active
																					|| ( App.sharedInstance.appConfig.weatherState.value ).isNextOccurrence() || ( App.sharedInstance.appConfig.weatherState.value ).isSeries() ) ) {
			addRow( ResourceResolver.instance.getTextValue( R.string.alias_history_item_action_cancel_transfer_txt ),
											 1 );

			final ActionButtonBuilder deleteOneTimeButton = new ActionButtonBuilder();
			deleteOneTimeButton.setType( ActionItem.ActionType.DELETE );
			// One button serves both cases: an active transfer asks to cancel its next instance,
			// and an inactive one asks to cancel the one-time transfer; both dialogs are the
			// fields built in onStart.
			deleteOneTimeButton.onClickListener = new View.OnClickListener() {
				@Override
				public void onClick( final View v ) {
					// Prompt the user to confirm canceling the transfer
					if (loanTransfer.active)
						deleteNextInstanceDialog.show( getSupportFragmentManager() );
					else
						deleteOneTimeDialog.show( getSupportFragmentManager() );
				}
			};

			// Offer cancelling the next occurrence and/or the whole series
			if ( this.loanTransfer.active ) {
				// For an active transfer, the single-occurrence button is added only when
				// next-occurrence cancellation is enabled, and it is then titled for a specific
				// occurrence.
				if ( ( App.sharedInstance.appConfig.weatherState.value ).isNextOccurrence() ) {
					deleteOneTimeButton.setTitle( R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_specificOccurencetxt );
					addActionItem( deleteOneTimeButton.build() );
				}
				if ( !( App.sharedInstance.appConfig.weatherState.value ).isSeries() ) {
					// Returning here ends setupDetails without adding the series button, so any
					// step added after this block would also be skipped for active transfers
					// without series support.
					return;
				}
				final ActionButtonBuilder deleteSeriesButton = new ActionButtonBuilder();
				deleteSeriesButton.setType( ActionItem.ActionType.DELETE );
				deleteSeriesButton.setTitle( R.string.alias_transfersscreen_usermsgtitlecancelrecurringtransfer_allfuturetransfer_txt );
				deleteSeriesButton.onClickListener = new View.OnClickListener() {
					@Override
					public void onClick( final View v ) {
						UiHelper.getLogSink().logEvent( 1166 );

						// Prompt the user to confirm canceling the transfer
						deleteSeriesDialog.show( getSupportFragmentManager() );
					}
				};

				addActionItem( deleteSeriesButton.build() );
			}

			else {
				// Inactive recurring transfers get only the one-time cancel button, and no title
				// is set on it here.
				addActionItem( deleteOneTimeButton.build() );
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();

		//one time confirmation dialog build
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
		builder.cancelable = true;
		DialogHelper.configure( builder, R.string.alias_dashboard_usermsgtitlecanceltransfer_txt,
														 R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );
		// Each dialog gets a distinct fragment tag so the three can be told apart in the fragment
		// manager; all three are rebuilt and resubscribed on every onStart.
		deleteOneTimeDialog = ConfirmDialog.create( getSupportFragmentManager(), "confirm_delete_one_time", builder );

		//series confirmation dialog build
		builder = new ConfirmDialogBuilder();
		builder.cancelable = true;
		DialogHelper.configure( builder, R.string.alias_io_form_cancel_entire_series_dialog_message_txt,
														 R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );
		deleteSeriesDialog = ConfirmDialog.create( getSupportFragmentManager(), "confirm_delete_series", builder );

		//next instance confirmation dialog build
		builder = new ConfirmDialogBuilder();
		builder.cancelable = true;
		DialogHelper.configure( builder, R.string.alias_io_form_cancel_next_instance_dialog_message_txt,
														 R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );
		deleteNextInstanceDialog = ConfirmDialog.create( getSupportFragmentManager(),
																											"confirm_delete_next_instance", builder );

		// Only a POSITIVE result sends a request: the one-time and series listeners pass true, and
		// the next-instance listener passes false.
		final rx.functions.Action1<ConfirmDialog.DialogResult> oneTimeListener = result -> {
			switch ( result ) {
				case POSITIVE:
					sendCancelRequest( true );
					break;

				default:
					// Do nothing
					break;
			}
		};

		final rx.functions.Action1<ConfirmDialog.DialogResult> seriesListener = result -> {
			switch ( result ) {
				case POSITIVE:
					sendCancelRequest( true );
					break;

				default:
					// Do nothing
					break;
			}
		};

		final rx.functions.Action1<ConfirmDialog.DialogResult> nextInstanceListener = result -> {
			switch ( result ) {
				case POSITIVE:
					sendCancelRequest( false );
					break;

				default:
					// Do nothing
					break;
			}
		};

		// add listeners
		deleteOneTimeDialog.results( this )
											 .subscribe( oneTimeListener );
		deleteSeriesDialog.results( this )
											 .subscribe( seriesListener );
		deleteNextInstanceDialog.results( this )
											 .subscribe( nextInstanceListener );


	}

	public void sendCancelRequest( boolean deleteOneTime ) {
		// Sends the transfer id together with the flag chosen by the confirming dialog; the call's
		// outcome comes back through handleResult.
		callManager.executeCall( false, new CancelTransferRequest( loanTransfer.id, deleteOneTime ), false );
	}

	@Override
	public void handleResult( final int callType, final int resultCode, final Bundle data ) {
		// The base class handles the result first; only call type 4 is handled here, and result
		// codes other than 200 and 201 are ignored.
		super.handleResult( callType, resultCode, data );

		// Handle the result of the cancel call
		if ( callType == 4 ) {
			switch ( resultCode ) {
				case 201:
					// Show the error message
					showErrorDialog( data.getString( Intent.EXTRA_TEXT ), false );
					break;

				// The response extras are copied into the result Intent, so the caller receives
				// them along with RESULT_OK.
				case 200:
					// Set the deleted result and finish
					setResult( Activity.RESULT_OK, new Intent().putExtras( data ) );
					finish();
					break;
			}
		}
	}

	@Override
	public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {

		// Handle the result of the edit flow
		switch ( requestCode ) {
			case 2:
				// A cancelled or failed edit leaves this screen open, still showing its old
				// details.
				if ( resultCode == RESULT_OK ) {
					// Finish the activity with a result to refresh the loan
					this.setResult( RESULT_OK, data );
					this.finish();
				}
				break;

			default:
				// Other request codes are passed to the base class unchanged.
				super.onActivityResult( requestCode, resultCode, data );
				break;
		}
	}

}
