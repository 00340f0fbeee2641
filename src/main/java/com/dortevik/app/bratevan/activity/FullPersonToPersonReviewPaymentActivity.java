package com.dortevik.app.bratevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.core.data.model.p2p.ParsedEntry;
import app.ui.util.UiHelper;
import app.requests.CancelP2pPaymentRequest;
import app.requests.RefreshP2pPaymentRequest;
import app.resources.ResourceResolver;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

/**
 * Shows an existing payment and replaces confirm-and-submit with a cancel flow. A pending payment
 * is refreshed once per outstanding request.
 */
public final class FullPersonToPersonReviewPaymentActivity extends FullPersonToPersonSubmitPaymentActivity {

    /** Used to show the confirmation dialog when canceling a payment. */
    public ConfirmDialog confirmDialog;

    /** Used to decide if we need to request a status refresh. */
    public boolean statusRequested;

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_bratevan_screentitlepayment_txt);
    }

    @Override
    public void addActionButtons() {

        // Captured for the cancel button's listener, so it keeps the entry from the time the
        // buttons were built.
        final ParsedEntry entry = getPayment();

        // we need to show the details of the payment
        showPaymentDetails(entry);

        // check if the payment is cancellable, if that is the case then
        // we can show the cancel button
        if (getPayment().cancelable) {

            // add the button
            addActionGroup(ResourceResolver.instance.getTextValue(R.string.alias_global_payments_cancelbutton_txt),
                    1);

            // this should be the delete button
            ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();
            builder.setActionType(ActionItem.ActionType.DELETE);

            // the click listener
            builder.clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // log the button tap
                    UiHelper.getLogSink().logEvent(1817);

                    // we need to show of the confirm dialog when we press cancel
                    confirmDialog.setPayload(entry);
                    // The entry is stored in the dialog arguments and read back through getPayload
                    // when the user confirms.
                    confirmDialog.show(getSupportFragmentManager());

                }
            };

            // add to the list
            addActionItem(builder.build());
        }

    }

    /**
     * Shows the p2p payment details.
     *
     * @param payment Sent from server for this payment.
     */
    @Override
    public void showPaymentDetails(ParsedEntry payment) {
        super.showPaymentDetails(payment);

        if (payment.date != null) {
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_bratevan_paymentdatelabel_txt), DateFormatter.format(payment.date));
        }
        // The note must be the last row added, because addFeeRow removes the last item on the
        // assumption that it is the note.
        addNoteRow(payment.note);
        // addFeeRow pops the note, adds the fee and re-adds the note so the note stays last. With
        // 5 items it removes index 4, the size drops to 4, and notifyItemRemoved(4) reports that
        // same index.
        addFeeRow(payment);
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();

        // we need to build out the dialog for cancelling a payment
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        // we can cancel
        builder.cancelable = true;
        // build out the text and the buttons
        DialogHelper.configureDialog(builder,
                R.string.alias_bratevan_usrmsgconfirmcancel_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);

        // create the dialog and an id to associate with it
        confirmDialog = ConfirmDialog.create(fm, "confirm_delete_dialog", builder);
        // the result listener
        confirmDialog.setHost(this).setResultListener(new rx.functions.Action1() {
            @Override
            public void call(Object result) {
                // Only POSITIVE sends a cancel request. Every other result just closes the dialog.
                switch ((ConfirmDialog.DialogResult) result) {
                    case POSITIVE:
                        // make a call to cancel the payment
                        ParsedEntry payment = (ParsedEntry) confirmDialog.getPayload();
                        // The reply comes back as method 3 in onCallStartedExtras.
                        callManager.executeCall(false, new CancelP2pPaymentRequest(payment), false);
                        break;
                    default:
                        break;
                }

            }
        });
        super.onAfterCreate(savedInstanceState);
    }

    /**
     * This will add a row for the fee if the payment has one.
     *
     * @param entry The payment which may or may not have a fee associated with it.
     */
    public void addFeeRow(ParsedEntry entry) {
        // making sure the fee isn't null at all
        if (entry.fee != null) {
            // remove the payment note
            itemAdapter.items.remove(itemAdapter.items.size() - 1);

            // remove it also from the adapter
            itemAdapter.notifyItemRemoved(itemAdapter.items.size());

            // the detail for the fee
            addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_bratevan_paymentfeelabel_txt),
                    MoneyParser.format(entry.fee));

            // add the note back to the bottom
            addNoteRow(entry.note);
        }
    }

    /*****************************************************************************
     * Activity Lifecycle Override Methods
     *****************************************************************************/

    @Override
    public void onResume() {
        // statusRequested stops a refresh from being sent on every resume. The method 5 reply
        // clears it again.
        super.onResume();

        // check if payment is pending is it needs to be refreshed otherwise you don't need to do it
        if (getPayment().pending && !statusRequested) {
            // only do this once
            statusRequested = true;
            // make a call to get the payment details
            callManager.executeCall(false, new RefreshP2pPaymentRequest(getPayment()), false);
        }
    }

    @Override
    public void submitPayment(ParsedEntry payment) {
        // confirm before cancelling the payment
        confirmDialog.setPayload(payment);
        // This overrides the submit action, so any call to submitPayment asks to cancel instead of
        // sending a new payment.
        confirmDialog.show(getSupportFragmentManager());
    }

    @Override
    public void onCallStartedExtras(int method, int status, Bundle request) {
        super.onCallStartedExtras(method, status, request);

        // delete payment
        if (method == 3) {
            // making sure it says OK for cancelation
            if (status == 200) {
                // A successful cancel returns the call's extras to the caller.
                setResult(RESULT_OK, new Intent().putExtras(request));
                finish();
            } else if (status == 201) {
                // we need to show the why with the confirm dialog does not
                // closed after then error
                String errText = request.getString(Intent.EXTRA_TEXT);
                showErrorDialog(errText, false);
            }
        } else if (method == 5) {

            // we need to reset the status request
            statusRequested = false;

            // we need to make sure status is ok
            if (status == 200) {
                // Writing the refreshed entry back into the intent makes later getPayment calls
                // return it.
                ParsedEntry parsedEntry = (ParsedEntry) request.getSerializable("com.dortevik.intent.extra.PAYMENT");
                final boolean feeShown = getPayment().fee != null;
                // add this needs be updated
                getIntent().putExtra("com.dortevik.intent.extra.payment", parsedEntry);

                // Only the fee row is rebuilt from the refreshed entry, and only when none is shown
                // yet. The other rows keep the values of the original entry.
                if (!feeShown) {
                    addFeeRow(parsedEntry);
                }

            } else if (status == 201) {

                // we need to show the error message in the window
                String errText = request.getString(Intent.EXTRA_TEXT);
                showErrorDialog(errText, true);
            }
        }
    }

    /**
     * Adds the payment note as a detail row. It is always added (an empty value when there is no
     * note), because addFeeRow removes the last row on the assumption that it is the note.
     */
    public void addNoteRow(String note) {
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_bratevan_paymentnotelabel_txt),
                note == null ? "" : note);
    }
}
