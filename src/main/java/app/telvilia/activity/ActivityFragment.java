/*
 * Shows the loyalty activity history: a balance bar above a list whose rows come from a
 * SectionedActivityAdapter built from the TelviLiaAllOffers in a call result. onCreate retains the
 * instance and installs an empty adapter. onCreateView builds the views and issues a
 * LoyaltyActivitiesRequest unless offers survive a rebuild. onCallStartedExtras swaps in a
 * populated adapter when that request's result arrives. A pull-to-refresh re-formats the balance
 * and repeats the request, and onCallFinished ends the refresh indicator.
 */
package app.telvilia.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.data.telvilia.model.TelviLiaAllOffers;
import app.util.DialogHelper;
import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.requests.LoyaltyActivitiesRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.text.DecimalFormat;

public class ActivityFragment
  extends BaseFragment
{
  public static final String TAG = ActivityFragment.class.getCanonicalName();
  public TextView balanceLabel;
  public ViewGroup balanceBar;
  public TextView balanceUnit;
  public TextView balanceValue;
  /**
   * Set only from a successful result; while it is null, onCreateView fetches again on every view
   * rebuild.
   */
  public TelviLiaAllOffers allOffers;
  public ListView activityList;
  /**
   * Starts as an empty adapter from onCreate, so onCreateView can always query its count; it is
   * replaced whenever new offers arrive.
   */
  public SectionedActivityAdapter sectionedAdapter;
  public SwipeRefreshLayout swipeRefresh;
  
  @Override
  public void onCallStarted(int paramInt1, int paramInt2)
  {
    // the swipe indicator already shows progress while refreshing
    if (!this.swipeRefresh.isRefreshing()) {
      super.onCallStarted(paramInt1, paramInt2);
    }
  }
  
  @Override
  public void onCallStartedExtras(int paramInt1, int paramInt2, Bundle paramBundle)
  {
    super.onCallStartedExtras(paramInt1, paramInt2, paramBundle);
    // Only call 12 is handled here after the base handling: status 200 delivers the serialized
    // offers and 201 an error text, and any other call or status is ignored.
    switch (paramInt1)
    {
    case 12: 
      switch (paramInt2)
      {
      case 200: 
        this.allOffers = ((TelviLiaAllOffers)paramBundle.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_OFFERS"));
        // A new adapter replaces the old one on each result, so the list and the retained field
        // always point at the same rows.
        this.sectionedAdapter = new SectionedActivityAdapter(this.allOffers);
        this.activityList.setAdapter(this.sectionedAdapter);
        break;
      case 201: 
        showFatalError(paramBundle.getString("android.intent.extra.TEXT"));
        break;
      default: 
        break;
      }
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onCallFinished()
  {
    super.onCallFinished();
    // Clears the pull-to-refresh spinner that onRefresh started, once the call is over.
    this.swipeRefresh.setRefreshing(false);
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.buzz_points_activity, paramViewGroup, false);
    UiHelper.setupActionBar(getActivity(), ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlebuzzpointsactivity_txt), true);
    this.swipeRefresh = ((SwipeRefreshLayout)localView.findViewById(R.id.swiperefresh));
    ((BaseActivity)getActivity()).applySwipeColors(this.swipeRefresh);
    this.balanceBar = ((ViewGroup)localView.findViewById(R.id.activity_balance_bar));
    this.balanceLabel = ((TextView)this.balanceBar.findViewById(R.id.activity_balance_bar_label));
    this.balanceValue = ((TextView)this.balanceBar.findViewById(R.id.activity_balance_bar_value));
    this.balanceUnit = ((TextView)this.balanceBar.findViewById(R.id.activity_balance_bar_unit));
    this.balanceBar.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_telvilia_activitypointbalancebackgroundcolor_txt));
    DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, this.balanceLabel);
    this.balanceLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_telvilia_activitypointbalancelabel_txt));
    DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, this.balanceUnit);
    this.balanceUnit.setText(ResourceResolver.instance.getTextValue(R.string.alias_telvilia_activitypointbalanceunits_txt));
    // The helper receives the color alias, balanceValue and the root view, and its return value is
    // cast to the ListView with id activity_list.
    this.activityList = ((ListView)DialogHelper.applyTextColorAndFind(ResourceResolver.instance, R.string.alias_telvilia_activitypointbalancecolor_txt, this.balanceValue, localView, R.id.activity_list));
    this.activityList.setDivider(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt).intValue()));
    this.activityList.setDividerHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.divider_height));
    // On a first creation the adapter from onCreate is empty and is skipped; on a rebuild of the
    // retained fragment it still holds the earlier rows and is reattached to the new ListView.
    if (this.sectionedAdapter.getCount() > 0) {
      this.activityList.setAdapter(this.sectionedAdapter);
    }
    // A fresh creation fetches activities, as does a rebuild that has no retained offers (for
    // example after the process was recreated). Other rebuilds reuse the retained adapter.
    if (paramBundle == null || this.allOffers == null) {
      getCallManager().executeCall(false, new LoyaltyActivitiesRequest(), false);
    }
    return localView;
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Keeping the instance across configuration changes lets allOffers and sectionedAdapter
    // survive a rotation, so onCreateView can skip the network call.
    setRetainInstance(true);
    this.sectionedAdapter = new SectionedActivityAdapter(null);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    // Depends on swipeRefresh having been assigned in onCreateView, which the framework runs
    // before this method.
    this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        // The balance text is recomputed before refetching, so a refresh also shows any change in
        // App.sharedInstance.appConfig.revision.
        DecimalFormat localDecimalFormat = new DecimalFormat("#,###");
        ActivityFragment.this.balanceValue.setText(localDecimalFormat.format(App.sharedInstance.appConfig.revision));
        ActivityFragment.this.getCallManager().executeCall(false, new LoyaltyActivitiesRequest(), false);
      }
    });
    DecimalFormat localDecimalFormat = new DecimalFormat("#,###");
    // The pattern groups digits by thousands with no decimals: 1234567 becomes 1,234,567 in an
    // English locale.
    this.balanceValue.setText(localDecimalFormat.format(App.sharedInstance.appConfig.revision));
  }
}
