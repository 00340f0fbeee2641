/*
 * Backs a list of one day's delivery options with Android's two-line list rows. The first line
 * shows the option's name with its formatted fee, and the second shows its delivery date in the
 * default locale's medium style.
 */
package app.core.ui.calendar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.data.model.calendar.DeliveryOption;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Lists the delivery options of one day: each by its name and fee, and the date it arrives.
 */
public class DeliveryOptionAdapter extends BaseAdapter {

    /**
     * Never null: the constructor puts an empty list in place of null.
     */
    public final ArrayList<DeliveryOption> options;

    public DeliveryOptionAdapter(ArrayList<DeliveryOption> options) {
        // With a null list, getCount returns 0 and the list shows no rows.
        this.options = options != null ? options : new ArrayList<DeliveryOption>();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public DeliveryOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list order and are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise the platform's simple_list_item_2 layout is inflated
        // without attaching it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        DeliveryOption option = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(option.name + " (" + option.formattedFee() + ")");
        ((TextView) row.findViewById(android.R.id.text2)).setText(option.deliveryDate == null ? null
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(option.deliveryDate));
        // An option with no delivery date gets null as its second line, which clears any text left
        // by a recycled row.
        return row;
    }
}
