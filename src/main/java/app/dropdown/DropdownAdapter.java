/*
 * Feeds a spinner-style list of strings and puts a text placeholder first when there is more than
 * one choice. The placeholder shows in the closed view. It reports a null item and collapses to
 * zero height in the open list, so it acts as a prompt rather than a selectable choice.
 */
package app.dropdown;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

import java.util.ArrayList;
import java.util.List;

public class DropdownAdapter extends BaseAdapter {

    /**
     * Display strings, with the placeholder at index 0 when hasPlaceholder is true.
     */
    public final List<String> items = new ArrayList<>();
    public final boolean hasPlaceholder;

    /**
     * Example: [A, B] becomes [placeholder, A, B] with count 3; [A] stays [A]; an empty list gives
     * count 0 and no placeholder.
     */
    public DropdownAdapter(List items) {
        // More than one choice gets a leading placeholder entry
        if (items.size() > 1) {
            this.items.add(ResourceResolver.instance.getTextValue(R.string.alias_io_form_dropdown_empty_text_txt));
            hasPlaceholder = true;
        } else {
            hasPlaceholder = false;
        }
        this.items.addAll(items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        if (i == 0 && hasPlaceholder) {
            return null;
        }
        return items.get(i);
    }

    /**
     * Linear scan using equals on each stored string; a value that is not found returns 0, which
     * selects the placeholder if there is one and otherwise the first choice.
     */
    public int indexOf(Object o) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(o)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChoiceHolder holder;
        // A recycled row is reused only if it carries a ChoiceHolder tag; otherwise a new row is
        // inflated and tagged.
        if (view == null || !(view.getTag() instanceof ChoiceHolder)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medium_choices, null);
            view.setBackgroundColor(ResourceResolver.instance
                    .getColor(R.string.alias_global_eformbackgroundcolor_txt));
            view.setTag(holder = new ChoiceHolder(view));
        } else {
            holder = (ChoiceHolder) view.getTag();
        }
        holder.label.setText(items.get(position));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The placeholder is hidden in the drop-down list
        if (position == 0 && hasPlaceholder) {
            View v = new View(parent.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return v;
        }
        return super.getDropDownView(position, convertView, parent);
    }
}
