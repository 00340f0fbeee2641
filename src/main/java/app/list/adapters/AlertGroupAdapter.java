/*
 * Lists alert categories by name: BaseListAdapter inflates or reuses an alerts_group_item row and
 * calls bindView, which colours the row's single TextView and writes the category's name into it.
 */
package app.list.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.alerts.settings.AlertCategory;
import app.resources.ResourceResolver;

import java.util.List;

/**
 * Adapter showing alert groups by name.
 */

public class AlertGroupAdapter extends BaseListAdapter<AlertCategory> {

    public AlertGroupAdapter(List<AlertCategory> items) {
        super(items);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.alerts_group_item, parent, false);
    }

    @Override
    public void bindView(View view, AlertCategory item) {

        AlertCategory alertgroup = item;

        ResourceResolver rr = ResourceResolver.instance;
        TextView display = (TextView) view.findViewById(R.id.alertGroupItem);
        // The colour is applied on every bind, so reused rows also get the form label colour.
        display.setTextColor(rr.getColor2(R.string.alias_io_form_label_text_color_txt));
        display.setText(alertgroup.getName().toString());



    }
}
