/*
 * Binds Transfer entries to rows showing a from/to summary, memo, start date and amount, plus a
 * schedule label for recurring transfers. The frequency is looked up by id in the ScheduleCache
 * held in the app configuration's payments value, so that value must be a ScheduleCache.
 */
package app.transfers.list;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.resources.ResourceResolver;
import core.banking.data.model.transfers.ScheduleCache;
import core.model.transfers.Transfer;
import e.f.f.j.billpay.Frequency;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;

import java.util.List;

public class TransferAdapter extends HistoryListAdapter {

    public TransferAdapter(List items) {
        super(items);
        this.itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        Transfer transfer = (Transfer) item;
        TransferViewHolder vh = (TransferViewHolder) holder;
        Frequency freq = ((ScheduleCache) App.sharedInstance.appConfig.payments.value).findFrequency(transfer.frequencyId);
        // An unknown frequency id is treated like a one-time transfer, and the schedule label is
        // cleared and hidden.
        if (freq == null || freq.oneTime) {
            vh.setScheduledVisible(false);
            vh.setScheduledText(null);
        }
        else {
            vh.setScheduledVisible(true);
            vh.setScheduledText(freq.label);
        }
        String lbl = ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_fromaccountdisplay_txt);
        String acct = transfer.fromAccountName;
        // A missing account name on either side is replaced with the missing-account text, so the
        // summary never has a blank name.
        if (TextUtils.isEmpty(acct))
            acct = ResourceResolver.instance.getTextValue(R.string.alias_a2a_account_missing_txt);

        // Ends with a space so the to label, appended next, is separated from the from account
        // name.
        String title = lbl + " " + acct + " ";
        lbl = ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_toaccountdisplay_txt);
        acct = transfer.toAccountName;
        if (TextUtils.isEmpty(acct))
            acct = ResourceResolver.instance.getTextValue(R.string.alias_a2a_account_missing_txt);
        // The to account name is added with " " as the separator.
        title = DialogHelper.joinWithSeparator(new StringBuilder(title).append(lbl), " ", acct);
        vh.summary.setText(title);
        vh.setSubtitle((CharSequence) transfer.memo);
        vh.setDate(DateFormatter.format(transfer.startDate));
        vh.setAmount(MoneyParser.format(transfer.amount));
        // The amount is always shown for transfers, which resets any hidden state left on a
        // recycled holder.
        vh.setAmountVisible(true);
    }
}
