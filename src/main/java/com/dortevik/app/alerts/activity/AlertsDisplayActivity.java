/*
 * Lists the alerts of one type with email, SMS and push switches whose availability comes from
 * intent flags. Account and security alerts are requested from the service in onStart while the
 * adapter is empty; bill pay and card alerts are taken from the intent list. Toggling a channel
 * opens EnableAlertDialogFragment with the alert, the channel and this activity itself (hence
 * Serializable). Replies come back through onCallStartedExtras: action 5 loads the list, and
 * actions 6 and 10 clear the alert's channel flags. They then either replace the alert in place or
 * store the returned message in its note. The adapter's list is saved and restored across
 * recreation.
 */
package com.dortevik.app.alerts.activity;

import app.resources.ResourceResolver;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.dortevik.firstunited.R;

import app.requests.AlertSettingsRequest;
import app.requests.AlertsRequest;
import alerts.config.AlertTypeInfo;
import app.list.adapters.AlertListAdapter;
import app.list.adapters.AlertRowHolder;
import app.alerts.listeners.AlertsItemClickListener;
import app.navigation.BaseActivity;
import app.alerts.settings.AlertSettings;
import app.alerts.settings.AlertType;
import app.alerts.settings.NotificationChannel2;
import app.ui.util.UiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity handles the display of specific type of alerts
 */
public class AlertsDisplayActivity extends BaseActivity implements Serializable, AlertRowHolder.AlertToggleListener {

	public AlertListAdapter adapter;

	public AlertType alertType;

