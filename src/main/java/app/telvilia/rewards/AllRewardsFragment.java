/*
 * Shows the reward catalog in a three-page pager under the point balance, and handles the server
 * replies for reward lists, reward details and purchases. onCreate builds the pager adapter and
 * starts a LocationFetchTask. When that task finishes it calls requestPurchase("ALL"), which sends
 * a LoyaltyRewardsRequest if a location was found, or otherwise shows a dialog whose button
 * restarts the fetch through LocationRetryListener. Replies reach onCallStartedExtras keyed by
 * request code, which either fills the pager's three list adapters, opens a detail dialog, or
 * after a purchase lowers the balance kept in App.sharedInstance.appConfig.revision and asks
 * RewardsFragment to reload.
 */
package app.telvilia.rewards;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.SlidingTabLayout;

import androidx.fragment.app.FragmentManager;

import app.location.CurrentLocationTask;
import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.telvilia.detail.DetailDialogFragment;
import app.telvilia.rewards.pager.AllRewardsPagerAdapter;
import app.telvilia.rewards.pager.RewardsHost;
import app.requests.LoyaltyRewardsRequest;
import app.resources.ResourceResolver;
import app.util.DialogHelper;
import app.ui.util.UiHelper;
import rewards.model.ApiMessage;
import rewards.model.Reward;
import rewards.model.RewardCategories;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Implements RewardsHost so that LocationFetchTask can call requestPurchase back on this fragment
 * when a location result arrives.
 */
public class AllRewardsFragment extends BaseFragment implements Serializable, RewardsHost {

	/* Constants */
	public static final String						TAG	= AllRewardsFragment.class.getCanonicalName();
	/* Properties */
	public AllRewardsPagerAdapter					pagerAdapter;
	/**
	 * Last bundle received for request 3; its merchants, national and charity lists feed the all,
	 * pending and redeemed pages in that order.
	 */
	public RewardCategories						rewardsBundle;
	public List< Reward >							allRewards;
	public List< Reward >							redeemedRewards;
	public List< Reward >							pendingRewards;
	public SlidingTabLayout						tabLayout;
	public ViewPager								viewPager;
	public ViewGroup								balanceBar;
	public TextView								balanceLabel;
	public TextView								balanceValue;
	public TextView								balanceUnit;
    /**
     * Dismissed when a purchase reply succeeds; nothing in this class creates it.
     */
    public DetailDialogFragment progressDialog;
    /**
     * Task from the latest fetchLocation call; requestPurchase reads its location and onDestroy
     * cancels it while it runs.
     */
    public CurrentLocationTask locationTask;
    /**
     * Reward the user is acting on: its pointsValue is both the cost shown in the detail dialog
     * and the amount subtracted after a purchase, and RewardPurchaseListener redeems it; it is
     * saved and restored under the EXTRA_ACTIVE_REWARD key.
     */
    public Reward activeReward;
    /**
     * Tab indices handed to every DetailDialogFragment opened here; onCreateView sets them to 1
     * and 2, while RewardsFragment uses 2 and 3.
     */
    public int firstTabIndex;
    public int secondTabIndex;

