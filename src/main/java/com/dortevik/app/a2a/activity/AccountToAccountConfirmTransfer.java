/*
 * Shows a read-only review of a Transfer taken from the launching intent as label and value rows,
 * followed by one confirm button. Clicking the button sends the transfer through callManager, as
 * an AddTransfer or an UpdateTransfer depending on the NEW_TRANSFER extra. The outcome comes back
 * through onCallStartedExtras. A 200 result for request code 3 or 4 marks the shared payments
 * config stale, passes the response extras back as RESULT_OK and finishes. A 201 result shows the
 * returned error text. The transfer field is set in populateDetails and read later by the click
 * listener, so the rows must be built before the button can send anything.
 */
package com.dortevik.app.a2a.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.template.DetailsActivity;
import app.main.ui.template.model.ActionItem;
import app.core.util.format.DateFormatter;
import e.f.f.j.billpay.NamedId;
import core.model.transfers.AccountLabels;
import core.model.transfers.ServiceType;
import core.model.transfers.Transfer;
import app.requests.AddTransfer;
import app.requests.UpdateTransfer;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.math.BigDecimal;
import java.util.Date;

/**
 * An activity that displays the details of a pending transfer for confirmation and sends it
 * as a new or an updated transfer.
 */
public class AccountToAccountConfirmTransfer extends DetailsActivity
{

    //-- Transfer object containing all the details of the pending transfer. --//
    public Transfer transfer;

    /**
     * The title is looked up by alias through ResourceResolver rather than read directly from the
     * string resources.
     */
    @Override
    public String getScreenTitle()
    {
        return ResourceResolver.instance
                               .getTextValue(R.string.alias_dashboard_screentitlea2a_reviewnewtransfer_txt);
    }

