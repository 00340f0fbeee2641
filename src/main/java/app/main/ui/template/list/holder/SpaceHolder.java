/*
 * Wraps an empty spacing row; only the item view itself is held, nothing is bound.
 */
package app.main.ui.template.list.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// checkstyle:off: HiddenField
public class SpaceHolder extends RecyclerView.ViewHolder {

	public SpaceHolder( View itemView ) {
		super( itemView );
	}
}
