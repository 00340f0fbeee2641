package app.directory.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.firstunited.R;

import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.model.product.Product;

/**
 * A simple adapter that takes an array of products and binds them to a list.
 * 
 */
public class DirectoryAdapter extends BaseAdapter {
    /** Data objects.*/
    public final Product[] rows;
    
    /** Determines if an image will be displayed. */
    public final boolean showImages;

    /**
     * Constructor.
     * 
     * @param rows Rows.
     * @param useImage True if an image will be shown.
     */
    public DirectoryAdapter(Product[] rows, boolean useImage) {
        // The array is kept as given, not copied. A null array makes getCount throw.
        this.rows = rows;
        showImages = useImage;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int position) {
        return rows[position];
    }

    @Override
    public long getItemId(int position) {
        return position; // We don't have IDs associated with data.
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryRowHolder holder;
        if (convertView == null) {
            // Inflate the row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.directory_list_row, null);
            convertView.setBackgroundColor(ResourceResolver.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));
            // One holder is made per inflated row and kept in the tag, so recycled rows reuse
            // their lookups.
            holder = new DirectoryRowHolder(convertView, showImages, parent.getContext());
            convertView.setTag(holder);
        }
        else {
            // A recycled row always carries a holder, because every row this adapter inflates gets
            // one above.
            holder = (DirectoryRowHolder) convertView.getTag();
        }

        // Set it up.
        Product row = rows[position];

        // Clear out any image left from a recycled row.
        holder.customerImage.setImageBitmap(null);

        // Load the text values.
        holder.name.setText(row.currency);
        holder.address.setText(row.id);
        holder.cityStateZip.setText(row.url);
        holder.phone.setText(row.category);

        // If we're showing the image, load it.
        if (holder.customerImage.getVisibility() != View.GONE && row.description != null && row.description.length() > 0) {
            ImageLoader.with(holder.context).load(ResourceResolver.instance.getLocalUri(row.description)).into(holder.customerImage);
        }

        return convertView;
    }
}
