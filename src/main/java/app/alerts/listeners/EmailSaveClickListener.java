package app.alerts.listeners;

import android.view.View;
import android.widget.EditText;

import com.dortevik.app.alerts.activity.ConfigureEmailActivity;

import app.resources.ResourceResolver;

/**
 * Click handler that hands the configure email fields to the activity
 */
public final class EmailSaveClickListener implements View.OnClickListener {

	/**
	 * Activity instance
	 */
	private final ConfigureEmailActivity activity;

	/**
	 * String recipient
	 */
	private final String recipient;

	/**
	 * String label
	 */
	private final String label;

	/**
	 * EditText primary edit field
	 */
	private final EditText primaryField;

	/**
	 * EditText secondary edit field
	 */
	private final EditText secondaryField;

	/**
	 * Resource resolver
	 */
	private final ResourceResolver alertSettings;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param recipient
	 * @param label
	 * @param primaryField
	 * @param secondaryField
	 * @param alertSettings
	 */
	public EmailSaveClickListener(final ConfigureEmailActivity activity, final String recipient, final String label, final EditText primaryField,
			final EditText secondaryField, final ResourceResolver alertSettings) {
		// Every value is fixed here for the life of the listener; only the text inside the two
		// fields can change afterwards.
		this.activity = activity;
		this.recipient = recipient;
		this.label = label;
		this.primaryField = primaryField;
		this.secondaryField = secondaryField;
		this.alertSettings = alertSettings;
	}

	@Override
	public final void onClick(final View v) {
		// The EditText views are passed, not their text, so the activity gets the fields as they
		// stand at the moment of the click.
		this.activity.saveEmailAddresses(this.recipient, this.label, this.primaryField, this.secondaryField, this.alertSettings, v);
	}

}
