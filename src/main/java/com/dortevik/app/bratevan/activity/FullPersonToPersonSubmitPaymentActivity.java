package com.dortevik.app.bratevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.firstunited.R;

import app.core.data.model.p2p.ParsedEntry;
import app.core.data.model.p2p.Payee;
import app.ui.util.UiHelper;
import app.p2p.list.PayeeAdapter;
import app.requests.SubmitP2pPaymentRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.errors.UnknownCategoryException;

/**
 * Shows a ParsedEntry from the intent for review. Confirm sends SubmitP2pPaymentRequest, and a
 * successful method 2 reply closes the screen with RESULT_OK.
 */
public class FullPersonToPersonSubmitPaymentActivity extends DetailsActivity {

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_bratevan_screentitlesubmitpayment_txt);
    }

    @Override
    public void addActionButtons() {
        // need to get the payment object being passed to the activity
        final ParsedEntry payment = getPayment();

        // show the details for user to review
        showPaymentDetails(payment);

        // build the confirm button
        ActionItem.ActionButtonBuilder builder = new ActionItem.ActionButtonBuilder();
        // The button only calls submitPayment, so subclasses can change what confirm does by
        // overriding that method.
        builder.setActionType(ActionItem.ActionType.CONFIRM);
        builder.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // log the button tap
                UiHelper.getLogSink().logEvent(1817);

                // make the call to submit the form
                submitPayment(payment);

            }
        };

        // add to the adapter
        addActionItem(builder.build());

    }

    /**
     * Shows the p2p payment details.
     *
     * @param payment The payment that needs to be shown.
     */
    public void showPaymentDetails(ParsedEntry payment) {
        // the amount we are sending or requesting
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentamountlabel_txt),
                payment.amount);

        // the label resource for the account
        int directionName;
        // the label resource for the payee
        int payeeName;

        // now based on the direction we will have the right labels
        switch (payment.direction) {
            // For SEND the account is labelled as the source and the payee as the recipient.
            // RECEIVE swaps both labels.
            case SEND:
                directionName = R.string.alias_bratevan_createpaymentsubmitfromlabel_txt;
                payeeName = R.string.alias_bratevan_createpaymentsubmittolabel_txt;
                break;
            case RECEIVE:
                directionName = R.string.alias_bratevan_requestpaymentsubmittolabel_txt;
                payeeName = R.string.alias_bratevan_requestpaymentsubmitfromlabel_txt;
                break;
            default:
                // A null direction throws NullPointerException on the switch before this default
                // is reached.
                throw new UnknownCategoryException(payment.direction);
        }

        // the account name
        if (payment.account != null) {
            // The account row is skipped when no account was chosen.
            addDetailRow(ResourceResolver.instance.getTextValue(directionName),
                    payment.account.getName() + " " + payment.account.getInternalId());

        }
        // the recipient name
        addDetailRow(ResourceResolver.instance.getTextValue(payeeName), payment.payee.name);

        // the title for the contact address
        int transferTextResource;
        // the contact header
        int contactMethodLabelResource;

        // based on the recipient type show the right row for it whether is an
        // email or phone entry
        switch (payment.transferMethod) {

            case EMAIL:
                // email
                transferTextResource = R.string.alias_bratevan_transfermethodemail_txt;
                contactMethodLabelResource = R.string.alias_bratevan_createpaymentemaillabel_txt;
                break;

            case PHONE:
                // phone
                transferTextResource = R.string.alias_bratevan_transfermethodphone_txt;
                contactMethodLabelResource = R.string.alias_bratevan_createpaymentphonelabel_txt;
                break;

            default:
                // transferMethod must be EMAIL or PHONE. A null value throws NullPointerException
                // on the switch.
                throw new UnknownCategoryException(payment.transferMethod);

        }
        // the recipient type
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymenttransfermethodlabel_txt),
                ResourceResolver.instance.getTextValue(transferTextResource));

        // payee
        Payee payee = payment.payee;
        String headerContact;
        String contact;

        // if email we need to send the actual email
        if (payee.isEmail) {
            // The format is chosen by payee.isEmail, not by transferMethod. The header label is
            // the same in every branch, and only the contact value differs.
            headerContact = ResourceResolver.instance.getTextValue(contactMethodLabelResource);
            contact = payee.contact;
        } else {
            // it could be a valid phone number
            String phone;
            // format the phone number
            if ((phone = PayeeAdapter.formatPhoneNumber(payee.contact)) != null) {
                // The formatted number is used when formatPhoneNumber returns non-null; otherwise
                // the raw contact is shown.
                headerContact = ResourceResolver.instance.getTextValue(contactMethodLabelResource);
                contact = phone;
            } else {
                // show the contact as is
                headerContact = ResourceResolver.instance.getTextValue(contactMethodLabelResource);
                contact = payee.contact;

            }
        }

        // the contact for the payee
        addDetailRow(headerContact, contact);

        // the message
        addDetailRow(ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentmessagelabel_txt),
                payment.memo);

        // secret phrase if it is needed
        if (payment.secretPhraseEnabled) {
            // These rows depend on the flags stored on the entry when it was built, not on the
            // current settings.
            addDetailRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentsecretphraselabel_txt),
                    payment.secretPhrase);
        }
        // check if dealing with a security question
        if (payment.securityQuestionEnabled) {
            addDetailRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentsecurityquestionlabel_txt),
                    payment.securityQuestion);
            addDetailRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_bratevan_createpaymentsecurityresponselabel_txt),
                    payment.securityResponse);
        }
    }

    /**
     * Submits the payment to the server.
     */
    public void submitPayment(ParsedEntry payment) {
        // The reply comes back as method 2 in onCallStartedExtras.
        callManager.executeCall(false, new SubmitP2pPaymentRequest(payment), false);
    }


    @Override
    public void onCallStartedExtras(int method, int status, Bundle request) {
        super.onCallStartedExtras(method, status, request);

        // method is submitted
        if (method == 2) {
            // is the status okay
            if (status == 200) {
                // The call's extras become the result data, which the create screen passes on to
                // its own caller.
                Intent i = new Intent().putExtras(request);
                // we are good
                setResult(RESULT_OK, i);
                finish();
            } else if (status == 201) {

                // we need to show the error message in the window
                String errText = request.getString(Intent.EXTRA_TEXT);
                showErrorDialog(errText, false);
            }
        }
    }

    /**
     * Returns the payment object being passed into activity.
     *
     * @return The payment object being passed in.
     */
    public final ParsedEntry getPayment() {
        // Returns null when the extra is missing. The review screen replaces this extra after a
        // refresh.
        return (ParsedEntry) getIntent().getSerializableExtra("com.dortevik.intent.extra.payment");
    }
}
