/*
 * Holds the label text and the action view of one template action row; both are looked up once by
 * id when the holder is created.
 */
package app.main.ui.template.list.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

// checkstyle:off: HiddenField
public class ActionHolder extends RecyclerView.ViewHolder {

	public final TextView labelText;
	public final View actionView;

	public ActionHolder( View itemView ) {
		super( itemView );
		labelText = itemView.findViewById( R.id.template_action_label );
		actionView = itemView.findViewById( R.id.template_action );
	}
}