    /**
     * Builds the rows in a fixed order: amount, from, to, schedule option, start date, service
     * type, memo and confirmation number. Only the first three are always shown. The confirm
     * action is added last.
     */
    @Override
    public void populateDetails()
    {
        //-- Get all the data off the intent. --//
        transfer = (Transfer) getIntent().getSerializableExtra("com.dortevik.extra.TRANSFER");
        // The extra is cast and used without a check, so the launching screen must put a Transfer
        // under this key. Each value below is read from that one object.
        final AccountLabels fromAccount = transfer.fromAccount;
        final AccountLabels toAccount = transfer.toAccount;
        final BigDecimal amount = transfer.amount;
        // The schedule option is looked up in the cached payments config by the transfer's
        // frequencyId. A null result skips the whole schedule row.
        final NamedId payee = App.sharedInstance.appConfig.payments.value
                                                           .findById(transfer.frequencyId);
        final Date startDate = this.transfer.startDate;
        final Integer recurringCount = this.transfer.occurrences;
        final ServiceType selectedServiceType = this.transfer.serviceType;
        final String memoText = this.transfer.memo;
        final String transferNumber = this.transfer.confirmationNumber;

        this.addRow(ResourceResolver.instance
                                    .getTextValue(R.string.alias_io_form_amount_label_txt),
                    amount);

        /* Present the from account, if we can. Otherwise, use the stored label. */
        final String fromLabel = (fromAccount != null) ?
            accountLabel(fromAccount) :
            transfer.fromLabel;
            this.addRow(ResourceResolver.instance
                                        .getTextValue(R.string.alias_a2a_label_from_account_txt),
                        (CharSequence) fromLabel);

        /* Present the to account, if we can. Otherwise, use the stored label. */
        final String toLabel =
                (toAccount != null) ?
                        accountLabel(toAccount) :
                        transfer.toLabel;
        this.addRow(ResourceResolver.instance
                                    .getTextValue(R.string.alias_a2a_label_to_account_txt),
                    (CharSequence) toLabel);

        if (payee != null)
        {
            // A count above one is treated as recurring and shown as a second line under the
            // option label. For example, label L with count 4 and no occurrenceText gives "L", a
            // newline, then the count label, ": 4". A count of 0 or 1 shows the label alone.
            if (recurringCount > 1)
            {
                final String recurringCountLabel = ResourceResolver.instance
                                                                     .getTextValue(R.string.alias_a2a_label_recurring_count_txt);

                /* If the count text from the backend is present, use it. Otherwise, display the
                 * plain number. */
                final String recurringCountText;
                // Text supplied with the transfer takes priority over the bare number.
                if (this.transfer.occurrenceText != null)
                {
                    recurringCountText = this.transfer.occurrenceText;
                }
                else
                {
                    recurringCountText = String.valueOf(recurringCount);
                }

                String scheduledTransferHeaderLabel = ResourceResolver.instance
                                                                      .getTextValue(R.string.alias_a2a_label_schedule_option_txt);

                addRow(scheduledTransferHeaderLabel,
                        (CharSequence) new StringBuilder().append(payee.label)
                                .append("\n")
                                .append(recurringCountLabel)
                                .append(": ")
                                .append(recurringCountText)
                                .toString());
            }
            else
            {
                addRow(ResourceResolver.instance
                                       .getTextValue(R.string.alias_a2a_label_schedule_option_txt),
                       (CharSequence) payee.label);
            }
        }

        if (startDate != null)
        {
            final String startDateLabel = ResourceResolver.instance
                                                                 .getTextValue(R.string.alias_a2a_label_confirmation_date_txt);
            // The value is the start-date label, ": " and the date formatted by DateFormatter,
            // shown under the separate confirmation-date header.
            addRow(startDateLabel, (CharSequence) (ResourceResolver.instance
                                                        .getTextValue(R.string.alias_a2a_label_start_date_txt) +
                    ": " + DateFormatter.format(startDate)));

        }

        // The service type row appears only when the payments config enables service types,
        // whatever type the transfer holds.
        if (App.sharedInstance.appConfig.payments.value.serviceTypeEnabled)
        {
            String selectedServiceTypeLabel = ResourceResolver.instance
                                                              .getTextValue(R.string.alias_a2a_label_service_type_txt);
            String selectedServiceTypeText;
            switch (selectedServiceType)
            {
                case STANDARD:
                    selectedServiceTypeText = ResourceResolver.instance
                                                              .getTextValue(R.string.alias_a2a_dropdown_option_standard_txt);
                    break;

                case EXPRESS:
                    selectedServiceTypeText = ResourceResolver.instance
                                                              .getTextValue(R.string.alias_a2a_dropdown_option_express_txt);
                    break;
                // Any type other than STANDARD or EXPRESS still gets a row, with an empty value.
                default:
                    selectedServiceTypeText = "";
                    break;
            }

            addRow(selectedServiceTypeLabel, (CharSequence) selectedServiceTypeText);
        }


        // Both null and empty memos are left out, so no blank memo row appears.
        if (memoText != null && !memoText.isEmpty())
        {
            addRow(ResourceResolver.instance
                                        .getTextValue(R.string.alias_a2a_label_memo_txt),
                    (CharSequence) memoText);
        }

        /* The confirmation number is only shown when present. */
        if (transferNumber != null && !transferNumber.isEmpty())
        {
            addRow(ResourceResolver.instance
                                        .getTextValue(R.string.alias_a2a_label_confirmation_number_txt),
                    (CharSequence) transferNumber);
        }

        /* Confirmation button. */
        ActionItem.ActionButtonBuilder action = new ActionItem.ActionButtonBuilder();
        action.setType(ActionItem.ActionType.CONFIRM);
        // The listener captures the activity and reads the transfer field at click time, not when
        // the listener is built.
        action.onClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The event is logged before sending. The NEW_TRANSFER extra defaults to
                        // false, so a missing extra sends the transfer as an UpdateTransfer.
                        UiHelper.getLogSink().logEvent(2009);

                        /* Send the transfer appropriately as an add or update. */
                        if (getIntent().getBooleanExtra("com.dortevik.extra.NEW_TRANSFER", false))
                        {
                            callManager.executeCall(false,
                                    new AddTransfer(transfer),
                                    false);
                        }
                        else
                        {
                            callManager.executeCall(false,
                                    new UpdateTransfer(transfer),
                                    false);
                        }
                    }
                };

        // The action is added only after every row, so it follows the details.
        addAction(action.build());
    }

    /**
     * Provides the appropriate account label for the given account, falling back to the
     * "account missing" text when the account label is empty.
     *
     * @param account
     *         the account to return the label for
     * @return {@link String} label generated for the specified account
     */
    public final String accountLabel(final AccountLabels account)
    {
        // An account whose toString() is empty falls back to the "account missing" text. For
        // example, "" shows that text, while "Checking 1234" is shown as it is.
        return (account.toString().isEmpty() ? ResourceResolver.instance
                                                               .getTextValue(R.string.alias_a2a_account_missing_txt) :
                account.toString());
    }

    /**
     * The superclass handles the result first, and this screen then reacts only to the result
     * codes it knows.
     */
    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle data)
    {
        super.onCallStartedExtras(requestCode, resultCode, data);

        // 200 is handled per request code and 201 shows an error. Any other result code leaves the
        // screen unchanged.
        switch (resultCode)
        {
            case 200:
            {
                switch (requestCode)
                {
                    case 3:
                    {
                        // Sets the same payments stale flag that the external-account screen sets
                        // on its success path.
                        App.sharedInstance.appConfig.payments.stale = true;
                        // The response extras are copied into the result intent so the calling
                        // screen receives them with RESULT_OK.
                        this.setResult(RESULT_OK,
                                new Intent().putExtras(data));
                        this.finish();

                        break;
                    }

                    // Request code 4 gets exactly the same handling as request code 3.
                    case 4:
                    {
                        App.sharedInstance.appConfig.payments.stale = true;
                        this.setResult(RESULT_OK,
                                new Intent().putExtras(data));
                        this.finish();

                        break;
                    }
                }
                // A 200 result with any other request code leaves the activity open and sets no
                // result.
                break;
            }

            case 201:
            {
                // The message is read from EXTRA_TEXT, the same key the external-account screen
                // uses for its result message.
                this.showErrorDialog(data.getString(Intent.EXTRA_TEXT),
                        true);
                break;
            }
        }
    }
}