	@Override
	public void onAfterCreate(Bundle savedInstanceState) {

		setContentView(R.layout.alerts_list_view);

		// Get the alert type
		this.alertType = (AlertType) getIntent().getSerializableExtra(
				"com.dortevik.extra.ALERT_TYPE");

		// Get the contact information
		final boolean emailEnabled = getIntent().getBooleanExtra(
				"com.dortevik.extra.IS_EMAIL_ENABLED", false);
		final boolean smsEnabled = getIntent().getBooleanExtra(
				"com.dortevik.extra.IS_SMS_ENABLED", false);
		final boolean pushEnabled = getIntent().getBooleanExtra(
				"com.dortevik.extra.IS_PUSH_ENABLED", false);

		// Set the screen title
		CharSequence title;
		// Account alerts are titled with the account name and the formatted number joined by a
		// space. Types not matched here get no action bar title set.
		if (this.alertType.equals(AlertType.ACCOUNT)) {
			title = getIntent().getStringExtra("com.dortevik.extra.ACCOUNTNAME") + " "
					+ getIntent().getStringExtra("com.dortevik.extra.ACCOUNTNUMBER_FORMATTED");
			UiHelper.setupSimpleActionBar(this, title);
		} else if (this.alertType.equals(AlertType.SECURITY)) {
			title = AlertTypeInfo.forType(this.alertType).screenTitle;
			UiHelper.setupSimpleActionBar(this, title);
		} else if (this.alertType.equals(AlertType.BILLPAY)
				|| this.alertType== AlertType.CARD) {
			title = getIntent().getStringExtra("com.dortevik.extra.BILLPAYGROUP");
			UiHelper.setupSimpleActionBar(this, title);
		}

		// On recreation the adapter is rebuilt and filled from the saved "clean_data" list, so
		// onStart sees a non-empty adapter and skips a new request.
		if (savedInstanceState != null) {
			// This can be true if the activity is killed while in the background
			if (this.adapter == null) {
				// Create the adapter
				this.adapter = new AlertListAdapter(this,
						new ArrayList<AlertSettings>(), emailEnabled, smsEnabled,
						pushEnabled, AlertsDisplayActivity.this);
			}
			adapter.alerts.clear();
			adapter.alerts.addAll((List<AlertSettings>) savedInstanceState.getSerializable("com.dortevik.intent.extra.clean_data"));
			adapter.notifyDataSetChanged();
		} else {
			// Create the adapter
			adapter = new AlertListAdapter(this,
					new ArrayList<AlertSettings>(), emailEnabled,
					smsEnabled, pushEnabled,
					AlertsDisplayActivity.this);
		}


		// Set the list view adapter and listener
		final ListView listView = (ListView) findViewById(R.id.alerts_common_list);
		listView.setDivider(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		listView.setAdapter(adapter);
		// Scrolls to the top before focus is requested.
		listView.setSelection(0);
		listView.requestFocus();

		// Set the item click listener
		listView.setOnItemClickListener(new AlertsItemClickListener(this, this.adapter));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The cast needs adapter.alerts to be a Serializable List implementation when state is
		// saved.
		savedInstanceState.putSerializable("com.dortevik.intent.extra.clean_data",(Serializable)adapter.alerts);
	}

	/* Requests the alerts when the list is still empty, or shows the
	 * bill pay and card alerts passed in the intent.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Request the alerts from the service
		final String acctNum;

		if (this.alertType.equals(AlertType.ACCOUNT)) {
			acctNum = getIntent().getStringExtra("com.dortevik.extra.ACCOUNTNUMBER");
			// Runs only while the adapter is empty; if the service returns no alerts, every
			// onStart sends the request again.
			if(adapter.getCount()==0){
				this.callManager.executeCall(false, new AlertsRequest(this.alertType, acctNum), false);
			}
		} else if (this.alertType.equals(AlertType.SECURITY)) {
			if(adapter.getCount()==0) {
				this.callManager.executeCall(false, new AlertsRequest(this.alertType, ""), false);
			}
		} else if (this.alertType.equals(AlertType.BILLPAY)
				|| this.alertType== AlertType.CARD) {
			// Bill pay and card alerts are reloaded from the intent on every onStart, replacing
			// the adapter list; an empty list leaves the current contents alone.
			final List<AlertSettings> billPayList = (List<AlertSettings>) getIntent().getSerializableExtra("com.dortevik.extra.BILLPAYALERT");
			if (billPayList.size() > 0) {
				replaceAlert(this.adapter, billPayList, null);
			}
		}
	}

	/* Shows the changed alert in the list and sends it to the service. */
	public void showMarketingMessage(AlertSettings alert) {
		// Sets the display name and updates the row before sending, so the list shows the change
		// while the AlertSettingsRequest is in flight.
		alert.displayName = this.alertType.getDisplayName();
		this.replaceAlert(this.adapter, null, alert);
		this.callManager.executeCall(true, new AlertSettingsRequest(alert), false);
	}

	/**
	 * Only the first alert with a matching alertId gets the note; a null alert changes nothing.
	 */
	public final void updateAlertField(AlertListAdapter alertListAdapter,AlertSettings alert, String value) {
		if (alert != null) {
			final List<AlertSettings> alerts = alertListAdapter.alerts;
			for (AlertSettings noteAlert : alerts)
				if (noteAlert.alertId == alert.alertId) {
					noteAlert.note = value;
					break;
				}
			alertListAdapter.setAlerts(alerts);
		}
	}

	@Override
	public void onCallStartedExtras(int action, int status, Bundle extraData) {
		super.onCallStartedExtras(action, status, extraData);

		AlertSettings alert = null;
		if (action == 5) {

			if (status == 200) {
				final List<AlertSettings> alerts = (List<AlertSettings>) extraData.getSerializable("com.dortevik.intent.extra.ALERTS");
				for (AlertSettings aSetting : alerts) aSetting.displayName = alertType.getDisplayName();

				replaceAlert(this.adapter, alerts, null);

			} else if (status == 201) {

				final String msg = extraData.getString(Intent.EXTRA_TEXT);
				showErrorDialog(msg, true);

			}
		} else if (action == 6) {
			// response from the change fallible request

			final String msg = extraData.getString(Intent.EXTRA_TEXT);
			alert = (AlertSettings) extraData.getSerializable("com.dortevik.intent.extra.ALERT");

			// The channel flags are cleared before the status is checked, so both the 200 and 201
			// paths work with the reset alert.
			alert.readOnly = false;
			alert.smsEnabled = false;
			alert.pushEnabled = false;
			alert.emailEnabled = false;

			if (status == 200) {
				replaceAlert(this.adapter, null, alert);
				return;
			} else if (status != 201) {
				return;
			}
			// Reached only on status 201: the service message becomes the note of the matching row
			// instead of replacing the alert.
			updateAlertField(this.adapter,alert,msg);
		}
		else if (action == 10) {
			alert = (AlertSettings) extraData.getSerializable("com.dortevik.intent.extra.ALERT");

			alert.readOnly = false;
			alert.smsEnabled = false;
			alert.pushEnabled = false;
			alert.emailEnabled = false;

			if (status == 200) {

				replaceAlert(this.adapter, null, alert);

				// If none of the three channels is enabled, a 7000 ms snackbar offers to turn
				// email on. Its action sends a read-only copy with EMAIL enabled through
				// showMarketingMessage.
				if (!alert.isChannelEnabled(NotificationChannel2.EMAIL)
						&& !alert.isChannelEnabled(NotificationChannel2.SMS)
						&& !alert.isChannelEnabled(NotificationChannel2.PUSH)) {
					final String msg = ResourceResolver.instance.getTextValue(R.string.alias_alerts_no_deliverymethod_enabled_message_txt);
					final Snackbar snackbar = Snackbar.make(findContentView(), msg, 7000);
					final AlertSettings a = alert;
					snackbar.setAction(ResourceResolver.instance.getTextValue(R.string.alias_alerts_enable_emailalerts_message_txt),
							new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							final AlertSettings cpyAlert = new AlertSettings(a);
							cpyAlert.readOnly = true;
							cpyAlert.setChannelEnabled(NotificationChannel2.EMAIL, true);
							replaceAlert(adapter, null,
									cpyAlert);
							showMarketingMessage(cpyAlert);
						}
					});

					final int actionColor = ResourceResolver.instance.getColor2(R.string.alias_alerts_uservalue_text_color_txt);
					((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).
					getActionView().setTextColor(actionColor);
					snackbar.show();
					// Announces the same text after 200 ms.
					UiHelper.announceDelayed(findContentView(), ResourceResolver.instance.getTextValue(R.string.alias_alerts_no_deliverymethod_enabled_message_txt), 200L);
				}
				return;
			} else if (status != 201) {
				return;
			}
			final String msg = extraData.getString(Intent.EXTRA_TEXT);
			updateAlertField(this.adapter,alert,msg);
		}
	}

