/*
 * Handles a tap on a location contact row. A phone contact opens the dialer with its number, and
 * an email contact opens an app chooser for a mailto intent. Any other contact type does nothing.
 * The context used to start activities is taken from the owning ContactGroupBinder.
 */
package app.locations.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import api.model.location.LocationContact;
import app.history.listener.ItemClickListener;

import java.util.List;

public class ContactActionHandler implements ItemClickListener<LocationContact> {

    public final ContactGroupBinder owner;

    public ContactActionHandler(ContactGroupBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(List<LocationContact> data, int position) {
        LocationContact contact = data.get(position);
        Context context = owner.context;
        switch (contact.type) {
            case PHONE:
                // Formats the number for the US region. formatNumber returns null when it cannot
                // format, and in that case the raw value is dialed as given.
                String number = PhoneNumberUtils.formatNumber(contact.getValue().toString(), "US");
                if (number == null) number = contact.getValue().toString();
                context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + number)));
                break;
            case EMAIL:
                // The address is passed as the scheme-specific part of a mailto URI with no
                // fragment.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.getValue().toString(), null));
                context.startActivity(Intent.createChooser(intent, ResourceResolver.instance.getTextValue(R.string.alias_locations_email_prompt_txt)));
                break;
        }
    }
}
