/*
 * Keeps three footer buttons, each driven by one ActionGroup from a fixed list of three. Adding an
 * action, or inflating the footer, rebinds all three buttons. A button is hidden when its group is
 * empty, runs the action directly when there is one, and opens a bottom sheet listing all of them
 * when there are several. The fragment manager is held only weakly.
 */
package app.template.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.idling.AppContext;
import app.main.ui.template.ActionSheet;
import app.main.ui.template.model.ActionItem;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

// checkstyle:off: HiddenField
public class FooterBinder {
	/**
	 * Positions 0, 1 and 2 are the indexes addAction takes and refreshButtons binds, in that
	 * order, to the other, main and more buttons; the second argument is the style code that
	 * bindGroup reads.
	 */
	public final List<ActionGroup> actionGroups = Arrays.asList(
			new ActionGroup( ResourceResolver.instance.getTextValue( R.string.alias_template_review_image_accessibility_txt ), 2 ),
			new ActionGroup( ResourceResolver.instance.getTextValue( R.string.alias_template_delete_accessibility_txt ), 1 ),
			new ActionGroup( ResourceResolver.instance.getTextValue( R.string.alias_template_edit_accessibility_txt ), 0 )
	);

	public MaterialButton mainButton;
	public MaterialButton moreButton;

	public final WeakReference<FragmentManager> hostRef;

	public View otherButton;

	public View shadowView;

	public FooterBinder( FragmentManager host ) {
		// Throws NullPointerException right away if the app context is not yet available.
		Objects.requireNonNull( AppContext.get() );
		hostRef = new WeakReference<>( host );
	}

	public void addAction( ActionItem action, final int index ) {
		// An index of 3 or more is dropped without error.
		if ( index >= actionGroups.size() ) {
			return;
		}
		actionGroups.get( index ).entries.add( action );
		refreshButtons();
	}

	public final void bindGroup( final ActionGroup group, final View button, final View shadowView ) {
		button.setVisibility( group.entries.isEmpty() ? View.GONE : View.VISIBLE );
		// Several entries open a sheet, one entry uses its own listener, and no entries set the
		// listener to null.
		button.setOnClickListener( (
				group.entries.size() > 1
						? v -> {
							ActionSheet sheet = new ActionSheet();
							List<ActionItem> entries = group.entries;
							sheet.actions.clear();
							sheet.actions.addAll( entries );
							RecyclerView list = sheet.recyclerView;
							if ( list != null ) {
								ActionAdapter adapter = ( ActionAdapter ) list.getAdapter();
								List<ActionItem> actions = sheet.actions;
								adapter.actions.clear();
								adapter.actions.addAll( actions );
								adapter.notifyDataSetChanged();
							}
							sheet.show(hostRef.get(), "bottom_sheet");
						}:
						( group.entries.isEmpty()
								? null:
								group.entries.get( 0 ).clickListener
						)
				)
		);
		// Styles 0 and 1 use the preset positive and negative looks; style 2 takes its colours
		// from the first entry and also switches the shadow view, which only the first group
		// receives.
		switch ( group.style ) {
			case 0:
				UiHelper.stylePositiveFooterButton((MaterialButton) button, group.resolveLabel() );
				break;
			case 1:
				UiHelper.styleNegativeFooterButton((MaterialButton) button, group.resolveLabel() );
				break;
			case 2: {
				if (group.entries != null && group.entries.size() >= 1) {
					UiHelper.styleButton((MaterialButton) button, group.resolveLabel(),group.entries.get( 0 ).primaryColor,group.entries.get( 0 ).secondaryColor );
				}
				if (shadowView != null) {
					if (!group.entries.isEmpty()) {
						shadowView.setVisibility( View.VISIBLE );
					} else {
						shadowView.setVisibility( View.GONE );
					}
				}
			}
			break;
			default:
		}
	}

	public View inflateFooter(LayoutInflater inflater, ViewGroup container) {
		View result = inflater.inflate(R.layout.template_footer, container, false);
		mainButton = result.findViewById(R.id.action_main );
		moreButton = result.findViewById(R.id.action_more);
		otherButton = result.findViewById(R.id.action_other_btn );
		shadowView = result.findViewById(R.id.shadow);
		// The shadow stays hidden until the style-2 group has at least one entry.
		shadowView.setVisibility( View.GONE );
		refreshButtons();
		return result;
	}

	public final void refreshButtons() {
		// Nothing is bound until inflateFooter has found the buttons; actions added before that
		// are applied when the footer is inflated.
		if ( mainButton == null || moreButton == null || otherButton == null ) {
			return;
		}
		bindGroup(actionGroups.get( 0 ), otherButton, shadowView );
		bindGroup(actionGroups.get( 1 ), mainButton, null );
		bindGroup(actionGroups.get(2 ), moreButton, null );
	}
}
