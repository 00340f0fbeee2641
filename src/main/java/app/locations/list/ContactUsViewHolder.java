package app.locations.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.resources.ResourceResolver;

/**
 * Holds a contact-us row's icon and label views so they are looked up once per inflated row. The
 * label is colored when the holder is created.
 */
public class ContactUsViewHolder {
    public final ImageView icon;
    public final TextView label;

    public ContactUsViewHolder(View view)
    {
        icon = (ImageView) view.findViewById(R.id.i_1);
        label = (TextView) view.findViewById(R.id.tv_label);
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_contactus_contactnamecolor_txt, label);
    }
}
