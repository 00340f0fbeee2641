/*
 * Shows the details of one existing bill payment passed in as an intent extra. While the payment
 * is pending, it offers delete and edit actions for the whole payment. For recurring payments that
 * allow it, it also offers those actions for the next occurrence only. populateSummary stores the
 * payment in the payment field and builds the rows and buttons; the buttons open the confirm
 * dialogs built in onStart or start the create screen through startResubmit. A confirmed delete
 * returns through onCallStartedExtras and an edit through onActivityResult, and both success paths
 * hand result code 1 back to the caller and close this screen.
 */
package com.dortevik.app.raltevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.ui.util.UiHelper;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.bills.BillPayment;
import app.core.util.format.DateFormatter;
import app.requests.DeleteBillPaymentRequest2;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.util.DialogHelper;

import java.text.DateFormat;
import java.util.Date;

public class RalteViaReviewPayment extends DetailsActivity {

    /*
     * Instance Members
     */
    public final DateFormat dateFormat = DateFormatter.getDateFormat();

    /**
     * Set from the PAYMENT extra in populateSummary and read later by the dialog listeners and
     * startResubmit; the buttons that reach those paths are only created after this assignment.
     */
    public BillPayment     payment;

    /**
     * Shown by the whole-payment delete button; its confirmation sends the delete request with its
     * second argument false.
     */
    public ConfirmDialog   deleteDialog;

    /**
     * Shown only from the next-payment-only delete button; its confirmation sends the same request
     * with its second argument true.
     */
    public ConfirmDialog   deleteNextDialog;

    /*
     * Events
     */

