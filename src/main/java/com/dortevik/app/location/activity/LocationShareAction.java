/*
 * Builds a plain-text description of a location, one part per line, and offers it to any app that
 * can send text. Name and address lines appear only when present; the map link built from the
 * coordinates is always last.
 */
package com.dortevik.app.location.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.dortevik.firstunited.R;

import java.util.Locale;

import api.model.location.LocationItem;
import app.resources.ResourceResolver;
import e.f.f.j.address.Address2;

/**
 * Shares a location as text (name, address and a map link) through the system share sheet.
 */
public class LocationShareAction {

    public final Activity activity;

    public LocationShareAction(Activity activity) {
        this.activity = activity;
    }

    public void share(LocationItem location) {
        // Without an activity there is nothing to start the chooser from; without a location there
        // is nothing to share.
        if (activity == null || location == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (location.name != null) {
            text.append(location.name).append('\n');
        }
        Address2 address = location.address;
        if (address != null) {
            if (address.street != null && !address.street.isEmpty()) {
                text.append(address.street).append('\n');
            }
            if (address.unit != null && !address.unit.isEmpty()) {
                text.append(address.unit).append('\n');
            }
            // A missing city, state or zip becomes an empty string rather than "null"; with no
            // state, city "A" and zip "B" give "A,  B".
            text.append(String.format(Locale.US, "%s, %s %s", nonNull(address.city), nonNull(address.state),
                    nonNull(address.zipCode))).append('\n');
        }
        text.append("http://maps.google.com/maps?q=").append(location.lat).append(',').append(location.lng);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The subject is set only when there is a name, so apps that use a subject line get none
        // otherwise.
        if (location.name != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, location.name);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(send,
                    ResourceResolver.instance.getTextValue(R.string.alias_locations_share_btn_txt)));
        } catch (ActivityNotFoundException ignored) {
            // No app can share text.
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
