/*
 * Binds each LocationDetail as a titled group holding a nested vertical list of its contacts. Each
 * bind hides an empty or null title and builds an ImageActionAdapter for the contacts. It also
 * replaces any earlier divider and attaches a ContactActionHandler, so contact taps dial or email
 * through this binder's context. Whether the group gets a divider and the non-compact layout
 * depends only on the type of its first contact.
 */
package app.locations.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import api.model.location.LocationContact;
import api.model.location.LocationDetail;
import app.history.HistoryListAdapter;
import app.history.holder.NestedContainerViewHolder;

import java.util.List;

public class ContactGroupBinder extends HistoryListAdapter {

    /**
     * Read by ContactActionHandler to start the dial and email activities, so it must be able to
     * start activities.
     */
    public final Context context;

    public ContactGroupBinder(List<LocationDetail> items, Context context) {
        super(items);
        this.itemType = ItemType.NESTED_CONTAINER;
        this.context = context;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        LocationDetail detail = (LocationDetail) item;
        NestedContainerViewHolder vh = (NestedContainerViewHolder) holder;
        CharSequence title = detail.title;
        if (title != null && !title.toString().isEmpty()) {
            vh.title.setVisibility(View.VISIBLE);
        }
        else vh.title.setVisibility(View.GONE);
        // Set even when hidden, so a recycled holder never keeps an earlier group's title.
        vh.title.setText(title);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        vh.list.setLayoutManager(manager);
        DividerItemDecoration divider = new DividerItemDecoration(context, manager.getOrientation());
        divider.setDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
        ImageActionAdapter adapter = new ImageActionAdapter(detail.contacts);
        // Removes dividers left by an earlier bind of this recycled holder, walking backwards so
        // the remaining indexes stay valid. Without this, each rebind would stack another divider.
        for (int i = vh.list.getItemDecorationCount() - 1; i >= 0; i--) {
            if (vh.list.getItemDecorationAt(i) instanceof DividerItemDecoration) {
                vh.list.removeItemDecorationAt(i);
            }
        }
        // Example: a group whose first contact is PHONE or EMAIL gets a divider and the
        // non-compact layout. An empty list, or one starting with another type, is compact and has
        // no divider.
        if (detail.contacts.size() > 0 && (detail.contacts.get(0).type == LocationContact.FeatureType.EMAIL
                || detail.contacts.get(0).type == LocationContact.FeatureType.PHONE)) {
            vh.list.addItemDecoration(divider);
            vh.setCompact(false);
        }
        else vh.setCompact(true);
        vh.adapter = adapter;
        vh.list.setAdapter(adapter);
        // A new handler is made on every bind, and each one refers back to this binder for its
        // context.
        ContactActionHandler handler = new ContactActionHandler(this);
        HistoryListAdapter nestedAdapter = vh.adapter;
        if (nestedAdapter != null) {
            nestedAdapter.itemClickListener = handler;
        }
    }
}
