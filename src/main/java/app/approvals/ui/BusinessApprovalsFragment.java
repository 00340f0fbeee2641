/*
 * Shows business approvals as a single history tab. On resume, the list is filled from the
 * app-wide cached payment data if that data is not stale; otherwise a RetailPaymentsRequest is
 * sent. Its reply (message code 3310) either reloads the list from the cache and calls
 * forwardToActivity for the approvals channel, or shows a fatal error. A tap, or the details entry
 * in a row's context menu, opens a review screen with request code 103.
 */
package app.approvals.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment;
import com.dortevik.app.fenberia.tax.activity.TaxPaymentReviewActivity;
import com.dortevik.firstunited.R;

import app.requests.RetailPaymentsRequest;
import app.resources.ResourceResolver;
import app.core.data.model.BillPayState;
import app.data.feature.FeatureGroup;
import payments.model.PaymentData;
import app.ui.util.UiHelper;
import app.history.AbstractHistoryFragment;
import app.history.tab.TabEntry;
import app.fenberia.bridge.adapter.ApprovalsAdapter;

import java.util.ArrayList;

public class BusinessApprovalsFragment extends AbstractHistoryFragment {
	public static final String TAG = BusinessApprovalsFragment.class.getCanonicalName();
	/**
	 * Created in initTabs, so initTabs must run before initData or the tab is given null.
	 */
	public ApprovalsAdapter adapter3;
	/**
	 * Guards against overlapping requests and is cleared only by a reply with message code 3310.
	 */
	public boolean loading;

	@Override
	public String getScreenName() {
		return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlebusinessapprovals_txt);
	}

	@Override
	public void initTabs() {
		adapter3 = new ApprovalsAdapter( new ArrayList<>());
		adapter3.clickListener = (l, item) -> { UiHelper.getInstanceOrDefault().trackEvent(1863);
			// Canceled items open the tax review built from their recurrence; others open
			// FenbeRiaReviewPayment with the whole item passed as an extra.
			if (l.get(item).isCanceled)
			{ startActivityForResult(TaxPaymentReviewActivity.createIntent(l.get(item).recurrence), 103); }
			else
			{ Intent intent = new Intent(getActivity(), FenbeRiaReviewPayment.class);
				intent.putExtra( "com.dortevik.extra.PAYMENT", l.get(item) );
				startActivityForResult(intent, 103); }
		};

		// Adds one details entry that routes exactly like a tap; returning true consumes the
		// click.
		adapter3.menuListener = (c, l, item) -> {
			c.getMenu().add( ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt))
					.setOnMenuItemClickListener(menuItem -> { UiHelper.getLogSink().logEvent(1863);
				if (l.get(item).isCanceled)
				{ startActivityForResult(TaxPaymentReviewActivity.createIntent(l.get(item).recurrence), 103); }
				else
				{ Intent intent = new Intent(getActivity(), FenbeRiaReviewPayment.class);
					intent.putExtra( "com.dortevik.extra.PAYMENT", l.get(item) );
					startActivityForResult(intent, 103); }
				return true; } );
			c.show(); };
	}

	@Override
	public void initData() {
		SwipeRefreshLayout.OnRefreshListener l = this::requestApprovals;
		TabEntry<ApprovalsAdapter> te2 = new TabEntry<> ( ResourceResolver.instance.getTextValue(
				R.string.alias_retail_plus_history_tab_title_txt),adapter3 );
		te2.refreshListener = l;
		tabs.add(te2);
	}
	/**
	 * Returns false after loading the adapter from fresh cached data, and true when the cache is
	 * stale, which onResume takes as a need to fetch. The cached value must be PaymentData.
	 */
	public final boolean handleSessionState()
	{
		boolean handled = true;
		final BillPayState fenbeRiaBillState = App.sharedInstance.appConfig.sessions;

		if(!fenbeRiaBillState.stale)
		{
			adapter3.setItems(((PaymentData) fenbeRiaBillState.value).recurringPayments);
			handled = false;
		}

		return handled;
	}

	public void requestApprovals() {
		if (loading) { return; }
		loading = true;
		getCallManager().performCall(false, new RetailPaymentsRequest(), false);
	}

	@Override
	public int getButtonLayoutOption() {
		return R.string.alias_retail_plus_screen_background_img;
	}

	@Override
	public void onCallStartedExtras(int messageCode, int status, Bundle extras) {
		super.onCallStartedExtras(messageCode, status, extras);
		stopRefreshing();

		if (messageCode == 3310) {
			// Cleared before the status check, so any reply to this call, even one with a status
			// not handled below, allows the next request.
			loading = false;
			switch (status) {
				case 200:
					handleSessionState();
					forwardToActivity( FeatureGroup.DepositChannel.APPROVALS );
					break;
				case 201:
					showFatalError(extras.getString(Intent.EXTRA_TEXT));
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch( requestCode ) {
			// A success result for these codes shows the returned text and then reloads the list;
			// other codes, including 103 from the review screens, go to the superclass.
			case 0:
			case 1:
			case 1000:
				if (resultCode == Activity.RESULT_OK ||
						resultCode == 200) {
					showSnackbar( data.getStringExtra( Intent.EXTRA_TEXT ) );
					requestApprovals();
				}
				break;
			default:
				super.onActivityResult( requestCode, resultCode, data );
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (handleSessionState()) {
			requestApprovals();
		}
	}
}
