/*
 * Binds Transaction items into TransferViewHolder rows for the history list, filling the title,
 * description, formatted amount and date and always showing the details area.
 */
package e.f.b.r.transfer;

import androidx.recyclerview.widget.RecyclerView;

import e.f.f.j.account.AccountSummary;
import app.model.transaction.Transaction;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;

import java.util.List;

/**
 * this adapter type is used for listing transfer transactions; each entry's first line shows the account name and the memo
 */
public class TransferListAdapter extends HistoryListAdapter {

    public TransferListAdapter( List listData ) {
        super( listData );
        // Sets the inherited itemType so this adapter's rows are tagged TRANSFER.
        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindItem( RecyclerView.ViewHolder viewHolder, Object object ) {
        Transaction transaction = (Transaction) object;

        TransferViewHolder holder = (TransferViewHolder) viewHolder;
        AccountSummary account = transaction.account;
        // A missing account becomes an empty name, so the title starts with the space: memo "Rent"
        // gives " Rent". A null memo is appended as the text null.
        holder.title.setText( ( account == null ? "" : account.getName() ) + " " + transaction.memo );
        holder.setDescription( (CharSequence) transaction.description );
        holder.setAmount( MoneyParser.format( transaction.amount ) );
        holder.setDate( DateFormatter.format( transaction.date ) );
        holder.setDetailsVisible( true );
    }
}
