/*
 * Shows the user's own rewards in a two-page pager, purchased and redeemed, under the point
 * balance, with a button that opens AllRewardsFragment once location permission is granted. The
 * data comes from the shared lists App.sharedInstance.appConfig.reviews and drafts: reloadRewards
 * empties them and sends a LoyaltyDataRequest, and the reply to request 2 copies them into the
 * pages' list adapters. onCallStartedExtras also stops both pages' swipe-refresh spinners and
 * opens a detail dialog for request 5.
 */
package app.telvilia.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.SlidingTabLayout;

import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.navigation.PermissionType;
import app.permissions.PermissionChecker;
import app.telvilia.detail.DetailDialogFragment;
import app.telvilia.rewards.pager.RewardsPagerAdapter;
import app.requests.LoyaltyDataRequest;
import app.resources.ResourceResolver;
import app.util.DialogHelper;
import app.ui.util.UiHelper;
import rewards.model.ApiMessage;
import rewards.model.RedeemedReward;
import rewards.model.RedemptionReward;
import rewards.model.Reward;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RewardsFragment extends BaseFragment {

	/* Constants */
	public static final String			TAG	= RewardsFragment.class.getCanonicalName();
	/* Properties */
	public RewardsPagerAdapter			adapter;
	public ViewGroup					balanceBar;
	public TextView					balanceLabel;
	public TextView					balanceValue;
	public TextView					balanceUnit;
	public SlidingTabLayout			tabLayout;
	public ViewPager					viewPager;
	/**
	 * Passed to each DetailDialogFragment; onCreate sets them to 2 and 3.
	 */
	public int firstTabIndex;
	public int secondTabIndex;

	/**
	 * AllRewardsFragment calls this after a successful purchase. The shared lists are emptied, but
	 * the pages show their own copied lists, so they keep their rows until the reply to request 2
	 * replaces them.
	 */
	public void reloadRewards(){
		//clear local copies of rewards
		((List) App.sharedInstance.appConfig.drafts.value).clear();
		((List) App.sharedInstance.appConfig.reviews.value).clear();

		//get fresh copies
		getCallManager().executeCall( false, new LoyaltyDataRequest(), false );
	}

	@Override
	public void onCallStartedExtras( int request, int result, Bundle extras ) {
		// Both spinners are stopped first, for every request and result; this needs both tagged
		// pages to be in the pager's view tree.
		SwipeRefreshLayout refreshView = (SwipeRefreshLayout) viewPager.findViewWithTag("purchasedRewardsView").findViewById(R.id.swiperefresh);
		refreshView.setRefreshing(false);
		refreshView = (SwipeRefreshLayout) viewPager.findViewWithTag("redeemedRewardsView").findViewById(R.id.swiperefresh);
		refreshView.setRefreshing(false);
		// The session check comes before the base handler.
		checkSessionTimeout();
		super.onCallStartedExtras( request, result, extras );
		switch (request) {
			/* loyalty data */
			case 2:
				switch( result ) {
					case 200:
						// Request 2: the reviews list feeds the purchased page.
						RewardsPagerAdapter adapter = (RewardsPagerAdapter)viewPager.getAdapter();
						adapter.purchasedRewards = App.sharedInstance.appConfig.reviews.value;
						// The list adapter's items hold Reward, so each RedemptionReward is copied
						// into a new list; three entries give three rows.
						ArrayList<Reward> purchasedList = new ArrayList<>();
						for (RedemptionReward reward : adapter.purchasedRewards) {
							purchasedList.add(reward);
						}
						// Empties the old items list, then swaps in the copy and redraws.
						adapter.purchasedListAdapter.items.clear();
						adapter.purchasedListAdapter.items = purchasedList;
						adapter.purchasedListAdapter.notifyDataSetChanged();
						// The drafts list feeds the redeemed page and is copied the same way.
						adapter.redeemedRewards = App.sharedInstance.appConfig.drafts.value;
						ArrayList<Reward> redeemedList = new ArrayList<>();
						for (RedeemedReward reward : adapter.redeemedRewards) {
							redeemedList.add(reward);
						}
						adapter.redeemedListAdapter.items.clear();
						adapter.redeemedListAdapter.items = redeemedList;
						adapter.redeemedListAdapter.notifyDataSetChanged();
						break;
					case 201:
						showFatalError(extras.getString(Intent.EXTRA_TEXT));
						break;
				}
				break;
			/* reward details */
			case 5:
				switch (result) {
					case 200:
						// Request 5 opens the detail dialog; unlike AllRewardsFragment, no
						// rewardCost is set.
						ApiMessage detailsPageObject = (ApiMessage)extras.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS");
						DetailDialogFragment dialogFragment = new DetailDialogFragment(this , detailsPageObject.message, firstTabIndex, secondTabIndex);
						dialogFragment.show(getActivity().getSupportFragmentManager(), "buzz_points_reward_detail_dialog");
						break;
					case 201:
						showFatalError(extras.getString(Intent.EXTRA_TEXT));
						break;
				}
				break;
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		/* Inflate the view */
		View fragmentView = inflater.inflate( R.layout.buzz_points_rewards, container, false );
		UiHelper.setupActionBar(this.getActivity(), ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screen_title_buzz_point_rewards_txt), true);

		this.balanceBar = (ViewGroup) fragmentView.findViewById( R.id.activity_balance_bar );
		this.balanceLabel = (TextView) this.balanceBar.findViewById( R.id.activity_balance_bar_label );
		this.balanceValue = (TextView) this.balanceBar.findViewById( R.id.activity_balance_bar_value );
		this.balanceUnit = (TextView) this.balanceBar.findViewById( R.id.activity_balance_bar_unit );

		this.balanceBar.setBackgroundColor( ResourceResolver.instance.getColor2( R.string.alias_telvilia_activitypointbalancebackgroundcolor_txt ) );
		DialogHelper.applyColor( ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, balanceLabel );
		balanceLabel.setText( ResourceResolver.instance.getTextValue( R.string.alias_telvilia_activitypointbalancelabel_txt ) );
		DialogHelper.applyColor( ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, balanceUnit );
		balanceUnit.setText( ResourceResolver.instance.getTextValue( R.string.alias_telvilia_activitypointbalanceunits_txt ) );
		// This helper call is the one that colours balanceValue, and its result is used as the
		// all-rewards button.
		MaterialButton allRewardsButton = (MaterialButton) DialogHelper.applyColorAndFindView( ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, balanceValue, fragmentView, R.id.all_rewards);
		allRewardsButton.setText( ResourceResolver.instance.getTextValue( R.string.alias_buzz_points_all_rewards_button_title_txt ) );
		allRewardsButton.setBackgroundColor( ResourceResolver.instance.getColor2( R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor1_txt ) );
		allRewardsButton.setTextColor( ResourceResolver.instance.getColor2( R.string.alias_telvilia_fullwidthbuttonlabelcolor1_txt ).intValue() );
		allRewardsButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Navigates only when checkPermission returns true; otherwise this click does
				// nothing more.
				if ( PermissionChecker.checkPermission( (BaseActivity) getActivity(), PermissionType.LOCATION, R.id.btn_buzz_points_all_rewards )) {
					((BaseActivity) getActivity()).navigateToFragment(AllRewardsFragment.TAG, null, true);
				}
			}
		} );

		return fragmentView;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// A new two-page adapter is built each time the view is created.
		adapter = new RewardsPagerAdapter(2, this);
		viewPager.setAdapter(adapter);

		tabLayout = (SlidingTabLayout)view.findViewById(R.id.sliding_tabs);
		tabLayout.setSelectedIndicatorColors( ResourceResolver.instance.getColor2( R.string.alias_telvilia_tabbartintcolorselected_txt ) );
		tabLayout.setBackgroundColor( ResourceResolver.instance.getColor2( R.string.alias_global_tabbarbackgroundcolor_txt ) );
		tabLayout.setDividerColors( ResourceResolver.instance.getColor2( R.string.alias_telvilia_tabbartintcolor_txt ) );
		tabLayout.setViewPager(viewPager);

		// Shows the shared balance with grouping, so 12500 appears as "12,500" where commas group
		// digits.
		int pointBalance = App.sharedInstance.appConfig.revision;
		DecimalFormat nf = new DecimalFormat("#,###");
		balanceValue.setText(nf.format(pointBalance));
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		/* Be sure to retain this Fragment across activity changes */
		setRetainInstance(true);
		firstTabIndex = 2;
		secondTabIndex = 3;
	}
	@Override
	public void onPause() {
		super.onPause();
		// The session timeout is also checked when the fragment pauses.
		checkSessionTimeout();
	}

	@Override
	public void onCallStarted( int request, int result ) {
		// The base handler runs only for requests other than 2, and only while neither the
		// "purchasedRewardsView" nor the "redeemedRewardsView" page is refreshing.
		if( !((SwipeRefreshLayout) viewPager.findViewWithTag("purchasedRewardsView").findViewById(R.id.swiperefresh)).isRefreshing()
				&& !((SwipeRefreshLayout) viewPager.findViewWithTag("redeemedRewardsView").findViewById(R.id.swiperefresh)).isRefreshing()
				&& request != 2) {
			super.onCallStarted( request, result );
		}
	}
}
