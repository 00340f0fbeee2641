package app.transfer.scheduled;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.resources.ResourceResolver;
import app.schedule.query.ScheduleDetails;
import app.ui.util.UiHelper;

import java.util.Date;
import java.util.List;

/**
 * Adapter class that populates scheduled transfer list. Binds the model to the
 * views in the ViewHolder.
 */
public class ScheduledTransferAdapter extends HistoryListAdapter<ScheduleDetails>
{

    /**
     * Configure the Adapter with a list of scheduled transfer models and assign
     * the default item type for this instance.
     *
     * @param _initItems the list of scheduled transfer models to display
     */
    public ScheduledTransferAdapter(List<ScheduleDetails> _initItems)
    {
        super(_initItems);
        // This is set after the super call, so every row is bound as a transfer item.
        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ScheduleDetails item)
    {
        // Both casts assume ScheduleDetails items and a TransferViewHolder.
        ScheduleDetails transfer = item;
        TransferViewHolder transferHolder = (TransferViewHolder) holder;

        // Get a reference to the from and to accounts
        CharSequence fromName = UiHelper.formatAccountLabel(transfer.fromAccountDetail);
        CharSequence toName = UiHelper.formatAccountLabel(transfer.toAccountDetail);

        // Transfer description
        String transferDescription = ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt)
                + " " + fromName + " "
                + ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_toaccountdisplay_txt)
                + " " + toName;
        // The text is built as "<from label> <from> <to label> <to>" by plain concatenation, so
        // the word order is the same in every locale.
        transferHolder.setDescription(transferDescription);

        // Amount text
        transferHolder.setAmountText(MoneyParser.format(transfer.amountValue));

        // Description is the title
        transferHolder.titleView.setText(transfer.description);

        // Status
        transferHolder.setStatusText(transfer.status);

        // Recurrence
        String subtitle = null;
        // The recurring flag is set on both branches and the subtitle is set even when null.
        // RecyclerView reuses holders, so a recycled row would otherwise keep the previous item's
        // values.
        if (transfer.recurring)
        {
            transferHolder.setRecurring(true);
            StringBuilder sb = new StringBuilder();
            DialogHelper.appendResource(ResourceResolver.instance, R.string.alias_history_item_label_recurrence_txt, sb, " ");
            // Recurring items must carry a non-null recurrence and pattern.
            sb.append(transfer.recurrence.frequency.label);
            subtitle = sb.toString();
        }
        else
        {
            transferHolder.setRecurring(false);
        }
        transferHolder.setSubtitle(subtitle);

        // Date text
        if (transfer.startDate != null)
        {
            // Date text is filled only when a start date exists, and cleared otherwise.
            transferHolder.setDateText(DateFormatter.formatDate(transfer.startDate));
        }
        else
        {
            transferHolder.setDateText("");
        }

        transferHolder.setDividerVisible(true);
    }
}
