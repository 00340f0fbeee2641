/*
 * Shows a list of alert groups for one AlertType taken from the launching intent, and opens the
 * chosen entry. Contact settings (ContactInfo) come from saved state, the intent, or a request,
 * and must be set before loadAlerts runs. loadAlerts turns them into the email, SMS and push flags
 * that every opened screen receives. Account alerts list the eligible accounts from app config,
 * and bill pay groups arrive through onCallStartedExtras. Card groups come either from a category
 * passed in the intent or from an Rx request chain. Choosing a nested card category opens another
 * instance of this activity; every other choice opens AlertsDisplayActivity.
 */
package com.dortevik.app.alerts.activity;

import app.resources.ResourceResolver;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.requests.AlertsContactInfoRequest;
import app.requests.AlertsRequest;
import alerts.config.AlertTypeInfo;
import app.list.adapters.AccountItemAdapter;
import app.list.adapters.AlertGroupAdapter;
import app.list.adapters.BaseListAdapter;
import app.alerts.listeners.AlertGroupsLoadHandler;
import app.alerts.listeners.AlertGroupsMapper;
import app.alerts.listeners.AlertItemFieldMapper;
import app.alerts.listeners.ErrorResultHandler;
import app.navigation.BaseActivity;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import app.alerts.settings.AlertCategory;
import app.alerts.settings.AlertSettings;
import app.alerts.settings.AlertType;
import app.alerts.settings.ContactInfo;
import app.alerts.settings.DescribedAlertCategory;
import app.alerts.settings.NotificationChannel2;
import app.alerts.settings.PlainAlertCategory;
import app.alerts.settings.ValueAlertCategory;
import app.core.api.model.response.ObjectResponse;
import app.ui.util.UiHelper;
import app.core.util.errors.UnknownCategoryException;

import rx.functions.Action1;
import rx.functions.Actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity shows alert category groups for alerts
 * 
 * 
 * 
 */
public class AlertGroupsDisplayActivity extends BaseActivity {

	public AlertType alertType;

	public ContactInfo alertConfig;

