package app.list.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortevik.app.alerts.view.AlertTypeRow;
import com.dortevik.firstunited.R;

import alerts.config.AlertTypeInfo;
import app.alerts.settings.AlertType;

import java.io.Serializable;

public class AlertTypeAdapter extends ArrayAdapter<AlertType> implements Serializable {
    // Constructor
    public AlertTypeAdapter(Context context) {
        // Resource id 0 is never used to inflate anything, because getView below is overridden and
        // inflates its own layout.
        super(context, 0);

        // Add the alert types that have delivery options
        for (AlertType alertType : AlertTypeInfo.typesWithDeliveryOptions()) {
            add(alertType);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Create a new view from template
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.alerts_configure_alerts_list_item, null);
        }

        // Get the data item for this position
        final AlertType alertType = getItem(position);

        // The layout's root must be an AlertTypeRow, or this cast throws ClassCastException.
        AlertTypeRow alertTypeRow = (AlertTypeRow) convertView;

        // Lookup view for data population
        TextView tvName = alertTypeRow.label;

        // Populate the data into the template view using the data object
        tvName.setText(AlertTypeInfo.forType(alertType).label);

        // Return the completed view to render on screen
        return convertView;
    }
}
