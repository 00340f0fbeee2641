/*
 * Wraps a separator row's view; there are no child views to look up or bind.
 */
package app.main.ui.template.list.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// checkstyle:off: HiddenField
public class SeparatorHolder extends RecyclerView.ViewHolder {

	public SeparatorHolder( View itemView ) {
		super( itemView );
	}
}
