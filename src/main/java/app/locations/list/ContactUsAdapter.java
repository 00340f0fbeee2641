package app.locations.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.image.ImageLoader;
import app.model.product.Group;

import java.util.ArrayList;

/**
 * Adapts a list of Group rows for a ListView. Each row shows a label looked up by the group's id
 * and an icon loaded by the group's name. getView reuses a recycled row with the
 * ContactUsViewHolder stored in its tag, or else inflates, colors and tags a new row.
 */
public class ContactUsAdapter extends BaseAdapter {

    /**
     * The Collection of items in the list.
     */
    public final ArrayList<Group> items;

    public ContactUsAdapter(ArrayList<Group> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ContactUsViewHolder holder;

        if (view != null) {
            // A recycled view always carries a holder, because every new view is tagged before it
            // is returned.
            holder = (ContactUsViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contactus_row, null);
            view.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_primarycellbackgroundcolor_txt));
            holder = new ContactUsViewHolder(view);
            view.setTag(holder);
        }

        Group row = items.get(position);
        // The row id is used as a text key, not shown directly.
        holder.label.setText(ResourceResolver.instance.getTextByKey(row.id));
        new ImageLoader().loadImage(holder.icon, row.name);
        return view;
    }
}
