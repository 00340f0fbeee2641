/*
 * Builds its whole view in code: onCreateView makes a RecyclerView with a vertical
 * LinearLayoutManager and a fresh RowAdapter, and onViewCreated asks the subclass to fill it. Rows
 * are HeaderRow items kept in the adapter's public list, and every row, whatever its type, is
 * drawn as a bold title over a message. show adds the fragment over android.R.id.content and onto
 * the back stack.
 */
package app.core.widgets.fragments.rows;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.core.widgets.fragments.rows.adapter.items.HeaderRow;
import app.navigation.BaseFragment;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-only list of rows: headers (bold title over a message) and label/value rows. Subclasses
 * add their rows in {@link #addHeaderRows()}, which runs once the list exists.
 */
public abstract class RowFragment extends BaseFragment {

    /**
     * Set in onCreateView; addRow and addHeaderRows must not run before it.
     */
    public RowAdapter adapter;
    public RecyclerView recyclerView;

    /** Adds the fragment's rows to {@link #adapter} (directly or with {@link #addRow}). */
    public abstract void addHeaderRows();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // A new adapter on each view creation, so a rebuilt view starts with an empty list.
        adapter = new RowAdapter();
        recyclerView.setAdapter(adapter);
        UiHelper.applyGlobalBackground(recyclerView);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the list only while it is empty, so addHeaderRows does not add rows over ones
        // already there.
        if (adapter.items.isEmpty()) {
            addHeaderRows();
        }
    }

    /** Shows the rows over the activity content under the tag; back removes them. */
    public void show(androidx.fragment.app.FragmentManager fragmentManager, String tag) {
        // Added rather than replaced, so the screen below stays and shows again when back pops
        // this entry; the tag names both the fragment and the back stack entry.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, this, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** Appends a label/value row. */
    public void addRow(String title, String value) {
        // The size before adding is the new row's index, e.g. 3 rows give position 3, which
        // notifyItemInserted needs to refresh only that row.
        final int position = adapter.items.size();
        adapter.items.add(new HeaderRow(HeaderRow.RowType.ROW_VIEW, title, value));
        adapter.notifyItemInserted(position);
    }

    public static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final List<HeaderRow> items = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // The view type is the enum ordinal; onCreateViewHolder builds the same layout for
            // every type.
            return items.get(position).type.ordinal();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    parent.getResources().getDisplayMetrics());
            // 16dp at the sides and half of it, 8dp, at top and bottom.
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final TextView title = new TextView(parent.getContext());
            final TextView message = new TextView(parent.getContext());
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(ResourceResolver.instance.resolveColor(R.string.alias_io_form_label_text_color_txt));
            message.setTextColor(ResourceResolver.instance.resolveColor(R.string.alias_io_form_value_text_color_txt));
            row.addView(title);
            row.addView(message);
            // An anonymous holder is enough because binding finds the texts by child index.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Child 0 is the title and child 1 the message, matching the order addView used in
            // onCreateViewHolder.
            final HeaderRow item = items.get(position);
            final LinearLayout row = (LinearLayout) holder.itemView;
            ((TextView) row.getChildAt(0)).setText(item.title);
            ((TextView) row.getChildAt(1)).setText(item.message);
        }
    }
}
