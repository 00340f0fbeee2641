/*
 * Binds LocationItem entries to location rows showing name, address, type, distance and an icon.
 * The address takes two or three lines depending on whether a unit is present. The icon image and
 * its tint both depend on the favorite flag.
 */
package app.locations.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import api.model.location.LocationItem;
import e.f.f.j.address.Address2;
import app.ui.util.UiHelper;
import app.history.HistoryListAdapter;
import app.history.holder.LocationViewHolder;

import java.util.List;

public class LocationAdapter extends HistoryListAdapter {

    public LocationAdapter(List items) {
        super(items);
        this.itemType = ItemType.LOCATION;
    }

    /** Shows the given locations (same as setItems). */
    public void setLocations(List locations) {
        setItems(locations);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        LocationItem location = (LocationItem) item;
        LocationViewHolder vh = (LocationViewHolder) holder;
        vh.name.setText(location.name.toString());
        Address2 address = location.address;
        vh.street.setText(address.street);
        String second = String.format(UiHelper.getLocale(), "%s, %s %s", address.city, address.state, address.zipCode);
        // Without a unit, the second line holds "city, state zip" and the third line is hidden but
        // keeps its space. With a unit, the unit takes the second line and the city line moves to
        // the third.
        if (address.unit == null || address.unit.isEmpty()) {
            vh.secondLine.setText(second);
            vh.thirdLine.setVisibility(View.INVISIBLE);
        } else {
            vh.secondLine.setText(address.unit);
            vh.thirdLine.setVisibility(View.VISIBLE);
            vh.thirdLine.setText(second);
        }
        // Favorite is checked first: a favorite ATM shows the favorite image. A non-favorite ATM
        // shows the ATM image, and every other type shows the branch image.
        int res = location.favorite ? R.string.alias_favorite_btn_img :
                location.type == LocationItem.LocationType.ATM ? R.string.alias_locations_atm_img :
                R.string.alias_locations_branch_img;
        // Copied to a local so the tint lambda captures the value at bind time.
        boolean favorite = location.favorite;
        vh.imageLoader.loadInto(vh.icon, (ctx, state) -> LocationViewHolder.tintFor(favorite, ctx, state), res);
        vh.badge.setVisibility(View.VISIBLE);
        vh.type.setText(location.type.name());
        // Distance is printed with two decimals in the app locale, e.g. 1.5 becomes "1.50 mi
        // away".
        vh.distance.setText(String.format(UiHelper.getLocale(), "%.2f mi away", location.distance));
    }
}