	/**
	 * The base handler runs first; then result 200 carries data and 201 carries an error text in
	 * EXTRA_TEXT, and any other request or result is ignored.
	 */
	@Override
	public void onCallStartedExtras( int request , int result , Bundle extras ) {
		super.onCallStartedExtras( request , result , extras );

		switch( request ) {
			/* reward purchase */
			case 6:
				// Request 6 is the purchase reply.
				switch( result ) {
					case 200:
						progressDialog.dismiss();
						// The balance is lowered locally without rereading it: a balance of 5000
						// and a pointsValue of 1200 leave 3800, shown below as "3,800" where the
						// locale groups with commas.
						App.sharedInstance.appConfig.revision -= activeReward.pointsValue;
						((BaseActivity) this.getActivity()).showSettingsSnackbar( "Purchased!", false );
						((RewardsFragment) getFragmentManager().findFragmentByTag(RewardsFragment.TAG )).reloadRewards();
						int pointBalance = App.sharedInstance.appConfig.revision;
						DecimalFormat nf = new DecimalFormat("#,###");
						balanceValue.setText(nf.format(pointBalance));
						break;

					case 201:
						// Purchase failures use showErrorMessage, while the list and detail
						// requests use showFatalError.
						showErrorMessage( extras.getString( Intent.EXTRA_TEXT ) );
						break;
				}
				break;

			/* all rewards */
			case 3:
				// Request 3 carries the catalog bundle.
				switch( result ) {
					case 200:
						// All three pages share one pager adapter, so each block below updates a
						// different list adapter on that same object.
						rewardsBundle = (RewardCategories) extras.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_REWARDS_BUNDLE");
						allRewards = rewardsBundle.merchants;
						AllRewardsPagerAdapter allRewardsAdapter = (AllRewardsPagerAdapter) viewPager.getAdapter();
						List< Reward > allRewardsList = allRewardsAdapter.allRewards = allRewards;
						// Empties the list object the adapter held, then points the adapter at the
						// new list and redraws it.
						allRewardsAdapter.allListAdapter.items.clear();
						allRewardsAdapter.allListAdapter.items = allRewardsList;
						allRewardsAdapter.allListAdapter.notifyDataSetChanged();

						// The national list goes to the pending page.
						pendingRewards = rewardsBundle.national;
						AllRewardsPagerAdapter pendingRewardsAdapter = (AllRewardsPagerAdapter) viewPager.getAdapter();
						List< Reward > pendingRewardsList = pendingRewardsAdapter.pendingRewards = pendingRewards;
						pendingRewardsAdapter.pendingListAdapter.items.clear();
						pendingRewardsAdapter.pendingListAdapter.items = pendingRewardsList;
						pendingRewardsAdapter.pendingListAdapter.notifyDataSetChanged();

						// The charity list goes to the redeemed page.
						redeemedRewards = rewardsBundle.charity;
						AllRewardsPagerAdapter redeemedRewardsAdapter = (AllRewardsPagerAdapter) viewPager.getAdapter();
						List< Reward > redeemedRewardsList = redeemedRewardsAdapter.redeemedRewards = redeemedRewards;
						redeemedRewardsAdapter.redeemedListAdapter.items.clear();
						redeemedRewardsAdapter.redeemedListAdapter.items = redeemedRewardsList;
						redeemedRewardsAdapter.redeemedListAdapter.notifyDataSetChanged();
						break;
					case 201:
						showFatalError( extras.getString( Intent.EXTRA_TEXT ) );
						break;
				}
				break;

			/* reward details */
			case 4:
				switch( result ) {
					case 200:
						// Request 4 opens the detail dialog with the message text; this requires
						// activeReward to be set, because its cost is read next.
						ApiMessage detailsPageObject = (ApiMessage)extras.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS");
						DetailDialogFragment dialogFragment = new DetailDialogFragment( this , detailsPageObject.message, firstTabIndex, secondTabIndex );
						// The cost is passed as a plain string with no grouping, so a pointsValue
						// of 1200 becomes "1200".
						dialogFragment.rewardCost = String.valueOf(activeReward.pointsValue);
						dialogFragment.show( getActivity().getSupportFragmentManager(), "buzz_points_reward_detail_dialog" );
						break;
					case 201:
						showFatalError( extras.getString( Intent.EXTRA_TEXT ) );
						break;
				}
				break;
		}
	}

    /**
     * Gives other classes in this package a way to call forwardErrorCode on a fragment;
     * LocationRetryListener uses it with code 104.
     */
    public static void dispatchRequest(AllRewardsFragment fragment, int requestCode){
		fragment.forwardErrorCode(requestCode);
	}

	/**
	 * Despite its name, this sends the rewards request for a category once a location is known;
	 * otherwise it asks the user to retry.
	 */
	@Override
	public void requestPurchase( String category ) {
		if ( locationTask.location != null ) {
			getCallManager().executeCall( false, new LoyaltyRewardsRequest( locationTask.location, category ), false );
		} else {
			// No location fix yet, so the user sees a dialog instead of a network call.
			final String title = ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_no_location_message_title_txt);
			final String message = ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_no_location_message_txt);

