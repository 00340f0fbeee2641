/*
 * Holds one batch row's name and description text views, both found once per inflated row and
 * tinted with the same resolved color.
 */
package app.batch.list;

import android.view.View;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Created only when a row is inflated, then reused through the view tag.
 */
public class BatchViewHolder {
	public final TextView name;
	public final TextView description;


	public BatchViewHolder(View row) {
		name = (TextView) row.findViewById(R.id.batch_name);
		name.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt));
		description = (TextView) row.findViewById(R.id.description);
		description.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt));
	}
}
