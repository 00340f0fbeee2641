/*
 * Binds scheduled person-to-person payments into transfer rows of a history list. Each row gets a
 * from/to title, the description, the next date, a formatted amount, a recurrence line and a
 * status, with the row menu enabled.
 */
package app.transfer.persontoperson.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import e.f.f.j.billpay.Frequency;
import app.payments.model.Payee;
import app.payments.model.ScheduledPayment;
import app.resources.ResourceResolver;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.util.DialogHelper;

import java.util.List;

public class TransferListAdapter extends HistoryListAdapter<ScheduledPayment> {
    public TransferListAdapter(List<ScheduledPayment> objects) {
        super(objects);

        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder vh, ScheduledPayment obj) {
        ScheduledPayment payment = obj;
        TransferViewHolder holder = (TransferViewHolder) vh;

        ResourceResolver r = ResourceResolver.instance;

        String from = r.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt);
        String to = r.getTextValue(R.string.alias_scheduletransfer_toaccountdisplay_txt);
        Payee toPayee = payment.getPayee();
        String nickname;
        // The bank account's name serves as the source nickname. A null name falls back to the
        // localized not-available label.
        String accountNumber = payment.getBankAccount().getName();

        if (accountNumber != null) {
            nickname = accountNumber;
        } else {
            nickname = r.getTextValue(R.string.alias_internal_person_to_person_label_account_na_txt);
        }

        // Example: a from label "From", an account name "Checking", a to label "To" and a payee
        // "P" give the title "From Checking To P".
        String displayName = from + " " + nickname + " " + to + " " + toPayee.getDisplayName();
        holder.title.setText(displayName);

        holder.setDetail(payment.getDescription());
        holder.setSubtitle(DateFormatter.format(payment.getNextDate()));
        holder.setAmount(MoneyParser.format(payment.getAmount()));

        final String recurrenceText;
        Frequency frequency = payment.getFrequency();
        // Only active payments that are not one-time get recurrence text and the recurring marker.
        // Every other payment gets empty text, so a reused holder does not keep a recurrence line
        // from a previous row.
        if (!frequency.oneTime && payment.isActive()) {
            StringBuilder builder = new StringBuilder();
            // appendText places the localized recurrence label in the builder with a space
            // separator, and the frequency's label is added after it.
            DialogHelper.appendText(r, R.string.alias_history_item_label_recurrence_txt, builder, " ");
            recurrenceText = builder
                    .append(frequency.label)
                    .toString();
            holder.setRecurring(true);
        } else {
            recurrenceText = "";
            holder.setRecurring(false);
        }
        holder.setRecurrence(recurrenceText);
        holder.setStatus(payment.getStatus());

        holder.setMenuEnabled(true);
    }
}
