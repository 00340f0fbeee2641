/*
 * Holds the actions behind one footer button, with a fixed title, a style code, and an optional
 * label for its caption.
 */
package app.template.list;

import app.main.ui.template.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

// checkstyle:off: HiddenField
public class ActionGroup {

	public final String title;
	public String label;

	public final int style;

	public final List<ActionItem> entries = new ArrayList<>();

	public ActionGroup( final String title, final int style ) {
		this.title = title;
		this.style = style;
	}

	/**
	 * An explicit label wins, then the single entry's label, else the title; two entries and no
	 * label give the title.
	 */
	public String resolveLabel() {
		if ( this.label != null ) {
			return this.label;
		}

		if ( entries.size() == 1 ) {
			return entries.get( 0 ).label;
		}

		return title;
	}
}
