/*
 * Shows the actions placed in the public list as a vertical RecyclerView inside a bottom sheet.
 */
package app.main.ui.template;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.main.ui.template.model.ActionItem;
import app.template.list.ActionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet listing the actions of one footer group.
 */
public class ActionSheet extends BottomSheetDialogFragment {

	public final List<ActionItem> actions = new ArrayList<>();

	public RecyclerView recyclerView;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		recyclerView = new RecyclerView( inflater.getContext() );
		recyclerView.setLayoutManager( new LinearLayoutManager( inflater.getContext() ) );
		// The adapter copies the actions each time the view is created. Items added to the list
		// afterwards appear only when the view is next built.
		ActionAdapter adapter = new ActionAdapter();
		adapter.actions.addAll( actions );
		recyclerView.setAdapter( adapter );
		return recyclerView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the reference after the view is destroyed stops the fragment from keeping the
		// old view hierarchy alive.
		recyclerView = null;
	}
}
