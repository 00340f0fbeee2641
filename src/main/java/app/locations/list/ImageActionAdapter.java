/*
 * Binds LocationContact items to action rows that show a label and a value, plus an icon for phone
 * and email contacts. The data list must hold only LocationContact items, or the cast in
 * bindViewHolder throws.
 */
package app.locations.list;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import api.model.location.LocationContact;
import app.ui.util.UiHelper;
import app.history.HistoryListAdapter;
import app.history.holder.ActionViewHolder;

import java.util.List;

public class ImageActionAdapter extends HistoryListAdapter {

    public ImageActionAdapter(List data) {
        super(data);
        this.itemType = ItemType.IMAGE_ACTION;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        LocationContact contact = (LocationContact) item;
        ActionViewHolder vh = (ActionViewHolder) holder;
        // A value equal to the text "null", or an empty one, counts as absent, and then the label
        // is shown alone. Otherwise the label gets a colon and a space, e.g. "Phone: ".
        if (contact.getValue().equals("null") || contact.getValue().toString().isEmpty()) {
            vh.label.setText(contact.getLabel());
        }
        else vh.label.setText(String.format(UiHelper.getLocale(), "%s: ", contact.getLabel()));
        // Clearing an absent value keeps a recycled row from showing an earlier contact's value.
        if (!contact.getValue().equals("null")) vh.value.setText(contact.getValue());
        else vh.value.setText("");
        switch (contact.type) {
            case PHONE:
                vh.icon.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_locations_call_btn_txt));
                vh.setIconResource(R.string.alias_phone_btn_img);
                vh.setIconVisible(true);
                break;
            case EMAIL:
                vh.icon.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_locations_email_prompt_txt));
                vh.setIconResource(R.string.alias_email_btn_img);
                vh.setIconVisible(true);
                break;
            default:
                // Other types reset the icon and hide it, so a recycled row does not keep a
                // previous phone or email icon.
                vh.setIconResource(0);
                vh.setIconVisible(false);
                break;
        }
    }
}
