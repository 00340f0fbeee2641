/*
 * Turns a set of builder choices into a fixed footer action: a type, a label, a click listener and
 * two resolved colors. Each value comes from an explicit builder field when one is set, and
 * otherwise from the defaults of its ActionType. An ActionItem can also serve as its own builder:
 * its setters write into a private draft, and build() turns that draft into a new item.
 */
package app.main.ui.template.model;

import android.view.View;

import app.resources.ResourceResolver;

import com.dortevik.firstunited.R;

/**
 * One action of a details screen footer: its label, colors and click handler.
 */
// checkstyle:off: HiddenField
public class ActionItem {

	public final ActionType type;
	public final String label;
	public final View.OnClickListener clickListener;
	/**
	 * Background color value; secondaryColor holds the label color.
	 */
	public final Integer primaryColor;
	public final Integer secondaryColor;

	/**
	 * Screens may also fill an ActionItem like a builder: new ActionItem(), setType/setLabel,
	 * onClickListener, then build() gives the finished item.
	 */
	public View.OnClickListener onClickListener;
	/**
	 * The builder the setters write into; an item returned by build() keeps this same draft.
	 */
	private final ActionButtonBuilder draft;

	/**
	 * Starts from a fresh builder, so this item already carries CONFIRM's default label and
	 * colors.
	 */
	public ActionItem() {
		this( new ActionButtonBuilder() );
	}

	/**
	 * Changes only the draft, because this item's fields are final; the new type appears only in
	 * the item build() returns.
	 */
	public ActionItem setType( ActionType type ) {
		draft.setType( type );
		return this;
	}

	public ActionItem setLabel( int labelRes ) {
		draft.setLabel( labelRes );
		return this;
	}

	/**
	 * A null onClickListener leaves the draft's value untouched; a set one still ranks below the
	 * draft's clickListener.
	 */
	public ActionItem build() {
		if ( onClickListener != null ) {
			draft.onClickListener = onClickListener;
		}
		return new ActionItem( draft );
	}

	public ActionItem( ActionButtonBuilder builder ) {
		this.draft = builder;
		this.type = builder.type;
		// Label wins over text, and the type's default label is looked up only when both are null.
		this.label = builder.label != null ? builder.label : builder.text != null ? builder.text
				: ResourceResolver.instance.getTextValue( builder.type.labelRes );
		// The first non-null of clickListener, onClickListener, listener and onClick is used; if
		// all are null, clickListener stays null.
		View.OnClickListener listener = builder.clickListener;
		listener = listener != null ? listener : builder.onClickListener;
		listener = listener != null ? listener : builder.listener;
		this.clickListener = listener != null ? listener : builder.onClick;
		// An explicit backgroundColor wins; otherwise the type's color resource is resolved here,
		// so the item holds a color value, not a resource id.
		this.primaryColor = builder.backgroundColor != null ? builder.backgroundColor
				: ResourceResolver.instance.getColor2( builder.type.backgroundColorRes );
		this.secondaryColor = builder.labelColor != null ? builder.labelColor
				: ResourceResolver.instance.getColor2( builder.type.labelColorRes );
	}

	/**
	 * The kind of an action; it gives the default label and colors.
	 */
	public enum ActionType {
		/**
		 * The boolean picks the positive or negative footer colors; DELETE and DENY get the
		 * negative ones.
		 */
		CONFIRM( R.string.alias_global_usermsgbuttonconfirm_txt, true ),
		DELETE( R.string.alias_global_delete_button_label_txt, false ),
		EDIT( R.string.alias_global_edit_button_label_txt, true ),
		PAY( R.string.alias_template_pay_button_label_txt, true ),
		RECURRENCE( R.string.alias_template_recurrence_button_label_txt, true ),
		REMINDER( R.string.alias_template_reminder_button_label_txt, true ),
		DENY( R.string.alias_global_deny_button_label_txt, false ),
		REVIEW_IMAGE( R.string.alias_template_review_image_button_label_txt, true );