	public boolean emailEnabled;
	public boolean smsEnabled;
	public boolean pushEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerts_list_view);

		this.alertType = (AlertType) getIntent().getSerializableExtra(
				"com.dortevik.extra.ALERT_TYPE");

		// Saved state wins over the intent, so contact info fetched by the request below survives
		// recreation through onSaveInstanceState.
		this.alertConfig = (ContactInfo) (savedInstanceState != null ?
				savedInstanceState.getSerializable("com.dortevik.extra.ALERT_CONFIG")
				: getIntent().getSerializableExtra("com.dortevik.extra.ALERT_CONFIG"));

		if (this.alertConfig != null) {
			loadAlerts();
		} else {
			// Errors go to errorAction through doOnError; the empty onError action in subscribe
			// keeps RxJava from throwing OnErrorNotImplementedException.
			this.callManager.getOrRunCall(new AlertsContactInfoRequest(), false, null)
					.compose(this.bindToLifecycle())
					.doOnError(errorAction)
					.subscribe(new Action1() {
						@Override
						public void call(Object result) {
							ObjectResponse response = (ObjectResponse) result;
							if (response.isSuccess()) {
								alertConfig = (ContactInfo) response.data;
								loadAlerts();
							} else {
								// On a failed response alertConfig stays null and loadAlerts is
								// not called, so the list stays empty.
								showLoadError(AlertGroupsDisplayActivity.this,
										response.getErrorMessage());
							}
						}
					}, Actions.empty()); // an error is already shown to the user by errorAction above
		}
	}

	/**
	 * Requires alertConfig and alertType to be non-null. Types other than ACCOUNT, BILLPAY and
	 * CARD still get their channel flags, but no list is filled.
	 */
	public final void loadAlerts() {
		final TextView textView = (TextView) findViewById(R.id.sub_header_txt);
		textView.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_alerts_subheader_background_color_txt));
		textView.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_alerts_subheader_text_color_txt).intValue());

		final AlertTypeInfo alertTypeInfo = AlertTypeInfo
				.forType(this.alertType);

		// Each flag needs both the contact-side condition and the type's support for that channel;
		// for example, hasContact() true but EMAIL unsupported gives emailEnabled false.
		emailEnabled = alertConfig.hasContact()
				&& alertTypeInfo
				.supportsDelivery(NotificationChannel2.EMAIL);

		smsEnabled = alertConfig.isRestricted()
				&& alertTypeInfo
				.supportsDelivery(NotificationChannel2.SMS);

		pushEnabled = alertConfig.locked
				&& alertTypeInfo
				.supportsDelivery(NotificationChannel2.PUSH);

		// Get the alerts by category and show the sub-header
		// for account alerts.
		if (this.alertType.equals(AlertType.ACCOUNT)) {
			final List<AccountDetails2> accounts = App.sharedInstance.appConfig
					.getByTypeForAll(AccountFeature.ALL);

			List<AccountDetails2> eligibleAccounts = new ArrayList<>();
			// Only accounts whose eligible flag is set are listed.
			for (AccountDetails2 acct : accounts) if (acct.eligible) eligibleAccounts.add(acct);

			textView.setVisibility(View.VISIBLE);
			textView.setText(ResourceResolver.instance
					.getTextValue(R.string.alias_alerts_select_account_subheader_txt));

			// show error message if not elibgible accounts found.
			if (eligibleAccounts.isEmpty()) {
				// The dialog does not stop the flow: populateList still runs and shows an empty
				// list.
				this.showErrorDialog(ResourceResolver.instance.getTextValue(R.string.alias_alerts_erroraccounteligibility_txt), true);
			}

			populateList(eligibleAccounts, null);

		} else if (this.alertType.equals(AlertType.BILLPAY)) {

			// Nothing is subscribed here; the groups are put in the list only when
			// onCallStartedExtras receives action 5 with status 200.
			this.callManager.executeCall(false, new AlertsRequest(this.alertType, ""), false);

		} else if (this.alertType == AlertType.CARD) {
			populateCardAlertGroups();
		}
	}

	/**
	 * Populates the card alert groups
	 */
	private void populateCardAlertGroups() {
		// This extra is set by the card branch of the item click below, so nested card screens
		// reuse the child categories and send no request.
		if (getIntent().hasExtra("com.dortevik.extra.CARD_ALERT_GROUP")) { // pulled in cached groups
			DescribedAlertCategory accountTypesAlertCategory = (DescribedAlertCategory) getIntent().getSerializableExtra("com.dortevik.extra.CARD_ALERT_GROUP");
			populateList(accountTypesAlertCategory.children, accountTypesAlertCategory);

		} else { // need to hit the service
			// Each response passes ErrorResultHandler and AlertItemFieldMapper, is flattened by
			// AlertGroupsMapper into categories, and only DescribedAlertCategory items are kept.
			// All of them are collected into one list for AlertGroupsLoadHandler.
			this.callManager
					.getOrRunCall(new AlertsRequest(this.alertType, null), false, null)
					.compose(this.bindToLifecycle())
					.doOnNext(new ErrorResultHandler(this))
					.map(new AlertItemFieldMapper(this))
					.doOnError(errorAction)
					.flatMap(new AlertGroupsMapper(AlertGroupsDisplayActivity.this))
					.ofType(DescribedAlertCategory.class)
					.toList()
					.subscribe(new AlertGroupsLoadHandler(AlertGroupsDisplayActivity.this), Actions.empty()); // an error is already shown by errorAction
		}
	}

	/**
	 * Shows the general error text whatever the throwable is; the cause is not shown to the user.
	 */
	public final Action1<Throwable> errorAction =
			new Action1<Throwable>()
	{
		@Override
		public void call(final Throwable e) {
			final String msg = ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgerrorgeneral1_txt);
			showError(AlertGroupsDisplayActivity.this,msg);
		}
	};

	/**
	 * showError, showLoadError and showGroupsError are identical except for their names; each
	 * shows msg in an error dialog.
	 */
	public static void showError(AlertGroupsDisplayActivity activity, String msg) {
		activity.showErrorDialog(msg, true);
	}

	public static void showLoadError(AlertGroupsDisplayActivity activity, String msg) {
		activity.showErrorDialog(msg, true);
	}

	public static void showGroupsError(AlertGroupsDisplayActivity activity, String msg) {
		activity.showErrorDialog(msg, true);
	}

	/**
	 * The element type is cast without a check and must match alertType: AccountDetails2 for
	 * ACCOUNT and AlertCategory for CARD or BILLPAY. Any other type throws
	 * UnknownCategoryException. The title is the category's name when one is given, otherwise the
	 * type's screen title.
	 */
	public final void populateList(List<?> categories,AlertCategory category){

		final CharSequence title = (category != null) ? category.getName()
				: AlertTypeInfo.forType(this.alertType).screenTitle;
		UiHelper.setupSimpleActionBar(this, title);

		BaseListAdapter listAdapter;
		switch (this.alertType) {
		case ACCOUNT:
			listAdapter = new AccountItemAdapter((List<AccountDetails2>) categories);
			break;
		case CARD:
			listAdapter = new AlertGroupAdapter((List<AlertCategory>) categories);
			break;
		case BILLPAY:
			listAdapter = new AlertGroupAdapter((List<AlertCategory>) categories);
			break;
		default:
			throw new UnknownCategoryException(this.alertType);
		}

		// Set the list view adapter and listener
		final ListView listView = (ListView) findViewById(R.id.alerts_common_list);
		listView.setDivider(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		listView.setAdapter(listAdapter);
		listView.requestFocus();

		// Open the selected account or category
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View selectedItemView, int position, long long1) {
				UiHelper.getLogSink().logEvent(2219);
				final Intent intent;
				final CharSequence group;
				AlertCategory alertCategory = null;

				switch (AlertGroupsDisplayActivity.this.alertType) {
				case BILLPAY:
					intent = new Intent(getApplicationContext(),AlertsDisplayActivity.class);
					// Bill pay rows must be PlainAlertCategory; the category's alerts are passed
					// on as a Serializable list.
					alertCategory = (PlainAlertCategory)adapterView.getItemAtPosition(position);
					intent.putExtra("com.dortevik.extra.BILLPAYALERT", (Serializable) alertCategory.getAlerts());
					group = alertCategory.getName();
					intent.putExtra("com.dortevik.extra.BILLPAYGROUP", group);
					break;
				case CARD:
					// A DescribedAlertCategory has children and opens this activity again one
					// level deeper. Any other card row is treated as a ValueAlertCategory of real
					// alerts. The deeper intent carries no ALERT_CONFIG, so that screen fetches
					// contact info in onCreate.
					if (adapterView.getItemAtPosition(position) instanceof DescribedAlertCategory) {
						// intent to go to next dep level
						intent = new Intent(getApplicationContext(),AlertGroupsDisplayActivity.class);
						alertCategory = (DescribedAlertCategory) adapterView.getItemAtPosition(position);
						intent.putExtra("com.dortevik.extra.CARD_ALERT_GROUP", alertCategory);
					} else { // intent to go to actual alerts
						intent = new Intent(getApplicationContext(),AlertsDisplayActivity.class);
						alertCategory = (ValueAlertCategory) adapterView.getItemAtPosition(position);
						intent.putExtra("com.dortevik.extra.BILLPAYALERT", (Serializable) alertCategory.getAlerts());
						group = alertCategory.getName();
						intent.putExtra("com.dortevik.extra.BILLPAYGROUP", group);
					}
					break;
				case ACCOUNT:
				default:
					intent = new Intent(getApplicationContext(),AlertsDisplayActivity.class);
					final AccountDetails2 account = (AccountDetails2)adapterView.getItemAtPosition(position);
					intent.putExtra("com.dortevik.extra.ACCOUNTNAME", account.displayName);
					intent.putExtra("com.dortevik.extra.ACCOUNTNUMBER_FORMATTED", account.formattedId);
					intent.putExtra("com.dortevik.extra.ACCOUNTNUMBER", account.accountNumber);
					break;
				}

				// Only bill pay blocks an empty category, using a snackbar; an empty card category
				// still opens.
				if (AlertGroupsDisplayActivity.this.alertType == AlertType.BILLPAY
						&& alertCategory.getAlerts().size() == 0) {
					AlertGroupsDisplayActivity.this
					.showMessageSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_alerts_no_alerts_for_category_txt));
				} else {

					// These extras are added for every branch, so the next screen sees the same
					// type and channel flags as this one.
					intent.putExtra("com.dortevik.extra.ALERT_TYPE",AlertGroupsDisplayActivity.this.alertType);

					// Add the delivery method flags
					intent.putExtra("com.dortevik.extra.IS_EMAIL_ENABLED", emailEnabled);
					intent.putExtra("com.dortevik.extra.IS_SMS_ENABLED", smsEnabled);
					intent.putExtra("com.dortevik.extra.IS_PUSH_ENABLED", pushEnabled);
					AlertGroupsDisplayActivity.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onCallStartedExtras(int action, int status, Bundle extraData) {
		super.onCallStartedExtras(action, status, extraData);
		// Only action 5 is handled. Status 200 gives each alert the type's display name before
		// listing the groups; 201 shows the message from EXTRA_TEXT; other statuses are ignored.
		if (action == 5) {
			if (status == 200) {
				List<AlertCategory> groups = (List<AlertCategory>) extraData.getSerializable("com.dortevik.intent.extra.group_data");
				for (AlertCategory group : groups) for (AlertSettings alert : group.getAlerts()) alert.displayName = this.alertType.getDisplayName();
				populateList(groups, null);
			} else if (status == 201) {
				final String msg = extraData.getString(Intent.EXTRA_TEXT);
				showErrorDialog(msg, true);
			}
		}
	}

	/**
	 * Creates the intent that opens the card alert groups
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the card id, may be null
	 * @return the intent page
	 */
	public static Intent createIntent(final Context context, final CharSequence title) {
		// Always builds a CARD screen without ALERT_CONFIG, so the activity fetches contact info
		// first. The title is stored as a string under CARD_ID only when it is non-null.
		Intent intent = new Intent(context, AlertGroupsDisplayActivity.class).putExtra("com.dortevik.extra.ALERT_TYPE", AlertType.CARD);
		if(title != null) intent.putExtra("com.dortevik.extra.CARD_ID", title.toString());
		return intent;
	}

	/**
	 * Static wrapper taking a raw List, so the same element-type rule as populateList applies.
	 */
	public static void populateListFor(AlertGroupsDisplayActivity activity, List categories, AlertCategory category) {
		activity.populateList(categories, category);
	}

	/**
	 * Saves the alert configuration so it survives recreation.
	 */

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {

		// Pass to default savedInstanceState first
		super.onSaveInstanceState(savedInstanceState);

		// Put the serializable values into the bundle
		savedInstanceState.putSerializable("com.dortevik.extra.ALERT_CONFIG", this.alertConfig);

	}

}
