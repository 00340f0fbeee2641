package app.history.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.history.HistoryListAdapter;

/**
 * A row that holds an optional title and a nested list (e.g. one contact group of a location).
 */
public class NestedContainerViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final RecyclerView list;
    /** The adapter of the nested list, once bound. */
    public HistoryListAdapter adapter;

    public NestedContainerViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.nested_title);
        list = itemView.findViewById(R.id.nested_list);
    }

    public static NestedContainerViewHolder create(ViewGroup parent) {
        return new NestedContainerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_nested, parent, false));
    }

    /** A compact group has no vertical padding. */
    public void setCompact(boolean compact) {
        int padding = compact ? 0 : Math.round(8 * itemView.getResources().getDisplayMetrics().density);
        itemView.setPadding(itemView.getPaddingLeft(), padding, itemView.getPaddingRight(), padding);
    }
}
