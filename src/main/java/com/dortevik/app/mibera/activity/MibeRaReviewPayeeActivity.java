/*
 * Shows a detail screen for one payee read from the launching intent. It adds a header with the
 * bank name and optional routing number, the pay-to account, and a schedule summary built from the
 * first installment and the schedule's termination condition. It then adds one row for each
 * payment id in the payee's two id lists that the shared app configuration can resolve.
 * populateContent builds the rows and the edit, rule and delete actions. The delete button only
 * shows deleteDialog, which onAfterCreate creates and wires to send a delete request. When the
 * delete call or a child screen reports success with snackbar text, this screen finishes and
 * passes that text back to its caller.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import e.f.f.j.transfers.Label;
import e.f.f.j.transfers.Payment;
import e.f.f.j.transfers.Transfer;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy;
import app.requests.BillPayPayeeDeleteRequest;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.util.DialogHelper;

import java.util.Date;

public class MibeRaReviewPayeeActivity extends DetailsActivity {

    /**
     * The payee we are reviewing
     */
    public Transfer payee;

    /**
     * A local reference to the delete payee dialog.
     */
    public ConfirmDialog deleteDialog;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitleText() {
        return ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_review_payee_title_txt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populateContent() {
        // Pull the payee from the intent
        this.payee = (Transfer) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");

        // Add the details to the view
        if (TextUtils.isEmpty(this.payee.routingNumber))
            addHeader(this.payee.bankName);
        else
            addHeaderWithSubtitle(this.payee.bankName, this.payee.routingNumber);

        // populateContent expects the PAYEE extra to hold a Transfer, because every row below
        // dereferences payee. The header takes the subtitle form only when routingNumber is
        // non-empty.
        addRow(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_pay_to_label_txt),
                this.payee.accountNumber);

        // Add details for reminders
        if (this.payee.hasInstallments() && this.payee.installments.get(0).isRecurring() ||
                this.payee.hasInstallments() && this.payee.installments.get(0).isManual()) {

            // The schedule block is entered only when the first installment is recurring or
            // manual, and hasInstallments guards each get(0). Amount and label come from that
            // first installment, while frequency and termination come from getSchedule(). All four
            // must be non-null for the branches below.
            String amount = MoneyParser.format(this.payee.installments.get(0).amount);
            Label label = this.payee.installments.get(0).label;
            NamedId frequency = this.payee.getSchedule().frequency;
            NavigationPolicy termination = this.payee.getSchedule().terminationCondition;

            // If an end date has been set
            if (termination != null &&
                    termination.type == NavigationPolicy.TerminationType.END_DATE &&
                    termination.value != null) {

                // Each schedule row is built on a builder seeded by createBuilder with "*",
                // followed by the label description, the amount, the frequency label and then the
                // termination part, separated by newlines.
                boolean recurring = this.payee.hasInstallments() &&
                        this.payee.installments.get(0).isRecurring();

                String frequencyLabel = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_frequency_label_txt);

                StringBuilder builder = DialogHelper.createBuilder("*");
                DialogHelper.appendParts(builder, label.description, "\n", amount, "\n");
                builder.append((recurring ? frequency.label : frequency.label)).append("\n");
                // This branch needs termination.value to be a Date, since it is cast before
                // formatting. The row ends as "<type label>: <formatted date>".
                builder.append(termination.type.label).append(": ")
                        .append(DateFormatter.format((Date) termination.value));

                addRow(frequencyLabel, builder.toString());

            } // If the number is set
            else if (termination != null &&
                    termination.type == NavigationPolicy.TerminationType.NUMBER &&
                    termination.value != null && ((Number) termination.value).intValue() > 0) {

                // This branch is taken only for a NUMBER termination whose value is a Number with
                // intValue above zero. The raw value is appended, so a count of 12 gives "<type
                // label>: 12". A count of 0 or less falls through to the next branches.
                boolean recurring = this.payee.hasInstallments() &&
                        this.payee.installments.get(0).isRecurring();

                String frequencyLabel = ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_frequency_label_txt);

                StringBuilder builder = DialogHelper.createBuilder("*");
                DialogHelper.appendParts(builder, label.description, "\n", amount, "\n");
                builder.append((recurring ? frequency.label : frequency.label)).append("\n");
                builder.append(termination.type.label).append(": ").append(termination.value);
                addRow(frequencyLabel, builder.toString());

            } // Recurring without an end date or a number of runs
            else if (this.payee.hasInstallments() && this.payee.installments.get(0).isRecurring()) {

                // Reached for recurring schedules that have neither a set end date nor a positive
                // count. Only the termination type label, if any, is appended, with no value.
                String frequencyLabel = ResourceResolver.instance.getTextValue(
                        R.string.alias_payee_billpay_frequency_label_txt);

                // For a NUMBER termination with a count of 0 this shows only the type label, and
                // with no termination the row ends after the frequency line.
                StringBuilder builder = DialogHelper.createBuilder("*");
                DialogHelper.appendParts(builder, label.description, "\n", amount, "\n");
                builder.append(frequency.label).append("\n");
                if (termination != null)
                    builder.append(termination.type.label);
                addRow(frequencyLabel, builder.toString());
            } else {
                // This branch is reached for manual (reminder) installments whose termination is
                // not a set end date or a positive count. Only the frequency label is appended,
                // with no trailing newline and no termination text.
                String frequencyLabel = ResourceResolver.instance.getTextValue(
                        R.string.alias_payee_billpay_frequency_label_txt);

                StringBuilder builder = DialogHelper.createBuilder("*");
                DialogHelper.appendParts(builder, label.description, "\n", amount, "\n");
                addRow(frequencyLabel, builder.append(frequency.label).toString());
            }
        }


        // Separator
        addSeparator();

        // When both id lists are empty, a single row with no label shows the empty-history text.
        // Otherwise each id is looked up, and ids that findPayment cannot resolve (null) are
        // skipped without a row.
        if (this.payee.emailAddresses.isEmpty() && this.payee.notes.isEmpty()) {
            addRow(null, ResourceResolver.instance.getTextValue(R.string.alias_history_empty_view_description_txt));
        } else {
            // List the payments of this payee
            for (String id : this.payee.emailAddresses) {

                // Payments are resolved from the shared cached configuration data, not from the
                // payee itself, so rows reflect whatever that cache currently holds.
                Payment payment = (App.instance.
                        appConfig.locations.value).findPayment(id);

                if(payment != null) {
                    // Add row to view
                    if (App.instance.appConfig.locations.value.settings.enabled) {
                        // In this first list, settings.enabled picks dueDate and otherwise
                        // createdDate, with no fallback when the chosen date is null.
                        addTransactionRow(payment.confirmationCode, DateFormatter.format(payment.dueDate), MoneyParser.format(payment.amount));
                    } else {
                        addTransactionRow(payment.confirmationCode, DateFormatter.format(payment.createdDate), MoneyParser.format(payment.amount));
                    }
                }
            }

            for (String id : this.payee.notes) {

                Payment payment = (App.instance.
                        appConfig.locations.value).findPayment(id);

                if(payment != null)
                {
                    // Add row to view
                    if (App.instance.appConfig.locations.value.settings.enabled) {

                        // In the second list the preferred date falls back to the other one when
                        // it is null. For example, with settings enabled and dueDate null,
                        // createdDate is shown.
                        if(payment.dueDate != null)
                            addTransactionRow(payment.confirmationCode, DateFormatter.format(payment.dueDate), MoneyParser.format(payment.amount));
                        else
                            addTransactionRow(payment.confirmationCode, DateFormatter.format(payment.createdDate), MoneyParser.format(payment.amount));

                    } else {
                        if(payment.createdDate != null)
                            addTransactionRow(payment.confirmationCode, DateFormatter.format(payment.createdDate), MoneyParser.format(payment.amount));
                        else
                            addTransactionRow(payment.confirmationCode, DateFormatter.format(payment.dueDate), MoneyParser.format(payment.amount));
                    }
                }
            }
        }

        // The trailing separator is added only when both id lists are non-empty. If just one list
        // has ids, no separator follows the payment rows.
        if (!this.payee.emailAddresses.isEmpty() && !this.payee.notes.isEmpty()) {
            addSeparator();
        }

        // Edit recurrence action button
        ActionItem.ActionButtonBuilder editRecurrenceSeries = new ActionItem.ActionButtonBuilder();
        editRecurrenceSeries.setType(ActionItem.ActionType.RECURRENCE);
        // With no accounts in the cached configuration, this shows an eligibility error instead of
        // navigating. Otherwise it asks for CREATE_RECURRENCE when there are no installments or
        // the first is not recurring, and EDIT_RECURRENCE when it is.
        editRecurrenceSeries.listener = v -> {

            if (App.instance.appConfig.locations.value.accounts.isEmpty()) {
                showErrorMessage(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt));
            }
            else {
                launchRuleActivity((MibeRaReviewPayeeActivity.this.payee.installments.isEmpty()
                        || !MibeRaReviewPayeeActivity.this.payee
                        .installments.get(0).isRecurring())
                        ? MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE
                        : MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE);
            }};

        // Edit reminder action button
        ActionItem.ActionButtonBuilder editReminderSeries = new ActionItem.ActionButtonBuilder();
        editReminderSeries.setType(ActionItem.ActionType.REMINDER);
        // This mirrors the recurrence listener but tests isManual. It picks CREATE_REMINDER unless
        // the first installment is manual, in which case it picks EDIT_REMINDER.
        editReminderSeries.listener = v -> {

            if (App.instance.appConfig.locations.value.accounts.isEmpty()) {
                showErrorMessage(ResourceResolver.instance.getTextValue(R.string.alias_payee_billpay_erroraccounteligibility_txt));
            }
            else {
                launchRuleActivity((MibeRaReviewPayeeActivity.this.payee.installments.isEmpty()
                        || !MibeRaReviewPayeeActivity.this.payee
                        .installments.get(0).isManual())
                        ? MibeRaCreateRuleActivity.RuleType.CREATE_REMINDER
                        : MibeRaCreateRuleActivity.RuleType.EDIT_REMINDER);
            }};

        // Edit payee action button
        ActionItem.ActionButtonBuilder editPayee = new ActionItem.ActionButtonBuilder();
        editPayee.setType(ActionItem.ActionType.EDIT);
        editPayee.listener = v -> {
            Intent intent = new Intent(MibeRaReviewPayeeActivity.this, MibeRaCreatePayeeActivity.class);
            // Editing the payee uses the "com.dortevik.extra.PAYEE" key and request code 1, whose
            // result is handled in onActivityResult.
            intent.putExtra("com.dortevik.extra.PAYEE", payee);
            startActivityForResult(intent, 1);};
        editPayee.setLabel(R.string.alias_payee_billpay_edit_payee_title_txt);
        addAction(editPayee.build());

        // Recurrence and reminder action buttons
        if (!this.payee.installments.isEmpty()
                && this.payee.installments.get(0).isRecurring()) {
            // Exactly one case applies. A recurring first installment gets only an edit-recurrence
            // button, and a manual one gets only an edit-reminder button. Anything else, including
            // no installments, gets both add buttons, whose listeners then resolve to the CREATE
            // rule types.
            editRecurrenceSeries.setLabel(R.string.alias_history_item_action_edit_recurrence_txt);
            addAction(editRecurrenceSeries.build());
        } else if (!this.payee.installments.isEmpty()
                && this.payee.installments.get(0).isManual()) {
            editReminderSeries.setLabel(R.string.alias_history_item_action_edit_reminder_txt);
            addAction(editReminderSeries.build());
        } else {

            // Add recurrence button
            editRecurrenceSeries.setLabel(R.string.alias_history_item_action_add_recurrence_txt);
            addAction(editRecurrenceSeries.build());

            // Add reminder button
            editReminderSeries.setLabel(R.string.alias_history_item_action_add_reminder_txt);
            addAction(editReminderSeries.build());

        }

        // Delete action button
        ActionItem.ActionButtonBuilder deletePayment = new ActionItem.ActionButtonBuilder();
        deletePayment.setType(ActionItem.ActionType.DELETE);
        // The delete button only shows the dialog. The actual request is sent from the result
        // listener set up in onAfterCreate, so deleteDialog must already exist when this is
        // tapped.
        deletePayment.listener = v -> {deleteDialog.show(getSupportFragmentManager());};
        addAction(deletePayment.build());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterCreate(Bundle savedInstanceState) {

        // Create delete payee dialog
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The confirm dialog is cancelable and registered with the fragment manager under the tag
        // "confirm_delete_payee".
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        builder.cancelable = true;

        DialogHelper.configure(builder, R.string.alias_io_form_delete_payee_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);

        this.deleteDialog = ConfirmDialog.show(fragmentManager, "confirm_delete_payee", builder);

        rx.functions.Action1<ConfirmDialog.DialogResult> resultListener = result -> {

            // Ordinal 0 of DialogResult is treated as the confirm choice. Reordering that enum's
            // constants would change which button triggers the deletion.
            if (result.ordinal() == 0) {

                UiHelper.getInstanceOrDefault().dpToPx(2159);

                // The delete request is sent for the current payee, and its outcome comes back
                // through onCallStartedExtras under request code 7.
                callManager.send(false, new BillPayPayeeDeleteRequest(payee), false);
            }
        };

        this.deleteDialog.attach(this).setResultListener(resultListener);
    }

    /**
     * Handle result that comes back from a call that we made
     *
     * @param requestCode - request code we are working on
     * @param responseCode - the response code we got
     * @param extras - the data we got back
     */
    @Override
    public void onCallStartedExtras(int requestCode, int responseCode, Bundle extras) {

        // The superclass handler runs first for every callback. Only request code 7 is handled
        // further here.
        super.onCallStartedExtras(requestCode, responseCode, extras);

        switch (requestCode) {

            // Delete payee request
            case 7:

                switch (responseCode) {

                    case 200:

                        // On 200 the shared cached data is flagged stale, the snackbar text from
                        // the response is forwarded with result code 1, and the screen finishes.
                        App.instance.appConfig.locations.stale = true;

                        // Pass back the snackbar text to the activity that called us
                        Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT",
                                extras.getString("com.dortevik.extra.SNACKBAR_TEXT"));
                        setResult(1, intent);
                        finish();

                        break;

                    case 201:

                        // On 201 the server message in EXTRA_TEXT is shown in an error dialog and
                        // the screen stays open. Any other response code is ignored here.
                        showErrorDialog(extras.getString(android.content.Intent.EXTRA_TEXT), false);
                        break;
                }

                break;
        }
    }

    /**
     * Take the user through to create or edit a rule for this payee.
     *
     * @param rule - this can be either CREATE_RECURRENCE, CREATE_REMINDER, EDIT_RECURRENCE, or
     *               EDIT_REMINDER
     */
    public final void launchRuleActivity(MibeRaCreateRuleActivity.RuleType rule) {
        Intent intent = new Intent(MibeRaReviewPayeeActivity.this, MibeRaCreateRuleActivity.class);
        // The rule screen reads "extra.PAYEE", which is a different key from the
        // "com.dortevik.extra.PAYEE" used for the edit-payee screen.
        intent.putExtra("extra.PAYEE", this.payee);
        intent.putExtra("extra.RULE_TYPE", rule);
        // Rule screens use request code 2, so their results reach the second case in
        // onActivityResult.
        startActivityForResult(intent, 2);
    }

    /** {@inheritDoc}
     *
     * Handle result from activities launched off this activity.
     *
     * @param requestCode - request code of the activity that returned
     * @param resultCode - the result code the activity that returned
     * @param data - any data we got back from the activity that returned
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // We returned from editing the payee
            case 1:

                // For both child screens the resultCode is ignored. Any returned intent carrying
                // snackbar text makes this screen finish with result 500, forwarding that same
                // intent.
                if (data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                    setResult(500, data);
                    finish();
                }

                // Case 1 returns without calling super.onActivityResult, while case 2 breaks and
                // falls through to it.
                return;

            case 2:

                // Check if any action was taken in the create recurring reminder activity that
                // would cause this payee to be refreshed.
                if (data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                    setResult(500, data);
                    finish();
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
