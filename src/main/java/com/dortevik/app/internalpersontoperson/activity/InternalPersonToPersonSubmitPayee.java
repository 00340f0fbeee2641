/*
 * Asks the user to confirm a payee from the intent before it is saved. Confirm runs an edit
 * request when the EDIT_PAYEE extra is true and a new-payee request otherwise; cancel finishes
 * with result 33. onCallStartedExtras turns the outcomes of request codes 17 and 23 into results
 * 14, 15 or 30, or into an error dialog.
 */
package com.dortevik.app.internalpersontoperson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortevik.firstunited.R;

import app.payments.model.Payee;
import app.requests.SubmitNewPayeeRequest;
import app.requests.EditPayeeRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;

import java.util.Objects;

public class InternalPersonToPersonSubmitPayee extends DetailsActivity {

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_internal_person_to_person_payee_confirm_title_txt);
    }

    @Override
    public void populateDetails() {
        final ResourceResolver localeManager = ResourceResolver.instance;
        // The payee extra must be present; it is dereferenced without a null check.
        final Payee payee = getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");
        setSubtitle(payee.getFirstName() + " " + payee.getLastName());

        final String nickname = payee.getNickname();
        if (!TextUtils.isEmpty(nickname))
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_create_payee_nickname_txt)), nickname);

        // Only the account number row is always shown; the nickname and account type rows depend
        // on a non-empty nickname and a non-null account.
        addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_create_payee_account_number_txt)), payee.getAccountNumber());
        if(payee.getAccount() != null) {
            addDetailRow(Objects.requireNonNull(localeManager.getTextValue(R.string.alias_internal_person_to_person_create_payee_account_type_txt)), payee.getAccount().getName());
        }
        ActionItem.ActionButtonBuilder confirmButton = new ActionItem.ActionButtonBuilder();
        confirmButton.setType(ActionItem.ActionType.CONFIRM);
        confirmButton.clickListener = v -> {
            // EDIT_PAYEE is read from the intent at click time and defaults to false, which gives
            // a new-payee request.
            if (getIntent().getBooleanExtra("com.dortevik.extra.EDIT_PAYEE", false)) {
                callManager.executeCall(false, new EditPayeeRequest(payee), false);
            } else {
                callManager.executeCall(false, new SubmitNewPayeeRequest(payee), false);
            }
        };
        addActionButton(confirmButton.build());

        ActionItem.ActionButtonBuilder cancelButton = new ActionItem.ActionButtonBuilder();
        cancelButton.setType(ActionItem.ActionType.DELETE);
        cancelButton.label = ResourceResolver.instance.getTextValue(R.string.alias_global_cancelbutton_txt);
        cancelButton.clickListener = v -> {
            // Cancel finishes with result 33 and no data.
            setResult(33);
            finish();
        };
        addActionButton(cancelButton.build());

    }

    @Override
    public void onCallStartedExtras(final int requestCode, final int resultCode, final Bundle resultBundle) {
        super.onCallStartedExtras(requestCode, resultCode, resultBundle);

        switch (requestCode) {
            case 17:
                switch (resultCode) {
                    case 200:
                        // Request 17 with result 200 finishes with 14 and copies every key of
                        // resultBundle into the reply.
                        setResult(14, new Intent().putExtras(resultBundle));
                        finish();
                        break;

                    case 201:
                        // Result 15 is set before the error dialog, so it is what the caller
                        // receives if this screen later closes without another setResult.
                        setResult(15);
                        showErrorDialog(resultBundle.getString("android.intent.extra.TEXT"), false);
                }
                break;
            case 23:
                switch (resultCode) {
                    case 200:
                        // Result 30 is the code InternalPersonToPersonReviewPayee passes on
                        // unchanged from its request 12.
                        setResult(30, new Intent().putExtras(resultBundle));
                        finish();
                        break;

                    case 201:
                        showErrorDialog(resultBundle.getString("android.intent.extra.TEXT"), true);
                        break;
                }
                break;
        }

    }
}
