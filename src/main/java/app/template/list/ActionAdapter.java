/*
 * Shows ActionItem entries as rows, each with a label and a click listener, all built from one
 * layout and one holder type. Callers fill the public actions list and must then call a notify
 * method, since the adapter sends no change events itself.
 */
package app.template.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.main.ui.template.list.holder.ActionHolder;
import app.main.ui.template.model.ActionItem;
import app.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

// checkstyle:off: HiddenField
public class ActionAdapter extends RecyclerView.Adapter {

	public final List<ActionItem> actions = new ArrayList<>();

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
		// This cast holds because onCreateViewHolder only ever builds ActionHolder instances.
		final ActionHolder ah = ( ActionHolder ) holder;
		final ActionItem action = actions.get( position );
		ah.labelText.setText( action.label );
		ah.actionView.setOnClickListener( action.clickListener );
	}

	@Override
	public int getItemCount() {
		return actions.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
		View v = DialogHelper.inflate( parent, R.layout.template_action_item, parent, false);
		return new ActionHolder( v );
	}
}
