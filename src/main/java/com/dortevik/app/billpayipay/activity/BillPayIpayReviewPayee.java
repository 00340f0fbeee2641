/*
 * Shows one bill-pay payee passed in as an intent extra, with its account number, its payment
 * method and the payments in the cached profile history that belong to it, and offers pay, edit
 * and delete actions. Pay opens BillPayIpayCreatePayment for a result. Edit sends an update
 * request at once. Delete first asks through a confirm dialog that onStart attaches. Request
 * results come back through onCallStartedExtras, and each success hands its own result code to the
 * caller and closes the screen.
 */
package com.dortevik.app.billpayipay.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.core.api.model.billpay.BillPayConfig;
import app.core.api.model.billpay.BillPayIpayPayee;
import app.core.api.model.billpay.BillPayment;
import app.requests.DeletePayeeRequest2;
import app.requests.UpdatePayeeRequest;
import app.resources.ResourceResolver;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.util.DialogHelper;

public class BillPayIpayReviewPayee extends DetailsActivity
{
    /**
     * Codes 6 and 7 are matched in onCallStartedExtras; 1 tags the create-payment screen in
     * onActivityResult.
     */
    private final static int UPDATE_LOAD              = 6,
                             UPDATE_DELETE            = 7,
                             REQUEST_ID_CREATEPAYMENT = 1;

    public ConfirmDialog    deleteDialog;
    /**
     * Read from the intent in populateScreen; the button handlers and the delete dialog listener
     * all use this same instance.
     */
    public BillPayIpayPayee payee;


    @Override
    public String getScreenTitle()
    {
        return ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_screentitlereviewpayee_txt);
    }

    @Override
    public void populateScreen()
    {
        payee = (BillPayIpayPayee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        String nickname = payee.getName();
        setHeaderTitle(nickname);

        addDetail(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_account_number_label_txt),
                (CharSequence) payee.accountNumber);

        addDetail(ResourceResolver.instance.getTextValue(R.string.alias_billpayipay_create_payment_label_payment_type_txt),
                (CharSequence) payee.paymentMethod);

        // Payment list
        BillPayConfig billPayConfig = App.sharedInstance.appConfig.profile.value;
        // Scans the whole history and adds one row per payment whose payeeId equals this payee's
        // id, in history order; with no match no rows are added.
        for (BillPayment bp : billPayConfig.history)
        {
            if ( bp.payeeId.equals(payee.id))
            {
                addListRow(DateFormatter.formatDate(bp.sendDate), bp.memo, MoneyParser.formatAmount(bp.amount));
            }
        }

        // Create Payment button
        ActionItem.ActionButtonBuilder paymentButtonBuilder = new ActionItem.ActionButtonBuilder();
        paymentButtonBuilder.setType(ActionItem.ActionType.PAY);
        paymentButtonBuilder.onClick = (v) -> {
            Intent intent = new Intent(this, BillPayIpayCreatePayment.class);
            intent.putExtra("com.dortevik.extra.PAYEE", payee);
            // The payee goes out under the same extra key this screen reads it from.
            startActivityForResult(intent, REQUEST_ID_CREATEPAYMENT);
        };
        addAction(paymentButtonBuilder.build());

        // Edit button
        ActionItem.ActionButtonBuilder editButtonBuilder = new ActionItem.ActionButtonBuilder();
        editButtonBuilder.setType(ActionItem.ActionType.EDIT);
        // Edit sends the update straight away, with no confirmation step, unlike delete.
        editButtonBuilder.onClick = (v) -> callManager.execute(false, new UpdatePayeeRequest(payee), false);
        addAction(editButtonBuilder.build());

        // Delete button
        ActionItem.ActionButtonBuilder deleteButtonBuilder = new ActionItem.ActionButtonBuilder();
        deleteButtonBuilder.setType(ActionItem.ActionType.DELETE);
        // deleteDialog is assigned in onStart, which runs before the screen can take a tap.
        deleteButtonBuilder.onClick = (v) -> deleteDialog.show(getSupportFragmentManager());
        addAction(deleteButtonBuilder.build());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        FragmentManager fm =  getSupportFragmentManager();

        ConfirmDialogBuilder deleteDialogBuilder = new ConfirmDialogBuilder();
        deleteDialogBuilder.cancelable = true;
        deleteDialogBuilder.style = 1;
        DialogHelper.applyTexts(deleteDialogBuilder,
                R.string.alias_billpayipay_dialog_delete_payee_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);

        deleteDialog = ConfirmDialog.attach(fm, "dialog_delete_payee", deleteDialogBuilder);
        deleteDialog.results(this).subscribe((result) -> {
            // Only ordinal 0 sends DeletePayeeRequest2 for the shown payee; any other result does
            // nothing.
            switch (result.ordinal())
            {
                case 0:
                    callManager.execute(false, new DeletePayeeRequest2(payee), false);
                    break;
            }
        });

    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle data)
    {
        super.onCallStartedExtras(requestCode, resultCode, data);
        switch (requestCode)
        {
            // For code 6, a 200 copies all extras of data into the result intent and returns code
            // 4; a 201 shows the EXTRA_TEXT message and sets no result. Other result codes are
            // ignored.
            case UPDATE_LOAD:
                switch (resultCode) {
                    case 200:
                        Intent upgrade = new Intent();
                        upgrade.putExtras(data);
                        setResult(4, upgrade);
                        finish();
                        break;
                    case 201:
                        showError(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            // Code 7 takes the same steps but returns result code 2, so the caller can tell a
            // delete from an update.
            case UPDATE_DELETE:
                switch (resultCode) {
                    case 200:
                        Intent delete = new Intent();
                        delete.putExtras(data);
                        setResult(2, delete);
                        finish();
                        break;
                    case 201:
                        showError(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_ID_CREATEPAYMENT:
                switch (resultCode)
                {
                    // A result of 1 from the create-payment screen is relayed as 3 with the same
                    // data, and this screen closes; any other result leaves it open.
                    case 1:
                        setResult(3, data);
                        finish();
                        break;
                }
                break;
            // Request codes not handled here go to the base class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
