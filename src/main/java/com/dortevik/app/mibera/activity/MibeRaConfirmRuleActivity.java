/*
 * Shows a read-only summary of a payee's bill pay rule, taken from the launching intent, and sends
 * it to the server when the user confirms. populateScreen reads the payee and rule type and fills
 * detail rows for amount, payee, source account, date and frequency from the first installment. It
 * then adds one confirm button, whose listener sends either an add or an update request depending
 * on the rule type. The answer arrives in handleRuleResult, which either opens
 * MibeRaConfirmAddressActivity when the returned payee has steps or finishes with result 500 and
 * snackbar text. onActivityResult passes that same 500 result back to the caller when the address
 * screen finishes with it.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.requests.BillPayRuleAddRequest;
import app.requests.BillPayRuleUpdateRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.transfers.AccountData;
import e.f.f.j.transfers.Transfer;
import app.core.util.format.DateFormatter;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;

import java.util.Date;

/**
 * Screen where the user confirms the details of a payee's bill pay
 * recurrence or reminder rule before it is created or updated.
 */

public class MibeRaConfirmRuleActivity extends DetailsActivity {

    /**
     * Set only for the two edit rule types and passed on to the address screen.
     */
    public boolean editMode;
    /**
     * Payee read from the intent in populateScreen; the confirm listener sends this same object in
     * its request.
     */
    public Transfer payee;
    /**
     * Decides which rows appear, which prefix the date row uses, and whether confirming adds or
     * updates the rule.
     */
    public MibeRaCreateRuleActivity.RuleType ruleType;

