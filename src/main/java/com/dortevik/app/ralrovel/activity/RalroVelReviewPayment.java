/*
 * Shows a payment and adds action buttons that depend on its state. Edit and cancel are offered
 * only for cancellable payments, and pay again only when the merchant has transactions and the
 * session is not locked for edit. Edit and pay again both open RalroVelCreatePayment under request
 * 2, and a RESULT_OK from it finishes this screen with the same data. Cancel goes through a
 * confirmation dialog. The outcome of request 7 arrives in onCallStartedExtras and either closes
 * the screen or shows an error.
 */
package com.dortevik.app.ralrovel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.firstunited.R;

import app.requests.CancelPaymentRequest;
import app.resources.ResourceResolver;
import ralrovel.ui.PaymentStatusListener;
import ralrovel.ui.ReviewPaymentBaseFragment;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.main.ui.template.model.ActionItem;

import e.f.f.j.payments.Payment;

/**
 * Screen to view, edit, or cancel a payment
 */
public final class RalroVelReviewPayment extends ReviewPaymentBaseFragment {

    /**
     * Edit passes both the payment to update and its statement, while pay again passes only the
     * statement. As a result, the create screen starts with no existing payment in the pay-again
     * case.
     */
    public static void openEditScreen(final RalroVelReviewPayment host) {
        // open edit screen
        final Intent intent = new Intent(host, RalroVelCreatePayment.class);
        intent.putExtra(RalroVelCreatePayment.PAYMENT_TO_UPDATE_EXTRA, host.getPayment());
        intent.putExtra(RalroVelMerchantFragment.EXTRA_MERCHANT, host.getPayment().statement);
        host.startActivityForResult(intent, 2);
    }

    public static void showCancelDialog(final RalroVelReviewPayment host) {
        // show dialog to cancel the payment
        final FragmentManager fragmentManager = host.getSupportFragmentManager();

        final ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        builder.cancelable = true;
        builder.message = ResourceResolver.instance.getTextValue(R.string.alias_moxpaycancelpaymentconfirmationdialog_txt);
        builder.positive = ResourceResolver.instance.getTextValue(R.string.alias_moxpaycancelpayment_positive_btn_txt);
        builder.negative = ResourceResolver.instance.getTextValue(R.string.alias_io_form_dialog_negative_button_txt);

        // The dialog is registered under the tag "cancel". Its answers go to a
        // PaymentStatusListener bound to this host.
        final ConfirmDialog dialog = ConfirmDialog.create(fragmentManager, "cancel", builder);

        dialog.attachHost(host).setListener(new PaymentStatusListener(host));
        dialog.show(host.getSupportFragmentManager());
    }

    public static void openPayAgainScreen(final RalroVelReviewPayment host) {
        // show pay again screen
        final Intent intent = new Intent(host, RalroVelCreatePayment.class);
        intent.putExtra(RalroVelMerchantFragment.EXTRA_MERCHANT, host.getPayment().statement);
        host.startActivityForResult(intent, 2);
    }

    /**
     * Issues a CancelPaymentRequest for the displayed payment through the host's callManager.
     */
    public static void sendPaymentRequest(final RalroVelReviewPayment host) {
        // send the cancel request
        host.callManager.execute(false, new CancelPaymentRequest(host.getPayment()), false);
    }

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlemoxpay_reviewpayment_txt);
    }

    @Override
    public void onDetailsBound() {
        final Payment payment = getPayment();

        // see if we can show an edit button
        if (payment.isCancellable()) {
            ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();
            builder.setType(ActionItem.ActionType.EDIT);

            builder.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditScreen(RalroVelReviewPayment.this);
                }
            };

            addAction(builder.build());

            // add an option to cancel the payment
            builder = new ActionItem.ActionButtonBuilder();
            builder.setType(ActionItem.ActionType.DELETE);

            builder.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog(RalroVelReviewPayment.this);
                }
            };

            addAction(builder.build());
        }

        // check if merchant has been paid before
        if (!payment.statement.transactions.isEmpty()) {
            if (!App.sharedInstance.appConfig.statusHolder.value.lockedForEdit) {
                final ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();
                builder.setType(ActionItem.ActionType.PAY);
                builder.setLabel(R.string.alias_ralrovel_payagain_btn_txt);
                builder.onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPayAgainScreen(RalroVelReviewPayment.this);
                    }
                };

                addAction(builder.build());

            }
        }
    }

    @Override
    public void onCallStartedExtras(final int request, final int result, final Bundle data) {
        super.onCallStartedExtras(request, result, data);

        // The superclass handles the call first. For request 7, code 200 copies the data bundle
        // into a RESULT_OK intent and closes the screen, and code 201 shows EXTRA_TEXT as an
        // error. Any other request or code is ignored here.
        switch (request) {
            case 7:
                if (result == 200) {
                    // payment cancelled, finish screen
                    final Intent intent = new Intent();
                    intent.putExtras(data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (result == 201) {
                    showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK from the edit or pay-again screen leaves this review
        // screen open.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // pay again started, finish screen
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
}