			final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
			builder.setTitle(title);
			builder.setMessage(message);
			// The only button is the negative one, and it retries through LocationRetryListener.
			builder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), new LocationRetryListener( this ) );
			builder.create().show();
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Restores the reward saved in onSaveInstanceState under the same key.
		if( savedInstanceState != null ) {
			this.activeReward = (Reward)savedInstanceState.getSerializable("com.dortevik.intent.extra.EXTRA_ACTIVE_REWARD" );
		}

		/* Inflate the view */
		View fragmentView = inflater.inflate( R.layout.buzz_points_rewards, container, false );
		UiHelper.setupActionBar(this.getActivity(), ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screen_title_buzz_point_all_rewards_txt), true);

		// This layout is shared with RewardsFragment, which shows this button; here it is hidden.
		fragmentView.findViewById(R.id.all_rewards).setVisibility(View.GONE);
		firstTabIndex = 1;
		secondTabIndex = 2;

		this.balanceBar = (ViewGroup) fragmentView.findViewById( R.id.activity_balance_bar );
		this.balanceLabel = (TextView) this.balanceBar.findViewById( R.id.activity_balance_bar_label );
		this.balanceValue = (TextView) this.balanceBar.findViewById( R.id.activity_balance_bar_value );
		this.balanceUnit = (TextView) this.balanceBar.findViewById( R.id.activity_balance_bar_unit );

		this.balanceBar.setBackgroundColor( ResourceResolver.instance.getColor2( R.string.alias_telvilia_activitypointbalancebackgroundcolor_txt ) );
		DialogHelper.applyColor( ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, balanceLabel );
		balanceLabel.setText( ResourceResolver.instance.getTextValue( R.string.alias_telvilia_activitypointbalancelabel_txt ) );
		DialogHelper.applyColor( ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, balanceUnit );
		balanceUnit.setText( ResourceResolver.instance.getTextValue( R.string.alias_telvilia_activitypointbalanceunits_txt ) );
		DialogHelper.applyColor( ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, balanceValue );

		return fragmentView;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		// pagerAdapter comes from onCreate, and because the instance is retained, a recreated view
		// reuses the same adapter.
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);

		tabLayout = (SlidingTabLayout)view.findViewById(R.id.sliding_tabs);
		tabLayout.setSelectedIndicatorColors( ResourceResolver.instance.getColor2( R.string.alias_telvilia_tabbartintcolorselected_txt ) );
		tabLayout.setBackgroundColor( ResourceResolver.instance.getColor2( R.string.alias_global_tabbarbackgroundcolor_txt ) );
		tabLayout.setDividerColors( ResourceResolver.instance.getColor2( R.string.alias_telvilia_tabbartintcolor_txt ) );
		tabLayout.setViewPager(viewPager);

		// Formats the shared balance with "#,###", so 12500 shows as "12,500" where commas group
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

		// Three pages, with this fragment as their host; it must exist before onViewCreated
		// attaches it to the pager.
		pagerAdapter = new AllRewardsPagerAdapter(3, this);
		// Sends code 104 before the location fetch, the same order LocationRetryListener uses on a
		// retry.
		forwardErrorCode(104);

		fetchLocation();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a running task is cancelled; a cancelled AsyncTask skips onPostExecute, so
		// requestPurchase is not called after destroy.
		if ( locationTask != null &&  locationTask.getStatus().equals( AsyncTask.Status.RUNNING ) ) {
			locationTask.cancel( true );
		}
	}

	public final void fetchLocation(){
		// The timeout resource is the task's single parameter, and execute returns the task
		// itself, which is kept so requestPurchase can read its location.
		locationTask = (LocationFetchTask) new LocationFetchTask( getActivity(), this ).execute(new Integer[]{getResources().getInteger(R.integer.location_timeout_millis)});
	}

    /**
     * A static class, so it reaches the fragment only through the callback field.
     */
    public static class LocationFetchTask extends CurrentLocationTask {
        public RewardsHost callback;

        public LocationFetchTask( Activity refActivity, RewardsHost callback ) {
			super(refActivity);
			this.callback = callback;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        public void onPostExecute( Object object ) {
			// Hands the result to the base class first, then triggers requestPurchase with
			// category "ALL", which reads the location from the fragment's locationTask.
			super.onLocationReceived((Location) object);
			callback.requestPurchase( "ALL" );
        }
    }

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Pairs with the restore in onCreateView.
		outState.putSerializable( "com.dortevik.intent.extra.EXTRA_ACTIVE_REWARD" , this.activeReward );
	}
}