		public final int labelRes;
		public final int backgroundColorRes;
		public final int labelColorRes;

		ActionType( int labelRes, boolean positive ) {
			this.labelRes = labelRes;
			this.backgroundColorRes = positive ? R.string.alias_io_form_positive_footer_button_background_color_txt
					: R.string.alias_io_form_negative_footer_button_background_color_txt;
			this.labelColorRes = positive ? R.string.alias_io_form_positive_footer_button_text_color_txt
					: R.string.alias_io_form_negative_footer_button_text_color_txt;
		}
	}

	/**
	 * Public fields may also be set directly, and the setters only add resource resolution. The
	 * several label and listener fields are alternatives that the ActionItem constructor picks
	 * among.
	 */
	public static class ActionButtonBuilder {

		/**
		 * Defaults to CONFIRM, so an untouched builder yields the confirm label and the positive
		 * colors.
		 */
		public ActionType type = ActionType.CONFIRM;
		public String label;
		public String text;
		public View.OnClickListener clickListener;
		public View.OnClickListener onClickListener;
		public View.OnClickListener listener;
		public View.OnClickListener onClick;
		public Integer backgroundColor;
		public Integer labelColor;

		public ActionButtonBuilder setType( ActionType type ) {
			this.type = type;
			return this;
		}

		public ActionButtonBuilder setActionType( ActionType type ) {
			return setType( type );
		}

		public ActionButtonBuilder setStyle( ActionType type ) {
			return setType( type );
		}

		/**
		 * @param labelRes an alias string resource of the label text
		 */
		public ActionButtonBuilder setLabel( int labelRes ) {
			// Resolved to text at once; it then overrides both text and the type's default label.
			this.label = ResourceResolver.instance.getTextValue( labelRes );
			return this;
		}

		public ActionButtonBuilder setTitle( int labelRes ) {
			return setLabel( labelRes );
		}

		public ActionButtonBuilder setTextRes( int labelRes ) {
			return setLabel( labelRes );
		}

		public ActionButtonBuilder setTextResource( int labelRes ) {
			return setLabel( labelRes );
		}

		/**
		 * @param colorRes an alias string resource of the color
		 */
		public ActionButtonBuilder setBackgroundColor( int colorRes ) {
			// Resolved to a color value immediately; it overrides the type's background color.
			this.backgroundColor = ResourceResolver.instance.getColor2( colorRes );
			return this;
		}

		public ActionButtonBuilder setLabelColor( int colorRes ) {
			this.labelColor = ResourceResolver.instance.getColor2( colorRes );
			return this;
		}

		/**
		 * Each call creates a new item from the builder's current field values.
		 */
		public ActionItem build() {
			return new ActionItem( this );
		}
	}

	/** Another name of ActionButtonBuilder (PersonToPersonSubmitPayment). */
	public static class Builder extends ActionButtonBuilder {
	}

	/** The action kinds as constants of ActionItem itself (ActionItem.DELETE is ActionType.DELETE). */
	public static final ActionType CONFIRM = ActionType.CONFIRM;
	public static final ActionType DELETE = ActionType.DELETE;
	public static final ActionType EDIT = ActionType.EDIT;

	/** The action kinds under another name: ActionItem.Style.CONFIRM is ActionType.CONFIRM. */
	public interface Style extends Type {
	}

	/** The action kinds under another name: ActionItem.Type.CONFIRM is ActionType.CONFIRM. */
	public interface Type {
		ActionType CONFIRM = ActionType.CONFIRM;
		ActionType DELETE = ActionType.DELETE;
		ActionType EDIT = ActionType.EDIT;
		ActionType PAY = ActionType.PAY;
		ActionType RECURRENCE = ActionType.RECURRENCE;
		ActionType REMINDER = ActionType.REMINDER;
		ActionType DENY = ActionType.DENY;
		ActionType REVIEW_IMAGE = ActionType.REVIEW_IMAGE;
	}
}