    @Override public void onActivityResult( final int requestCode,
            final int resultCode,
            final Intent data ) {

        // Request code 1 is the one startResubmit uses; every other request code goes to the base
        // class.
        switch( requestCode ) {
            case 1: {
                // Only result code 1 is forwarded: the same code and data go to this screen's
                // caller and the screen closes. Any other result code for request 1 leaves the
                // screen open.
                if ( resultCode == 1 ) {
                    this.setResult( 1, data );
                    this.finish();
                }
            }
            break;
            default:
                super.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override public void onCallStartedExtras(final int callCode,
            final int statusCode,
            final Bundle bundle ) {

        super.onCallStartedExtras( callCode, statusCode, bundle );

        // The progress indicator is dismissed for every call and status, before the result is
        // examined.
        this.dismissProgress();

        switch( callCode ) {
            // Only call code 3 is handled here; other call codes get only the base handling and
            // the dismissal above.
            case 3: {
                switch( statusCode ) {
                    case 200:
                        // On status 200 the shared settings are marked stale before the server
                        // text is copied into RESULT_TEXT and returned with result code 1. That is
                        // the same code onActivityResult forwards after an edit.
                        App.sharedInstance.appConfig.settings.stale = true;
                        final Intent intent = new Intent();
                        intent.putExtra( "com.dortevik.extra.RESULT_TEXT",
                                bundle.getString( Intent.EXTRA_TEXT ) );
                        this.setResult( 1, intent );
                        this.finish();
                    break;

                    case 201: {
                        // Status 201 shows the server text as an error and keeps the screen open;
                        // any other status is ignored here.
                        this.showErrorMessage( bundle.getString( Intent.EXTRA_TEXT ), false );
                    }
                }
            }
            break;
        }
    }

    @Override public void onStart() {

        super.onStart();

        // Build deleteDialog confirm dialog

        final ConfirmDialogBuilder deleteDialogSettings = new ConfirmDialogBuilder();
        // The two dialogs get identical settings and texts; they differ only in their fragment tag
        // and in the argument their confirmation sends.
        deleteDialogSettings.cancelable = true;
        deleteDialogSettings.type = 1;
        DialogHelper.applyTexts( deleteDialogSettings, R.string.alias_raltevia_dialog_delete_payment_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );
        // Each dialog is registered under its own tag in the fragment manager, and both are built
        // again on every start.
        this.deleteDialog = ConfirmDialog.create( this.getSupportFragmentManager(), "dialog_delete_payment",
                deleteDialogSettings );

        // Build deleteNextDialog confirm dialog

        final ConfirmDialogBuilder deleteNextDialogSettings = new ConfirmDialogBuilder();
        deleteNextDialogSettings.cancelable = true;
        deleteNextDialogSettings.type = 1;
        DialogHelper.applyTexts( deleteNextDialogSettings, R.string.alias_raltevia_dialog_delete_payment_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );
        this.deleteNextDialog = ConfirmDialog.create( this.getSupportFragmentManager(), "dialog_delete_next",
                deleteNextDialogSettings );

        // Listen for Delete Dialog Confirm button clicks

        this.deleteDialog.observeResults( this ).subscribe( new rx.functions.Action1() {

            @Override public void call( final Object result ) {

                // Only the result whose ordinal is 0 sends a request; any other result does
                // nothing.
                switch( ((ConfirmDialog.DialogResult) result).ordinal() ) {

                    case 0:

                        // The payment id is read when the dialog result arrives, so it uses
                        // whatever populateSummary stored. The second argument is false here and
                        // true in the next-only listener below.
                        RalteViaReviewPayment.this.callManager.execute( false,
                                new DeleteBillPaymentRequest2(
                                        RalteViaReviewPayment.this.payment.billPaymentId,
                                        false ), false );
                    break;

                    default:
                        // Do nothing
                    break;
                }
            }

        } );

        // Listen for Delete Next Dialog Confirm button clicks

        this.deleteNextDialog.observeResults( this ).subscribe( new rx.functions.Action1() {

            @Override public void call( final Object result ) {

                switch( ((ConfirmDialog.DialogResult) result).ordinal() ) {

                    case 0:

                        // Same request as the whole-payment path except that the second argument
                        // is true.
                        RalteViaReviewPayment.this.callManager.execute( false,
                                new DeleteBillPaymentRequest2(
                                        RalteViaReviewPayment.this.payment.billPaymentId, true ),
                                false );
                    break;

                    default:
                        // Do nothing
                    break;
                }
            }

        } );
    }

    @Override public void populateSummary() {

        // Every row and action below is built from this deserialized payment.
        this.payment = (BillPayment) this.getIntent().getSerializableExtra(
                "com.dortevik.extra.PAYMENT" );

        this.addAmountRow(
                ResourceResolver.instance
                        .getTextValue( R.string.alias_payee_billpay_amount_label_txt ),
                this.payment.amount );

        this.addSummaryRow(
                ResourceResolver.instance
                        .getTextValue( R.string.alias_raltevia_create_payment_label_to_txt ),
                this.payment.getPayeeDisplayName() );

        this.addSummaryRow( ResourceResolver.instance
                .getTextValue( R.string.alias_raltevia_create_payment_label_payee_account_txt ),
                this.payment.payeeAccountIdFormatted );

        this.addSummaryRow( ResourceResolver.instance
                .getTextValue( R.string.alias_raltevia_create_payment_label_payment_type_txt ),
                this.payment.type );

        this.addSummaryRow(
                ResourceResolver.instance
                        .getTextValue( R.string.alias_raltevia_create_payment_label_from_txt ),
                this.payment.fromAccountIdFormatted );

        // Recurring info
        if ( this.payment.schedule != null ) {
            // Frequency is shown for any payment with a schedule, including one-time ones. The
            // termination rows below also need a termination condition and a frequency that is not
            // one-time.
            this.addSummaryRow( ResourceResolver.instance
                    .getTextValue( R.string.alias_raltevia_create_payment_label_frequency_txt ),
                    this.payment.schedule.frequency.label );

            final RecurringSchedule schedule = this.payment.schedule;
            final NavigationPolicy recurrence = schedule.terminationCondition;

            // Termination type label and value if the payment is recurring
            if ( recurrence != null && !schedule.frequency.oneTime ) {
                this.addSummaryRow( ResourceResolver.instance
                        .getTextValue( R.string.alias_raltevia_create_payment_label_recurrence_txt ),
                        recurrence.type.label );

                // The value row depends on the termination type's ordinal. Ordinal 1 shows the
                // value as a count, so 5 becomes "5". Ordinal 2 casts the value to a Date and
                // formats it. Any other ordinal adds nothing after the type label.
                switch( recurrence.type.ordinal() ) {

                    case 1:
                        this.addSummaryRow( ResourceResolver.instance
                                .getTextValue(
                                        R.string.alias_raltevia_create_payment_label_payments_left_txt ),
                                String.valueOf( recurrence.value ) );
                    break;

                    case 2:
                        this.addSummaryRow( ResourceResolver.instance
                                .getTextValue(
                                        R.string.alias_raltevia_create_payment_label_end_date_txt ),
                                this.dateFormat.format( (Date) recurrence.value ) );
                    break;
                }
            }
        }

        // Send date info
        if ( this.payment.sendDate != null ) {
            this.addSummaryRow( ResourceResolver.instance
                    .getTextValue( R.string.alias_raltevia_create_payment_label_start_date_txt ),
                    this.dateFormat.format( this.payment.sendDate ) );
        }

        // Delivery date info
        if ( this.payment.estimatedDeliveryDate != null ) {
            this.addSummaryRow( ResourceResolver.instance
                    .getTextValue( R.string.alias_raltevia_create_payment_label_delivery_date_txt ),
                    this.dateFormat.format( this.payment.estimatedDeliveryDate ) );
        }

        // An empty memo is treated like a missing one, so no blank memo row appears.
        if ( this.payment.getMemo() != null && !this.payment.getMemo().isEmpty() ) {
            this.addSummaryRow( ResourceResolver.instance
                    .getTextValue( R.string.alias_raltevia_create_payment_label_memo_txt ),
                    this.payment.getMemo() );
        }

        // Payment Actions
        if ( this.payment.pending ) {

            // Cancel button
            this.addSectionHeader( ResourceResolver.instance
                    .getTextValue( R.string.alias_global_payments_cancelbutton_txt ), 1 );

            // Action buttons exist only for pending payments; a payment that is not pending shows
            // rows only.
            final ActionItem deleteButton = new ActionItem();
            deleteButton.setType( ActionItem.DELETE );

            // The listener only shows the dialog; the delete request itself is sent from the
            // result subscription set up in onStart.
            deleteButton.onClickListener = new View.OnClickListener() {

                @Override public void onClick( final View v ) {

                    RalteViaReviewPayment.this.deleteDialog
                            .show( RalteViaReviewPayment.this.getSupportFragmentManager() );
                }
            };

            // "Delete This Payment Only" button, must be deletable, and recurring
            if ( this.payment.recurring && this.payment.nextPaymentDeletable ) {

                // A next-only delete button is added only when the payment is recurring and its
                // next occurrence is deletable. When it is added, the whole-payment button also
                // gets an explicit label; otherwise no label is set on it here.
                final ActionItem deleteNextButton = new ActionItem();
                deleteNextButton.setType( ActionItem.DELETE );
                deleteNextButton.setLabel( R.string.alias_raltevia_dialog_delete_next_payment_only_txt );

                deleteNextButton.onClickListener = new View.OnClickListener() {

                    @Override public void onClick( final View v ) {

                        // Tracked before the dialog opens, so the event counts clicks rather than
                        // confirmed deletions.
                        UiHelper.instanceOrDefault()
                                .trackEvent( 1883 );

                        RalteViaReviewPayment.this.deleteNextDialog
                                .show( RalteViaReviewPayment.this.getSupportFragmentManager() );
                    }
                };

                // Added before deleteButton, whose label is set afterwards but still before its
                // own build call.
                this.addAction( deleteNextButton.build() );

                deleteButton.setLabel( R.string.alias_raltevia_dialog_delete_payment_txt );
            }

            this.addAction( deleteButton.build() );

            // EDIT Payment button

            final ActionItem editButton = new ActionItem();
            // Without a modifiable recurring next payment, this is the only edit button, and it
            // resubmits the whole payment with nextOnly false.
            editButton.setType( ActionItem.EDIT );

            editButton.onClickListener = new View.OnClickListener() {

                @Override public void onClick( final View v ) {

                    UiHelper.instanceOrDefault().trackEvent( 1882 );
                    RalteViaReviewPayment.startResubmit( RalteViaReviewPayment.this, false );
                }
            };

            // "Edit Next Payment Only" action button

            if ( this.payment.recurring && this.payment.nextPaymentModifiable ) {

                // Added before the edit-all button, in the same order as the two delete buttons.
                final ActionItem editNextButton = new ActionItem();
                editNextButton.setType( ActionItem.EDIT );
                editNextButton.setLabel( R.string.alias_raltevia_dialog_next_label_txt );
                // The next-only edit resubmits just the next payment.
                editNextButton.onClickListener = new View.OnClickListener() {
                    @Override public void onClick( final View v ) {
                        UiHelper.instanceOrDefault().trackEvent( 1882 );
                        RalteViaReviewPayment.startResubmit( RalteViaReviewPayment.this, true );
                    }
                };

                this.addAction( editNextButton.build() );

                // When a next-only option exists, the plain edit button is relabelled as applying
                // to all payments; its listener still passes nextOnly false and logs the same
                // event id as the next-only button.
                editButton.setLabel( R.string.alias_raltevia_dialog_all_label_txt );

                editButton.onClickListener = new View.OnClickListener() {

                    @Override public void onClick( final View v ) {

                        UiHelper.instanceOrDefault().trackEvent( 1882 );
                        RalteViaReviewPayment.startResubmit( RalteViaReviewPayment.this, false );
                    }
                };
            }

            // Added last, after any next-only edit button.
            this.addAction( editButton.build() );
        }
    }

    @Override public String getScreenTitle() {

        return ResourceResolver.instance
                .getTextValue( R.string.alias_dashboard_screentitlereviewbillpayment_txt );
    }

    /*
     * Helpers
     */

    public static void startResubmit( final RalteViaReviewPayment activity,
            final boolean nextOnly ) {

        // Request code 1 must match the case handled in onActivityResult. The RESUBMIT and
        // NEXT_ONLY keys are the same ones RalteViaSubmitPayment reads.
        final Intent intent = new Intent( activity, RalteViaCreatePayment.class );
        // The whole payment object travels in the PAYMENT extra. RESUBMIT is always true here, and
        // NEXT_ONLY carries the caller's choice.
        intent.putExtra( "com.dortevik.extra.PAYMENT", activity.payment );
        intent.putExtra( "com.dortevik.extra.RESUBMIT", true );
        intent.putExtra( "com.dortevik.extra.NEXT_ONLY", nextOnly );

        activity.startActivityForResult( intent, 1 );
    }

}
