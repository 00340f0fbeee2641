package app.directory.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.resources.ResourceResolver;

/**
 * Row view holder that is cached by DirectoryAdapter.
 * 
 */
public class DirectoryRowHolder {
    /** Context used to load the row image. */
    public final Context context;

    /** Image for the row. */
    public final ImageView customerImage;

    /** Text label for the row. */
    public final TextView name;

    /** Text label for the row. */
    public final TextView address;
 
    /** Text label for the row. */
    public final TextView cityStateZip;

    /** Text label for the row. */
    public final TextView phone;

    /**
     * Constructor.
     * 
     * @param row View for the row.
     * @param useImage True if the image should show.
     * @param context Context used to load the row image.
     */
	public DirectoryRowHolder(View row, boolean useImage, Context context) {
    	
    	
        // The holder looks up each view once, so a recycled row skips repeated findViewById calls.
        customerImage = (ImageView) row.findViewById(R.id.customer_image);

        name = (TextView) row.findViewById(R.id.name);

        // Each call colors the previous label and finds the next one.
        address = (TextView) DialogHelper.applyTextColorAndFind(ResourceResolver.instance, R.string.alias_locations_storenamecolor_txt, name, row, R.id.address1);
 
        // The name label takes the store-name color; the address, city/state/zip and phone labels
        // take the store-data color.
        cityStateZip = (TextView) DialogHelper.applyTextColorAndFind(ResourceResolver.instance, R.string.alias_locations_storedatacolor_txt, address, row, R.id.city_state_zip);

        phone = (TextView) DialogHelper.applyTextColorAndFind(ResourceResolver.instance, R.string.alias_locations_storedatacolor_txt, cityStateZip, row, R.id.phone);
        // Phone is the last label and has no next view to find, so it is colored with the plain
        // call.
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_locations_storedatacolor_txt, phone); 
        
        // GONE also removes the image's space from the row. The adapter reads this visibility to
        // decide whether to load an image.
        customerImage.setVisibility(useImage ? View.VISIBLE : View.GONE); // We might not use this.
        this.context = context;
    }
}
