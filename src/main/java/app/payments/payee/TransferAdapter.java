/*
 * Binds a Payment into a TransferViewHolder row. The row shows the payee title, memo, formatted
 * amount, recurrence, a cancel button, and two date lines whose labels and dates depend on the
 * contacts config flag torvaVik. Each optional part is set in both branches of its condition, so
 * no part is left over from the item bound before.
 */
package app.payments.payee;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.model.payee.Payee;
import app.model.payee.Payment;
import app.resources.ResourceResolver;

import java.util.List;

public class TransferAdapter extends HistoryListAdapter<Payment>
{
    /**
     * Takes an untyped list for the base class and marks the adapter as the TRANSFER item type.
     */
    public TransferAdapter(@NonNull final List<?> data)
    {
        super(data);

        itemType = ItemType.TRANSFER;
    }

    /***********************************************************************************************
     * METHOD IMPLEMENTATION
     **********************************************************************************************/

    @Override
    public void bindItem(@NonNull final RecyclerView.ViewHolder holder, @NonNull final Payment item)
    {
        final Payment payment = item;
        // The cast requires TRANSFER rows to be created as TransferViewHolder.
        final TransferViewHolder cell = (TransferViewHolder) holder;

        // Set display name cell
        final Payee payee = payment.payee;
        // payment.payee is read without a null check, so every payment must carry a payee. A null
        // or empty nickname falls back to the name and suffix joined by a space.
        final String payeeName = TextUtils.isEmpty(payee.nickname) ? payee.name + " " + payee.nameSuffix : payee.nickname;
        cell.titleView.setText(payeeName);

        // Set subtitle cell
        cell.setDescription((CharSequence) payment.memo);

        // Set amount cell
        final String amount = MoneyParser.formatAmount(payment.amount);
        // The amount text is MoneyParser.formatAmount applied to payment.amount.
        cell.setAmount(amount);

        // Recurring payment info
        if(payment.isRecurring())
        {
            cell.setRecurring(true);

            // Recurring payment frequency
            if(payment.recurringSchedule != null)
            {
                // Same recurrence text as the payee rows: the recurrence label, a space, then the
                // schedule frequency's label.
                String recurringTitle = new StringBuilder()
                        .append(ResourceResolver.instance.getTextValue(
                                R.string.alias_history_item_label_recurrence_txt))
                        .append(" ")
                        .append(payment.recurringSchedule.frequency.label)
                        .toString();
                cell.setRecurrenceText(recurringTitle);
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

        // Show cancel button only when the payment has a cancel link
        if(payment.cancelLink != null)
        {
            // Visibility is set in both branches, so a row with no cancelLink always hides the
            // button.
            cell.cancelButton.setVisibility(View.VISIBLE);
        }
        else
        {
            cell.cancelButton.setVisibility(View.GONE);
        }

        // torvaVik chooses which labels and dates fill the two date rows. Each branch sets
        // both rows. Each date the branch uses is dereferenced through getTime(), so it must be
        // non-null.
        if (App.sharedInstance.appConfig.contacts.value.torvaVik)
        {
            // Display allied payment dates - send date and delivery date
            final String sendDateTitle = new StringBuilder()
                    .append(ResourceResolver.instance.getTextValue(
                            R.string.alias_allied_billpay_payment_send_date_label_txt))
                    .append(" ")
                    .append(DateFormatter.formatDate(payment.paymentDate.getTime()))
                    .toString();
            // With torvaVik set, the first line pairs the send-date label with paymentDate and the
            // second pairs the delivered-by label with deliverByDate.
            cell.setFirstDateText(sendDateTitle);

            final String deliveryDateTitle = new StringBuilder()
                    .append(ResourceResolver.instance.getTextValue(
                            R.string.alias_allied_billpay_payment_delivered_by_date_label_txt))
                    .append(" ")
                    .append(DateFormatter.formatDate(payment.deliverByDate.getTime()))
                    .toString();
            cell.setSecondDateText(deliveryDateTitle);
        }
        else
        {
            // Display payment dates - delivered by date and send date
            final String sendDateTitle = new StringBuilder()
                    .append(ResourceResolver.instance.getTextValue(
                            R.string.alias_allied_billpay_payment_delivered_by_date_label_txt))
                    .append(" ")
                    .append(DateFormatter.formatDate(payment.paymentDate.getTime()))
                    .toString();
            // Without torvaVik, the first line pairs the delivered-by label with paymentDate and
            // the second pairs the send-date label with sendDate.
            cell.setFirstDateText(sendDateTitle);

            final String deliveryDateTitle = new StringBuilder()
                    .append(ResourceResolver.instance.getTextValue(
                            R.string.alias_allied_billpay_payment_send_date_label_txt))
                    .append(" ")
                    .append(DateFormatter.formatDate(payment.sendDate.getTime()))
                    .toString();
            cell.setSecondDateText(deliveryDateTitle);
        }

        // The action is shown on every transfer row, whether or not it has a cancelLink.
        cell.setActionVisible(true);
    }
}
