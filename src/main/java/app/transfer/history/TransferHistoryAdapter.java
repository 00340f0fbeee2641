package app.transfer.history;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.core.util.format.MoneyParser;
import app.history.HistoryListAdapter;
import app.history.holder.TransferViewHolder;
import app.resources.ResourceResolver;
import app.schedule.entry.ScheduleEditModel;
import app.ui.util.UiHelper;

import java.util.List;

/**
 * Adapter class that populates transfer history list. Binds the model to the
 * views in its ViewHolder.
 */
public class TransferHistoryAdapter extends HistoryListAdapter<ScheduleEditModel>
{

    /**
     * Configure the Adapter with a list of transfer history models and assign
     * the default item type for this instance.
     *
     * @param _initItems the list of transfer history models to display
     */
    public TransferHistoryAdapter ( List<ScheduleEditModel> _initItems )
    {
        super ( _initItems );
        // This is set after the super call, so every row this adapter binds is treated as a
        // transfer item.
        itemType = ItemType.TRANSFER;
    }

    @Override
    public void bindViewHolder ( RecyclerView.ViewHolder holder, ScheduleEditModel item )
    {
        // Both casts assume the list holds ScheduleEditModel items and the holder is a
        // TransferViewHolder. Any other type throws ClassCastException.
        ScheduleEditModel model = item;
        TransferViewHolder transferHolder = ( TransferViewHolder ) holder;

        // Get a reference to the from and to accounts. Fall back to the
        // plain names if the accounts are not available
        String fromName = model.frequency;
        String toName = model.payee;

        // Each side falls back on its own. An account object, when present, replaces the plain
        // field for that side only.
        if ( model.fromAccount != null )
        {
            fromName = model.fromAccount.getName ( );
        }
        if ( model.toAccount != null )
        {
            toName = model.toAccount.getName ( );
        }

        // Transfer titles
        String transferType = String.format ( UiHelper.getLocale ( ) , ResourceResolver.instance.getTextValue ( R.string.alias_smarttransfers_history_item_title ) , fromName );
        transferHolder.titleView.setText ( transferType );

        // Transfer description
        String transferDescription = String.format ( UiHelper.getLocale ( ) , ResourceResolver.instance.getTextValue ( R.string.alias_smarttransfers_history_item_description ) , toName );
        // The title pattern receives the from name and this pattern the to name. Both are
        // formatted with UiHelper's locale.
        transferHolder.setDescription ( transferDescription );

        // Status, subtitle, and amount text
        transferHolder.setStatusText ( model.schedule.name );
        transferHolder.setSubtitle ( model.action.name );
        transferHolder.setAmountText ( MoneyParser.format ( model.amount ) );
        // The divider is shown on every row.
        transferHolder.setDividerVisible ( true );
    }
}
