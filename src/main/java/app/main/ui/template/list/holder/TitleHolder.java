/*
 * Holds a title row's title and value texts plus an accessory view, found by id once; the
 * accessory is a plain View, so its layout may use any widget there.
 */
package app.main.ui.template.list.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

// checkstyle:off: HiddenField
public class TitleHolder extends RecyclerView.ViewHolder {

	public final TextView titleText;
	public final TextView valueText;
	public final View accessoryView;

	public TitleHolder( View itemView ) {
		super( itemView );
		titleText = itemView.findViewById( R.id.template_title );
		valueText = itemView.findViewById( R.id.template_value );
		accessoryView = itemView.findViewById( R.id.template_accessory );
	}
}
