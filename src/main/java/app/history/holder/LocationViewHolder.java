package app.history.holder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.image.ImageLoader;
import app.resources.ResourceResolver;

/**
 * A row of the location list: icon, name, address lines, type badge, distance and a menu button.
 */
public class LocationViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView name;
    public final TextView street;
    public final TextView secondLine;
    public final TextView thirdLine;
    public final View badge;
    public final TextView type;
    public final TextView distance;
    public final ImageLoader imageLoader = new ImageLoader();

    public LocationViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.location_row_icon);
        name = itemView.findViewById(R.id.location_row_name);
        street = itemView.findViewById(R.id.location_row_street);
        secondLine = itemView.findViewById(R.id.location_row_second_line);
        thirdLine = itemView.findViewById(R.id.location_row_third_line);
        badge = itemView.findViewById(R.id.location_row_badge);
        type = itemView.findViewById(R.id.location_row_type);
        distance = itemView.findViewById(R.id.location_row_distance);
    }

    public static LocationViewHolder create(ViewGroup parent) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_location, parent, false));
    }

    /**
     * Shows the loaded icon, tinted with the favorite colour for a favorite and left in its own
     * colours otherwise. A null drawable (failed load) leaves the view as it is.
     */
    public static void tintFor(boolean favorite, Drawable drawable, ImageView view) {
        if (drawable == null || view == null) {
            return;
        }
        Drawable icon = drawable.mutate();
        if (favorite) {
            icon.setColorFilter(ResourceResolver.instance.getColor2(R.string.alias_locations_favorite_btn_active_color),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.clearColorFilter();
        }
        view.setImageDrawable(icon);
    }
}
