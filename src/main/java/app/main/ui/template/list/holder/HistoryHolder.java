/*
 * Holds the three TextViews of a history row (title, value, detail), located by id once at
 * construction, using the same template ids as the other holders in this package.
 */
package app.main.ui.template.list.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

// checkstyle:off: HiddenField
public class HistoryHolder extends RecyclerView.ViewHolder {

	public final TextView titleText;
	public final TextView valueText;
	public final TextView detailText;

	public HistoryHolder( View itemView ) {
		super( itemView );
		titleText = itemView.findViewById( R.id.template_title );
		valueText = itemView.findViewById( R.id.template_value );
		detailText = itemView.findViewById( R.id.template_detail );
	}
}
