/*
 * Lists one bill payment's amount, source account, payee, date and reference number, and adds a
 * delete action when the payment is pending. The delete goes through a ConfirmDialog found or
 * created in onStart. Choosing its first option sends DeleteBillPaymentRequest2. When that call
 * (id 3) finishes, its status code and extras are returned to the caller and the screen closes.
 */
package com.dortevik.app.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;
import e.f.f.j.bills.Account;
import e.f.f.j.bills.BillPayment;
import e.f.f.j.bills.Payee;
import app.requests.DeleteBillPaymentRequest2;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.core.util.format.DateFormatter;

import java.util.Iterator;
import java.util.List;

/**
 * Shows one bill payment from the "com.dortevik.extra.PAYMENT" extra. A pending payment also gets
 * a delete action behind a confirmation dialog.
 */
public class BillPayReviewActivity extends DetailsActivity {
    public ConfirmDialog deleteDialog;

    @Override
    public void onCallStartedExtras(int reqID, int statusCode, Bundle extras) {
        super.onCallStartedExtras(reqID, statusCode, extras);
        switch (reqID) {
            // Delete request finished: hand the result back to the caller
            case 3:
                Intent intent = new Intent();
                intent.putExtras(extras);
                // The call's status code becomes the activity result code, and its extras are
                // copied into the result intent.
                setResult(statusCode, intent);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_billpay_review_payment_title_txt);
    }

    @Override
    public void populateDetails() {
        final BillPayment payment = (BillPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
        addDetail(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_amountdisplay_txt), payment.amount);
        Account fromAccount = null;
        String fromAccountNumber = payment.fromAccountNumber;
        // The from-account is looked up only when the payment names an account number. The search
        // takes the first account left after excludeAccounts whose accountNumber is equal.
        if (fromAccountNumber != null && !fromAccountNumber.isEmpty()) {
            Iterator<Account> it = App.sharedInstance.appConfig.settings.value.excludeAccounts((List) App.sharedInstance.appConfig.getAll().value).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Account account = it.next();
                if (account.accountNumber.equals(fromAccountNumber)) {
                    fromAccount = account;
                    break;
                }
            }
        }
        // Without a match, the payment's own fromAccountIdFormatted is shown instead of an account
        // label.
        String accountDescription = fromAccount == null ? payment.fromAccountIdFormatted : UiHelper.getAccountDisplayLabel(fromAccount).toString();
        addDetail(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt), (CharSequence) accountDescription);
        Payee payee = App.sharedInstance.appConfig.settings.value.findPayee(payment.payeeId);
        // A payee found in the cached settings is shown as the Payee itself. Otherwise the
        // payment's display name is used, followed by its formatted payee account id when one
        // exists. Example: "Power Co" with "x1234" gives "Power Co x1234".
        if (payee != null) {
            addDetail(ResourceResolver.instance.getTextValue(R.string.alias_billpay_selectpayeedisplay_txt), payee);
        } else {
            String toText = payment.payeeAccountIdFormatted != null ? payment.getPayeeDisplayName() + " " + payment.payeeAccountIdFormatted : payment.getPayeeDisplayName();
            addDetail(ResourceResolver.instance.getTextValue(R.string.alias_billpay_selectpayeedisplay_txt), (CharSequence) toText);
        }
        // The date and reference rows are added only when those values are present.
        if (payment.date != null) {
            addDetail(ResourceResolver.instance.getTextValue(R.string.alias_billpay_delivery_date_label_txt), (CharSequence) DateFormatter.formatDate(payment.date));
        }
        if (payment.billPaymentId != null) {
            addDetail(ResourceResolver.instance.getTextValue(R.string.alias_billpay_reference_number_label_txt), (CharSequence) payment.billPaymentId);
        }
        setStatus(payment.status);
        if (payment.pending) {
            addDetail(ResourceResolver.instance.getTextValue(R.string.alias_global_payments_cancelbutton_txt), 1);
            ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();
            builder.setType(ActionItem.ActionType.DELETE);
            builder.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment is put into the dialog's arguments at tap time, so the choice
                    // handler in onStart can read it back with getPayload.
                    BillPayReviewActivity.this.deleteDialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", payment);
                    BillPayReviewActivity.this.deleteDialog.showDialog(BillPayReviewActivity.this.getSupportFragmentManager());
                }
            };
            addActionButton(builder.build());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // findOrCreate reuses a dialog already registered under "dialog_confirm_delete", so after
        // recreation an open dialog is found again and subscribed to by this instance.
        this.deleteDialog = ConfirmDialog.findOrCreate(getSupportFragmentManager(), "dialog_confirm_delete", UiHelper.createCancelPaymentDialog());
        this.deleteDialog.getChoiceObservable(this).subscribe(choice -> {
            BillPayment payment = (BillPayment) this.deleteDialog.getPayload();
            // Only the choice with ordinal 0 sends the delete request; any other choice does
            // nothing.
            if (choice.ordinal() == 0) {
                this.serviceManager.callService(false, new DeleteBillPaymentRequest2(payment.billPaymentId, false), false);
            }
        });
    }
}