	/**
	 * Has two modes. With a non-null alert, the passed list is ignored and the entry with the same
	 * alertId is replaced at its position; if there is no match the alert goes to the front. For
	 * example, with ids [1,2,3] and alert id 2 it is reinserted at index 1, while id 9 lands at
	 * index 0. With a null alert, the given list is set as a whole.
	 */
	public void replaceAlert(final AlertListAdapter adapter, List<AlertSettings> alerts, final AlertSettings alert) {
		if (alert != null) {
			alerts = adapter.alerts;
			int index = 0;
			for (AlertSettings a : alerts) {
				if (a.alertId == alert.alertId) {
					index = alerts.indexOf(a);
					// Removing inside the loop is followed at once by break, so the iterator is
					// not advanced after the change.
					alerts.remove(a);
					break;
				}
			}
			alerts.add(index, alert);
		}
		adapter.setAlerts(alerts);
		adapter.notifyDataSetChanged();
	}

	public static void showEnableDialogFor(AlertsDisplayActivity alertsDisplayActivity, AlertSettings alert, final NotificationChannel2 channel) {
		alertsDisplayActivity.showEnableDialog(alert,channel);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCallStarted(final int actionId, final int viewId) {
		// Action 6 skips the base class's onCallStarted handling; all other actions go through it.
		if (actionId == 6) return;
		else super.onCallStarted(actionId, viewId);
	}

	@Override
	public void onToggle(final AlertSettings alert, final NotificationChannel2 channel) {
		showEnableDialog(alert,channel);
	}

	public final void showEnableDialog(final AlertSettings alert, final NotificationChannel2 channel) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("com.dortevik.extra.ALERT",alert);
		// The activity itself is put in the bundle as Serializable, which is why this class
		// implements Serializable.
		bundle.putSerializable("com.dortevik.extra.ACTIVITY_CLASS", AlertsDisplayActivity.this);
		bundle.putSerializable("com.dortevik.extra.ENABLE_ON_COMPLETE", channel);

		final EnableAlertDialogFragment enablefragment =
				new EnableAlertDialogFragment();
		enablefragment.setArguments(bundle);
		enablefragment.show(this.getSupportFragmentManager(), EnableAlertDialogFragment.TAG);
	}

}
