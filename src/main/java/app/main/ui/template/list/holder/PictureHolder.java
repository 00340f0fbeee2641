/*
 * Holds the title text, an enclosing container and the ImageView of a picture row, each found once
 * by id; container is typed as a plain View, so any widget kind can back it.
 */
package app.main.ui.template.list.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

// checkstyle:off: HiddenField
public class PictureHolder extends RecyclerView.ViewHolder {

	public final TextView titleText;
	public final View container;
	public final ImageView pictureView;

	public PictureHolder( View itemView ) {
		super( itemView );
		titleText = itemView.findViewById( R.id.template_title );
		container = itemView.findViewById( R.id.template_container );
		pictureView = itemView.findViewById( R.id.template_picture );
	}
}
