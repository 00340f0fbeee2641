/*
 * Caches the seven TextViews of a multiline row, from title down to footnote, found by id once
 * when the holder is built. Each field is final, so the holder always points at the same views; an
 * id the inflated layout lacks leaves that field null, which a binder has to check before setting
 * text.
 */
package app.main.ui.template.list.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

// checkstyle:off: HiddenField
public class MultilineHolder extends RecyclerView.ViewHolder {

	public final TextView titleText;
	public final TextView valueText;
	public final TextView detailText;
	public final TextView noteText;
	public final TextView extraText;
	public final TextView remarkText;
	public final TextView footnoteText;

	public MultilineHolder( View itemView ) {
		super( itemView );
		titleText = itemView.findViewById( R.id.template_title );
		valueText = itemView.findViewById( R.id.template_value );
		detailText = itemView.findViewById( R.id.template_detail );
		noteText = itemView.findViewById( R.id.template_note );
		extraText = itemView.findViewById( R.id.template_extra );
		remarkText = itemView.findViewById( R.id.template_remark );
		footnoteText = itemView.findViewById( R.id.template_footnote );
	}
}
