/*
 * Binds deposit items to two-line platform list rows: the date as the title and, below it, the
 * reference for items with a source or the status for the others. A click on an item with a source
 * runs a TransactionImageRequest for that source through the shared call manager. Any other item
 * opens the activity's image viewer at the row's current position.
 */
package app.core.ui.images.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.app.depositimages.DepositImagesActivity;

import app.model.deposit.DepositItem;
import app.requests.TransactionImageRequest;
import app.sami.calls.CallManagerFragment;

import java.util.ArrayList;

/**
 * Lists a deposit: its summary entry first, then one row per check image. A check row opens the
 * image viewer at that position; the summary row loads the image attached to the deposit.
 */
public class NavigationPolicy extends RecyclerView.Adapter<NavigationPolicy.RowHolder> {

    public final ArrayList<DepositItem> items;
    public final CallManagerFragment callManager;
    public final DepositImagesActivity activity;

    public NavigationPolicy(ArrayList<DepositItem> items, CallManagerFragment callManager, DepositImagesActivity activity) {
        this.items = items;
        this.callManager = callManager;
        this.activity = activity;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;

        public RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_2 provides the text1 and text2 views that RowHolder looks up.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final DepositItem item = items.get(position);
        holder.title.setText(item.date);
        holder.subtitle.setText(item.source != null ? item.reference : item.status);
        holder.itemView.setOnClickListener(v -> {
            if (item.source != null) {
                // The request is handed to the call manager with both flags false; the row itself
                // does nothing with the response.
                callManager.executeCall(false, new TransactionImageRequest(item.source.id), false);
            } else {
                // getAdapterPosition is read at click time, so the viewer opens at the row's
                // current index even if the list shifted after binding.
                activity.openViewer(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
