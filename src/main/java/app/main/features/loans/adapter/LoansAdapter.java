/*
 * Binds each scheduled loan transfer to a transfer history row. Every field falls back to a
 * simpler value when its richer source is missing.
 */
package app.main.features.loans.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.loans.model.ScheduledBill;
import app.ui.util.UiHelper;

/**
 * History rows of the scheduled loan transfers: the accounts, the amount (or percentage), the next
 * send date, the status and the recurrence.
 */
public class LoansAdapter extends HistoryListAdapter<ScheduledBill> {

    public LoansAdapter(List<ScheduledBill> items) {
        super(items);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, ScheduledBill loan) {
        TransferViewHolder row = (TransferViewHolder) holder;
        // When there is a payee, the note is folded into the account description. Without a payee,
        // the note alone is shown.
        row.setPrimaryText(loan.payee != null ? UiHelper.describeAccount(loan.payee, loan.note) : loan.note);
        row.setSecondaryText(loan.account != null ? UiHelper.describeAccount(loan.account, loan.description) : loan.description);
        // A fixed amount wins over the balance percentage. The raw amount text is used only when
        // both are null.
        row.setAmount(loan.amount != null ? MoneyParser.formatAmount(loan.amount)
                : loan.balance != null ? MoneyParser.formatPercent(loan.balance) : loan.amountText);
        // A missing next date leaves the date field empty instead of formatting null.
        row.setDate(loan.nextDate != null ? DateFormatter.format(loan.nextDate) : null);
        row.setStatus(loan.status);
        row.setRecurring(loan.recurring);
        // The recurrence label is shown only when both the status info and its frequency are
        // present.
        row.setRecurrence(loan.statusInfo != null && loan.statusInfo.frequency != null ? loan.statusInfo.frequency.label : null);
    }
}
