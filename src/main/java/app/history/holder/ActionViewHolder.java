package app.history.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.image.ImageLoader;

/**
 * A row with a label, a value and an optional action icon at the end (e.g. a location's phone
 * number with a call icon).
 */
public class ActionViewHolder extends RecyclerView.ViewHolder {

    public final TextView label;
    public final TextView value;
    public final ImageView icon;

    public ActionViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.history_action_label);
        value = itemView.findViewById(R.id.history_action_value);
        icon = itemView.findViewById(R.id.history_action_icon);
    }

    public static ActionViewHolder create(ViewGroup parent) {
        return new ActionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_action, parent, false));
    }

    /** Loads the image named by the alias string resource; 0 clears the icon. */
    public void setIconResource(int aliasRes) {
        if (aliasRes == 0) {
            icon.setImageDrawable(null);
        } else {
            new ImageLoader().loadImage(icon, aliasRes);
        }
    }

    public void setIconVisible(boolean visible) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
