/*
 * Binds a Payee into a PayeeViewHolder row of the history list. The row shows a title, an optional
 * last-payment line, recurrence state and text, and the pay action. Lines are cleared by passing
 * null to the holder's setters. Every branch sets each of these parts one way or the other, so
 * nothing left from an earlier bind shows through.
 */
package app.payments.payee;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.PayeeViewHolder;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import app.model.payee.Payee;
import app.resources.ResourceResolver;

import java.util.List;

public class PayeeAdapter extends HistoryListAdapter<Payee>
{
    /**
     * Takes an untyped list for the base class and marks the adapter as the PAYEE item type.
     */
    public PayeeAdapter(@NonNull final List<?> data)
    {
        super(data);

        itemType = ItemType.PAYEE;
    }

    /***********************************************************************************************
     * METHOD IMPLEMENTATION
     **********************************************************************************************/

    @Override
    public void bindItem(@NonNull final RecyclerView.ViewHolder holder, @NonNull final Payee item)
    {
        final Payee payee = item;
        // The cast requires the base class to create PayeeViewHolder rows for the PAYEE item type.
        final PayeeViewHolder cell = (PayeeViewHolder) holder;

        // Set display name cell
        final String payeeName = TextUtils.isEmpty(payee.nickname) ? payee.name + " " + payee.nameSuffix : payee.nickname;
        // A null or empty nickname falls back to name and nameSuffix joined with a space, as in
        // the sibling adapters.
        cell.titleView.setText(payeeName);
        
        // Set last payment amount and date cell
        if(App.sharedInstance.appConfig.contacts.value.showLastPayment
                && payee.lastPaymentAmount != null && payee.lastPaymentDate != null)
        {
            // Extract last payment amount and date string
            final String lastPaymentLabel = ResourceResolver.instance.getTextValue(
                    R.string.alias_history_item_label_last_paid_txt);
            // Reached only when the contacts config enables last payments and both amount and date
            // are set. Missing either one clears the line in the else branch.
            final String onLabel = ResourceResolver.instance.getTextValue(
                    R.string.alias_history_item_label_on_txt);
            // The line is four parts joined by single spaces: the last-paid label, the formatted
            // amount, the "on" label, and the formatted date.
            final String formattedPaymentInfo = new StringBuilder(lastPaymentLabel)
                    .append(" ")
                    .append(MoneyParser.formatAmount(payee.lastPaymentAmount))
                    .append(" ")
                    .append(onLabel)
                    .append(" ")
                    .append(DateFormatter.formatDate(payee.lastPaymentDate))
                    .toString();
            cell.setLastPaymentText(formattedPaymentInfo);
        }
        else
        {
            cell.setLastPaymentText(null);
        }
        
        // Recurring payment info
        if(payee.isRecurring())
        {
            // Recurring payment frequency
            cell.setRecurring(true);
            // A recurring payee may have no schedule. The row is then marked recurring, but its
            // recurrence text is cleared.
            final RecurringSchedule recurringSchedule = payee.recurringPayment.schedule;
            if(recurringSchedule != null)
            {
                final NamedId frequency = recurringSchedule.frequency;
                // The text is the recurrence label, a space, then the frequency's label. frequency
                // is read without a null check, so a schedule must carry one.
                String upcomingLabel = new StringBuilder()
                        .append(ResourceResolver.instance.getTextValue(R.string.alias_history_item_label_recurrence_txt))
                        .append(" ")
                        .append(frequency.label)
                        .toString();
                cell.setRecurrenceText(upcomingLabel);
            }
            else
            {
                cell.setRecurrenceText(null);
            }
        }
        else
        {
            cell.setRecurring(false);
            cell.setRecurrenceText(null);
        }

        // Show the pay action
        cell.setActionVisible(true);

        // Every payee row gets the pay label as its action text, with the action made visible just
        // above.
        cell.setActionText(ResourceResolver.instance.getTextValue(
                R.string.alias_history_item_action_pay_txt));
    }
}