    @Override
    public String getScreenTitle() {

        return ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_confirm_rule_title_txt);
    }

    @Override
    public void populateScreen() {

        // The payee extra must be present and hold at least one installment, because the rows
        // below dereference payee and installments.get(0) without checks.
        payee = (Transfer) getIntent().getSerializableExtra("extra.PAYEE");
        this.ruleType = (MibeRaCreateRuleActivity.RuleType) getIntent().getSerializableExtra("extra.RULE_TYPE");

        if (ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE
                || ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_REMINDER) {

            // A null or create rule type leaves editMode at its default false.
            editMode = true;
        }

        // Amount
        this.addDetailRow(
            ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_amount_label_txt), this.payee.installments.get(0).amount
        );
        // Pay to
        if (this.payee.routingNumber == null
                || this.payee.routingNumber.isEmpty()
                || this.payee.routingNumber.equalsIgnoreCase("null")
                || this.payee.routingNumber.equalsIgnoreCase(this.payee.bankName)) {
            // Only the bank name is shown when the routing number is null, empty, the literal text
            // "null" in any case, or equal to the bank name ignoring case, so the same text never
            // appears twice.
            this.addDetailRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt), this.payee.bankName
            );

        } else {
            // Otherwise both parts are joined; bank name "City Water" with routing number "4410"
            // shows "City Water - 4410".
            this.addDetailRow(
                ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt),
                this.payee.bankName
                + " - "
                + this.payee.routingNumber
            );
        }

        // Pay from
        if ((ruleType == MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE
                || ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE)) {

            // The source account row appears only for the two recurrence rule types; reminders get
            // no row for it.
            addDetailRow(
                ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_from_label_txt),
                    this.payee.installments.get(0).account.name
                        + " "
                        + this.payee.installments.get(0).account.accountNumber
                );

        }

        // Send Date/Delivery Date
        StringBuilder deliveryDateLabel = new StringBuilder();
        // The row label is the same for every rule type and only the prefix inside the value
        // changes, so a recurrence value might read "Send Date: " followed by the formatted first
        // installment date.
        if ((ruleType == MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE
                || ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE)) {

            // This shared configuration flag picks the delivery date wording over the send date
            // wording.
            if (App.sharedInstance.appConfig.locations.value.settings.enabled) {

                deliveryDateLabel.append(
                        ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_delivery_date_label_txt)
                ).append(": ");

            } else {

                deliveryDateLabel.append(
                        ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_send_date_label_txt)
                ).append(": ");
            }

        } else {
            // Reminder rules, and a null rule type, fall back to the generic form date prefix.
            deliveryDateLabel.append(ResourceResolver.instance.getTextValue(R.string.alias_io_form_date_label_txt)).append(": ");
        }

        deliveryDateLabel.append(DateFormatter.formatDate(payee.installments.get(0).date));

        addDetailRow(
                ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_date_label_txt),
                deliveryDateLabel.toString()
        );

        //Frequency
        NamedId recurrenceOption = payee.installments.get(0).schedule.frequency;
        // Each of the four branches below reads recurrenceOption.label without a check, so the
        // schedule's frequency must be non-null.
        NavigationPolicy terminationOption = payee.installments.get(0).schedule.terminationCondition;

        // An end date termination casts its value to Date for formatting, so a value of any other
        // type would throw ClassCastException here.
        if (terminationOption != null
                && terminationOption.type == NavigationPolicy.TerminationType.END_DATE
                && terminationOption.value != null) {
            addDetailRow(
                    ResourceResolver.instance.getTextValue( R.string.alias_payee_billpay_frequency_label_txt),
                    recurrenceOption.label
                            + "\n"
                            + terminationOption.type.label
                            + ": "
                            + DateFormatter.formatDate((Date) terminationOption.value)
            );

        } else if (terminationOption != null
                && terminationOption.type == NavigationPolicy.TerminationType.NUMBER
                && terminationOption.value != null) {
            // A count termination prints its value through string concatenation, so a count of 12
            // gives the frequency label, a newline, the type label, then ": 12".
            addDetailRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_frequency_label_txt),
                    recurrenceOption.label
                            + "\n"
                            + terminationOption.type.label
                            + ": "
                            + terminationOption.value

            );

        } else if (terminationOption != null) {
            // A termination with no value, or of another type, shows only its type label under the
            // frequency.
            addDetailRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_frequency_label_txt),
                    recurrenceOption.label
                            + "\n"
                            + terminationOption.type.label
            );

        } else {
            // With no termination condition the row shows the frequency label alone.
            addDetailRow(
                    ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_frequency_label_txt),
                    recurrenceOption.label
            );
        }

        // Actions
        ActionItem.ActionButtonBuilder actionBtnBuilder = new ActionItem.ActionButtonBuilder();
        actionBtnBuilder.setType(ActionItem.ActionType.CONFIRM);
        actionBtnBuilder.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both create types send an add request; every other value, including the edit
                // types and null, falls through to the update request.
                if (MibeRaConfirmRuleActivity.this.ruleType
                        == MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE
                        || MibeRaConfirmRuleActivity.this.ruleType
                        == MibeRaCreateRuleActivity.RuleType.CREATE_REMINDER) {

                    // Each branch logs its own numeric event code through the UI logger before the
                    // request is sent.
                    if (MibeRaConfirmRuleActivity.this.ruleType
                            == MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE) {

                        UiHelper.getLogger().log(2165);

                    } else {

                        UiHelper.getLogger().log(2164);

                    }
                    // The request goes through callManager and its answer comes back later in
                    // handleRuleResult.
                    callManager.send(false, new BillPayRuleAddRequest(payee), false);
                } else {

                    if (ruleType == MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE) {

                        UiHelper.getLogger().log(2157);

                    } else {

                        UiHelper.getLogger().log(2156);

                    }
                    callManager.send(false, new BillPayRuleUpdateRequest(payee), false);
                }
            }
        };
        // The confirm button is the only action added to this screen.
        this.addActionItem(actionBtnBuilder.build());
    }

    /**
     * Receive the results for the {@link Intent#EXTRA_TEXT} newly created
     * payment rule or input error
     *
     * @param callCode The call code
     * @param resultCode The result code
     */
    @Override
    public void handleRuleResult(int callCode, int resultCode, final android.os.Bundle results) {

        // The superclass receives the result first, then any progress dialog is dismissed before
        // the outcome is shown.
        super.onCallStartedExtras(callCode, resultCode, results);
        dismissProgressDialogs();
        // Call codes 8 and 9 are handled the same way except for the flag given to showErrorDialog
        // on result code 201; any other call code or result code is ignored.
        switch (callCode) {
            case 8:
                switch (resultCode) {
                    case 200:
                        // success!
                        Transfer payee = (Transfer) results.getSerializable("com.dortevik.intent.extra.PAYEE");

                        // A returned payee with steps needs one more screen; it gets the payee,
                        // edit mode and result text, and request code 1 ties its answer to
                        // onActivityResult.
                        if (payee != null && payee.hasSteps()) {
                            Intent intent = new Intent(this, MibeRaConfirmAddressActivity.class);
                            intent.putExtra("com.dortevik.extra.PAYEE", payee);
                            intent.putExtra("extra.EDIT_MODE", editMode);
                            intent.putExtra("com.dortevik.extra.DATE", results.getString(Intent.EXTRA_TEXT));
                            startActivityForResult(intent, 1);

                        } else {
                            Intent resultIntent = new Intent();
                            // The shared configuration's stale flag is set before finishing, and
                            // the result text goes back to the caller as snackbar text under
                            // result code 500.
                            App.sharedInstance.appConfig.locations.stale = true;
                            resultIntent.putExtra(
                                "com.dortevik.extra.SNACKBAR_TEXT",
                                results.getString(Intent.EXTRA_TEXT)
                            );
                            setResult(500, resultIntent);
                            finish();
                        }
                    break;
                    case 201:
                        // Result code 201 shows the result text in an error dialog and leaves this
                        // screen open.
                        showErrorDialog(results.getString(Intent.EXTRA_TEXT), false);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (resultCode) {
                    case 200:
                        // success!
                        Transfer payee = (Transfer) results.getSerializable("com.dortevik.intent.extra.PAYEE");

                        // Same handling as the success path for call code 8.
                        if (payee != null && payee.hasSteps()) {
                            Intent intent = new Intent(this, MibeRaConfirmAddressActivity.class);
                            intent.putExtra("com.dortevik.extra.PAYEE", payee);
                            intent.putExtra("extra.EDIT_MODE", editMode);
                            intent.putExtra("com.dortevik.extra.DATE", results.getString(Intent.EXTRA_TEXT));
                            startActivityForResult(intent, 1);

                        } else {
                            Intent resultIntent = new Intent();
                            App.sharedInstance.appConfig.locations.stale = true;
                            resultIntent.putExtra(
                                "com.dortevik.extra.SNACKBAR_TEXT",
                                results.getString(Intent.EXTRA_TEXT)
                            );
                            setResult(500, resultIntent);
                            finish();
                        }
                    break;
                    case 201:
                        // This is the only difference from call code 8: showErrorDialog is given
                        // true instead of false.
                        showErrorDialog(results.getString(Intent.EXTRA_TEXT), true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used to intercept the {@link Intent} result from
     * {@link MibeRaConfirmAddressActivity} and pass a snackbar result
     * back to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used above when starting MibeRaConfirmAddressActivity.
        switch (requestCode) {
            case 1:
                // Only a 500 result that carries snackbar text is forwarded; any other outcome
                // from that screen leaves this screen open. The text was stored as a String, which
                // getSerializableExtra can return because String is Serializable.
                if (resultCode == 500 && data != null
                        && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                    // Handing on the same data intent keeps the snackbar text for the caller.
                    setResult(500, data);
                    finish();
                }
                break;

            default:
                // Other request codes go to the superclass unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
